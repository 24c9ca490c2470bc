/*
 * One of the user's own trade records: the inherited listing fields plus a price, an up time and a
 * numeric goods status.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 我的交易记录
 */

public class TransactionRecord extends TradeGoods {

    @SerializedName("one_price")
    private String price;
    @SerializedName("up_time")
    private String upTime;
    @SerializedName("good_status")
    private int status;

    public String getPrice() {
        return price;
    }

    public String getUpTime() {
        return upTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Status alone has a setter, so it is the one value that can change after parsing.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
