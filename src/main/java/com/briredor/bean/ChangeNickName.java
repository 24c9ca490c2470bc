/*
 * The reply to a nickname change, carrying the resulting nickname from the JSON key nick_name.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 修改昵称结果
 */

public class ChangeNickName {

    @SerializedName("nick_name")
    private String nickName;

    public String getNickName() {
        return nickName;
    }
}
