package com.briredor.event;

/**
 * A task reward has been received.
 */
public class TaskRewardReceivedEvent {
}
