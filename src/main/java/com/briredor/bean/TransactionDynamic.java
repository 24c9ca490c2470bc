package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 交易动态
 */

public class TransactionDynamic {

    @SerializedName("trade_id")
    private String tradeId;
    private String title;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("one_price")
    private String price;
    @SerializedName("trade_time")
    private String tradeTime;
    @SerializedName("game_pics")
    private List<String> gameScreenshots;

    public String getTradeId() {
        return tradeId;
    }

    public String getTitle() {
        return title;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPrice() {
        return price;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public List<String> getGameScreenshots() {
        return gameScreenshots;
    }
}
