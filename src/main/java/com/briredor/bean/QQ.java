/*
 * A chat contact's name and number from the JSON keys chat_name and chat_no, with getters only.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * QQ
 */

public class QQ {
    @SerializedName("chat_name")
    private String name;
    @SerializedName("chat_no")
    private String number;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
