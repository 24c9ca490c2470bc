package com.briredor.event;

/**
 * Asks the login screen to show the account login (same happening as AccountLoginEvent).
 */
public class SwitchAccountLoginEvent {
}
