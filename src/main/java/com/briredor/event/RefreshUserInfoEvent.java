package com.briredor.event;

/**
 * Asks for the user info to be fetched again from the server.
 */
public class RefreshUserInfoEvent {
}
