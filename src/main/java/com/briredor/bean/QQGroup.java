/*
 * A chat group read by Gson from chat_name, chat_no and separate Android and iOS key fields, all
 * strings with getters but no setters, so they do not change after parsing.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * QQ群
 */

public class QQGroup {
    @SerializedName("chat_name")
    private String name;
    @SerializedName("chat_no")
    private String number;
    @SerializedName("chat_android_key")
    private String androidKey;
    @SerializedName("chat_ios_key")
    private String iosKey;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public String getIosKey() {
        return iosKey;
    }
}
