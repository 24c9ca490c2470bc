/*
 * A transaction feed row: the inherited listing fields plus a price and a trade time, both kept as
 * strings from Gson.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 交易动态
 */

public class TransactionDynamic extends TradeGoods {

    @SerializedName("one_price")
    private String price;
    @SerializedName("trade_time")
    private String tradeTime;

    public String getPrice() {
        return price;
    }

    public String getTradeTime() {
        return tradeTime;
    }
}
