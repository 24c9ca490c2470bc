package com.briredor.event;

/**
 * The "understand the app" task has been done.
 */
public class UnderstandAppEvent {
}
