package com.briredor.event;

/**
 * Asks the login screen to show the SMS login.
 */
public class SmsLoginEvent {
}
