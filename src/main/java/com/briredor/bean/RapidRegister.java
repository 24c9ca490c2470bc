/*
 * Account details returned by a quick registration, parsed by Gson and passable between Android
 * components as a Parcelable. The private Parcel constructor reads six strings in the order
 * writeToParcel writes them, and CREATOR calls it. Every field has a getter and none has a setter.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 快速注册
 */

public class RapidRegister implements Parcelable {
    @SerializedName("member_id")
    private String memberId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_password")
    private String password;
    @SerializedName("headpic")
    private String avatarUrl;
    @SerializedName("user_mobile")
    private String mobile;
    /**
     * No annotation, so the JSON key is token.
     */
    private String token;

    /**
     * The reads must follow writeToParcel's order: memberId, userName, password, avatarUrl,
     * mobile, token. Because all six are strings, swapping two reads raises no error and just puts
     * each value in the other's field.
     */
    private RapidRegister(Parcel in) {
        this.memberId = in.readString();
        this.userName = in.readString();
        this.password = in.readString();
        this.avatarUrl = in.readString();
        this.mobile = in.readString();
        this.token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.memberId);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.mobile);
        dest.writeString(this.token);
    }

    public String getMemberId() {
        return memberId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }

    public static final Parcelable.Creator<RapidRegister> CREATOR = new Parcelable.Creator<RapidRegister>() {
        @Override
        public RapidRegister createFromParcel(Parcel source) {
            return new RapidRegister(source);
        }

        @Override
        public RapidRegister[] newArray(int size) {
            return new RapidRegister[size];
        }
    };
}
