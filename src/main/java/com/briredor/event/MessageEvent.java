/*
 * Wraps one Message, fixed at construction, for subscribers to read.
 */
package com.briredor.event;

import com.briredor.db.entity.Message;

/**
 * A push message has arrived.
 */
public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
