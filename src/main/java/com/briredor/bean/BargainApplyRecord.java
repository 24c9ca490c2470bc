/*
 * A bargain application, adding a unit price, an up_time and a wish count to the fields inherited
 * from TradeGoods.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 砍价申请记录
 */

public class BargainApplyRecord extends TradeGoods {

    /**
     * one_price is kept as a String, so the amount keeps the text the server sent.
     */
    @SerializedName("one_price")
    private String price;
    @SerializedName("up_time")
    private String upTime;
    @SerializedName("wish_number")
    private int wishNumber;

    public String getPrice() {
        return price;
    }

    public String getUpTime() {
        return upTime;
    }

    public int getWishNumber() {
        return wishNumber;
    }
}
