package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What every trade list row carries of its listing (交易商品): the listing, its title, its game and the
 * game's screenshots.
 */
public class TradeGoods {

    @SerializedName("trade_id")
    private String tradeId;
    private String title;
    @SerializedName("game_name")
    private String gameName;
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

    public List<String> getGameScreenshots() {
        return gameScreenshots;
    }
}
