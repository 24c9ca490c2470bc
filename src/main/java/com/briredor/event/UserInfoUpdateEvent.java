package com.briredor.event;

/**
 * The current user's info has been updated (same happening as UserInfoChangeEvent).
 */
public class UserInfoUpdateEvent {
}
