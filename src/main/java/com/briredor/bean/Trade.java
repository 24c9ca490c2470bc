/*
 * A trade market listing row: Gson adds its price and up time, both kept as strings, to the
 * listing fields inherited from TradeGoods.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 交易市场商品
 */

public class Trade extends TradeGoods {

    @SerializedName("one_price")
    private String price;
    @SerializedName("up_time")
    private String arrivalTime;

    public String getPrice() {
        return price;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }
}
