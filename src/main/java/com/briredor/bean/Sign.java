/*
 * Sign-in result holding only the total coins, read from coin_total; 0 if the key is missing.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 签到
 */

public class Sign {
    @SerializedName("coin_total")
    private int totalCoin;

    public int getTotalCoin() {
        return totalCoin;
    }
}
