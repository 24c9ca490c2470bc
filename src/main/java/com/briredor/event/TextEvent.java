package com.briredor.event;

/**
 * Carries the package name of an app that was installed, replaced or removed.
 */
public class TextEvent {

    private final String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
