/*
 * A home carousel item filled by Gson. Only game_id is renamed (to gameId); image, type and url
 * match JSON keys by their field names. The class has no setters.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 首页轮播图 (type 1 游戏, 2 网页)
 */

public class BannerInfo {

    private String image;
    private int type;
    @SerializedName("game_id")
    private String gameId;
    private String url;

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getGameId() {
        return gameId;
    }

    public String getUrl() {
        return url;
    }
}
