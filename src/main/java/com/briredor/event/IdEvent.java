package com.briredor.event;

/**
 * A login has succeeded (LoginActivity and MainActivity wait for it); carries the password of
 * that login, which MainActivity hands to the IM login.
 */
public class IdEvent {

    private final String id;

    public IdEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
