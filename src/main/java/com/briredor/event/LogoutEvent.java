package com.briredor.event;

/**
 * The user has logged out (FlagEvent(false) is the logout event the screens wait for).
 */
public class LogoutEvent {
}
