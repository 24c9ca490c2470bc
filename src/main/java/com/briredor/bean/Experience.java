/*
 * A growth-history entry. The JSON keys p_type and title fill experienceType and experienceTitle,
 * and the game and medal ids stay Strings as they were sent. All fields are read-only through
 * getters. Gson fills instances without calling the constructor.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 成长经历
 */

public class Experience {

    /**
     * id has no annotation, so it matches the JSON key "id".
     */
    private String id;
    @SerializedName("p_type")
    private int experienceType;
    @SerializedName("title")
    private String experienceTitle;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("game_id")
    private String gameId;
    @SerializedName("medal_id")
    private String medalId;
    /**
     * The add_time value is stored as unparsed text, not converted to a date.
     */
    @SerializedName("add_time")
    private String addTime;
    private String image;

    /**
     * The constructor is protected, so only this package and subclasses build entries by hand.
     * Gson skips it because the class has no no-argument constructor.
     */
    protected Experience(String id, int experienceType, String experienceTitle, String gameName, String gameId,
            String medalId, String addTime, String image) {
        this.id = id;
        this.experienceType = experienceType;
        this.experienceTitle = experienceTitle;
        this.gameName = gameName;
        this.gameId = gameId;
        this.medalId = medalId;
        this.addTime = addTime;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public int getExperienceType() {
        return experienceType;
    }

    public String getExperienceTitle() {
        return experienceTitle;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getMedalId() {
        return medalId;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getImage() {
        return image;
    }
}
