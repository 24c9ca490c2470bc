package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的交易记录
 */

public class TransactionRecord {

    @SerializedName("trade_id")
    private String tradeId;
    private String title;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("one_price")
    private String price;
    @SerializedName("up_time")
    private String upTime;
    @SerializedName("good_status")
    private int status;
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

    public String getUpTime() {
        return upTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getGameScreenshots() {
        return gameScreenshots;
    }
}
