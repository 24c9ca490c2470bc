/*
 * Invite statistics read from the JSON keys invite_nums and invite_coin, both kept as strings
 * exactly as sent, so a caller that needs numbers must parse them itself.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 邀请数据
 */

public class InviteData {
    @SerializedName("invite_nums")
    private String inviteCount;
    @SerializedName("invite_coin")
    private String inviteIncome;

    public String getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(String inviteCount) {
        this.inviteCount = inviteCount;
    }

    public String getInviteIncome() {
        return inviteIncome;
    }

    public void setInviteIncome(String inviteIncome) {
        this.inviteIncome = inviteIncome;
    }
}
