package com.briredor.event;

/**
 * A task has been completed (same happening as UnderstandAppEvent when posted by UnderstandAppActivity).
 */
public class TaskCompletedEvent {
}
