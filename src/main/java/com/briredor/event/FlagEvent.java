package com.briredor.event;

/**
 * Logout: enabled is true when the login expired, false when the user logged out.
 */
public class FlagEvent {

    private final boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
