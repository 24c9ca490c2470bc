/*
 * Wraps one page of OpenTableApi.getOpenTimeTable. The JSON key list holds its games and is null
 * when absent.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 开服时间表
 */

public class OpenTimeTable {

    @SerializedName("list")
    private List<GameInfo> games;

    public List<GameInfo> getGames() {
        return games;
    }
}
