/*
 * Holds the image URL that Gson reads from the JSON key headpic.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

public class UplaodImage {
    @SerializedName("headpic")
    private String url;

    public String getUrl() {
        return url;
    }
}
