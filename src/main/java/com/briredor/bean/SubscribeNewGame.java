package com.briredor.bean;

import com.google.a.a.c_2;

public class SubscribeNewGame {
    /**
     * Uses the same appointment_number key as GameInfo.subscribeCount.
     */
    @c_2(a = "appointment_number")
    private int subscribeCount;

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }
}
