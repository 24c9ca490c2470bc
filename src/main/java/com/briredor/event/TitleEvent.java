package com.briredor.event;

/**
 * Carries the trade id of a listing whose audit was cancelled.
 */
public class TitleEvent {

    private final String title;

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
