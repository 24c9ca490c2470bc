/*
 * Reservation result carrying the count under appointment_number, the same JSON key GameInfo reads
 * into its subscribeCount.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

public class SubscribeNewGame {
    @SerializedName("appointment_number")
    private int subscribeCount;

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }
}
