/*
 * A hall-of-fame player as Gson parses it. worshipSate is the only field with a setter, so code
 * can change it in place without fetching the list again. GameApi.worship names the player by
 * userName.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 名人堂玩家
 */

public class HallOfFame {

    @SerializedName("user_name")
    private String userName;
    /**
     * The JSON key integral fills points.
     */
    @SerializedName("integral")
    private int points;
    @SerializedName("worship_state")
    private int worshipSate;
    @SerializedName("headpic")
    private String avatar;
    @SerializedName("member_level")
    private int memberLevel;
    /**
     * Filled from the JSON key worship. Gson leaves the field null when the key is absent.
     */
    private List<Worship> worship;

    public String getUserName() {
        return userName;
    }

    public int getPoints() {
        return points;
    }

    public int getWorshipSate() {
        return worshipSate;
    }

    public void setWorshipSate(int worshipSate) {
        this.worshipSate = worshipSate;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMemberLevel() {
        return memberLevel;
    }

    public List<Worship> getWorship() {
        return worship;
    }
}
