package com.briredor.bean;

import com.google.a.a.c_2;

/**
 * QQ群
 */

public class QQGroup {
    @c_2(a = "chat_name")
    private String name;
    @c_2(a = "chat_no")
    private String number;
    @c_2(a = "chat_android_key")
    private String androidKey;
    @c_2(a = "chat_ios_key")
    private String iosKey;

    /**
     * Read-only. The group has separate keys for Android and iOS; only the matching one applies on
     * each platform.
     */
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
