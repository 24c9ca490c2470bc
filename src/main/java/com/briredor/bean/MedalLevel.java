/*
 * A medal level read by Gson: the JSON key leval_icon fills image and nums fills count, while
 * title maps by its own name.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 勋章等级
 */

public class MedalLevel {

    @SerializedName("leval_icon")
    private String image;
    private String title;
    @SerializedName("nums")
    private int count;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
