package com.briredor.bean;

import com.google.a.a.c_2;

/**
 * 签到
 */

public class Sign {
    @c_2(a = "coin_total")
    private int totalCoin;

    /**
     * Read-only, and 0 until a value is set.
     */
    public int getTotalCoin() {
        return totalCoin;
    }
}
