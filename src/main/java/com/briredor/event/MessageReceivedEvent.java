package com.briredor.event;

import com.briredor.db.entity.Message;

/**
 * A push notification has been opened (posted sticky).
 */
public class MessageReceivedEvent {

    private final Message message;

    public MessageReceivedEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
