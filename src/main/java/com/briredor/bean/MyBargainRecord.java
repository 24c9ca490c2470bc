/*
 * One of the user's bargains, built on TradeGoods. status comes from good_status, and payMoney
 * comes from pay_money as a String that keeps the server's formatting.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 我的砍价记录 (status 5 砍价中, 6 已拒绝, 7 已放弃, 8 已超时, 100 已成交)
 */

public class MyBargainRecord extends TradeGoods {

    @SerializedName("pay_money")
    private String payMoney;
    @SerializedName("up_time")
    private String upTime;
    @SerializedName("good_status")
    private int status;

    public String getPayMoney() {
        return payMoney;
    }

    public String getUpTime() {
        return upTime;
    }

    public int getStatus() {
        return status;
    }
}
