/*
 * Medal data parsed by Gson: the current level, the full list of levels and an up_nums count, with
 * plain getters and setters and no check that the current level appears in the list.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 勋章列表
 */

public class MedalList {
    @SerializedName("now_level_data")
    private MedalLevel nowLevel;
    @SerializedName("list")
    private List<MedalLevel> medalLevels;
    /**
     * Read from up_nums; stays 0 when the key is missing.
     */
    @SerializedName("up_nums")
    private int nextLevelCount;

    public MedalLevel getNowLevel() {
        return nowLevel;
    }

    public void setNowLevel(MedalLevel nowLevel) {
        this.nowLevel = nowLevel;
    }

    public List<MedalLevel> getMedalLevels() {
        return medalLevels;
    }

    public void setMedalLevels(List<MedalLevel> medalLevels) {
        this.medalLevels = medalLevels;
    }

    public int getNextLevelCount() {
        return nextLevelCount;
    }

    public void setNextLevelCount(int nextLevelCount) {
        this.nextLevelCount = nextLevelCount;
    }
}
