/*
 * The real-name verification reply: real_name fills realName and identitycard fills idNumber, both
 * kept as Strings.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 实名认证结果
 */

public class RealNameAuth {

    @SerializedName("real_name")
    private String realName;
    @SerializedName("identitycard")
    private String idNumber;

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
