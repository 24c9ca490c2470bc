package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 交易市场商品
 */

public class Trade {

    @SerializedName("trade_id")
    private String tradeId;
    private String title;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("one_price")
    private String price;
    @SerializedName("up_time")
    private String arrivalTime;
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

    public String getArrivalTime() {
        return arrivalTime;
    }

    public List<String> getGameScreenshots() {
        return gameScreenshots;
    }
}
