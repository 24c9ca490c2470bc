package com.briredor.event;

/**
 * The current user's info has changed (same happening as UserInfoChangeEvent).
 */
public class UserInfoChangedEvent {
}
