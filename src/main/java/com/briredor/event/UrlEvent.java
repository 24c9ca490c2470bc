package com.briredor.event;

/**
 * Carries the trade id of a listing whose sale was cancelled.
 */
public class UrlEvent {

    private final String url;

    public UrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
