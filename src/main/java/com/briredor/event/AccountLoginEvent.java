package com.briredor.event;

/**
 * Asks the login screen to show the account/password login.
 */
public class AccountLoginEvent {
}
