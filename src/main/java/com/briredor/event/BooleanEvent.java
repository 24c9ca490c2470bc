package com.briredor.event;

/**
 * Carries one flag (the bargain flag of a finished payment).
 */
public class BooleanEvent {

    private final boolean flag;

    public BooleanEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
