package com.briredor.event;

/**
 * The current user's info has changed; screens showing it reload it.
 */
public class UserInfoChangeEvent {
}
