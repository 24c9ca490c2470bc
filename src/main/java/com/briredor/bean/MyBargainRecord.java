package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的砍价记录 (status 5 砍价中, 6 已拒绝, 7 已放弃, 8 已超时, 100 已成交)
 */

public class MyBargainRecord {

    @SerializedName("trade_id")
    private String tradeId;
    private String title;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("pay_money")
    private String payMoney;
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

    public String getPayMoney() {
        return payMoney;
    }

    public String getUpTime() {
        return upTime;
    }

    public int getStatus() {
        return status;
    }

    public List<String> getGameScreenshots() {
        return gameScreenshots;
    }
}
