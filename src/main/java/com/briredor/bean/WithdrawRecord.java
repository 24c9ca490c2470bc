/*
 * A withdrawal record row: Gson fills the time from add_time and the amount from cash, both as
 * strings.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 提现记录
 */

public class WithdrawRecord {

    @SerializedName("add_time")
    private String time;
    @SerializedName("cash")
    private String amount;

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }
}
