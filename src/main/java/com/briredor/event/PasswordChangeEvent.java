package com.briredor.event;

/**
 * The login password has been changed.
 */
public class PasswordChangeEvent {
}
