/*
 * Groups one home-page JSON response: banners, broadcasts and three lists of GameInfo read from
 * different keys. There are only getters, so these lists are set by Gson alone, and any key
 * missing from the JSON leaves its getter returning null.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏首页
 */

public class HomeList {
    @SerializedName("pic_data")
    private List<BannerInfo> banners;
    @SerializedName("horn_data")
    private List<Broadcast> broadcasts;
    @SerializedName("choice_data")
    private List<GameInfo> crefullyChosenGames;
    @SerializedName("day_list_data")
    private List<GameInfo> newGames;
    @SerializedName("recom_list_data")
    private List<GameInfo> recommendList;

    public List<BannerInfo> getBanners() {
        return banners;
    }

    public List<Broadcast> getBroadcasts() {
        return broadcasts;
    }

    public List<GameInfo> getCrefullyChosenGames() {
        return crefullyChosenGames;
    }

    public List<GameInfo> getNewGames() {
        return newGames;
    }

    public List<GameInfo> getRecommendList() {
        return recommendList;
    }
}
