/*
 * A small game account, a uuid plus a nickname, that Gson fills from JSON and that moves between
 * components as a Parcelable; equality and hashing both use the two fields, so it can serve as a
 * map key or be matched in lists.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 游戏小号
 */

public class Trumpet implements Parcelable {

    private String uuid;
    @SerializedName("nick_name")
    private String nickName;

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Trumpet(Parcel in) {
        this.uuid = in.readString();
        this.nickName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor, uuid first and then nickname; swapping
        // either side swaps the two values on read.
        dest.writeString(this.uuid);
        dest.writeString(this.nickName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Trumpet> CREATOR = new Parcelable.Creator<Trumpet>() {
        @Override
        public Trumpet createFromParcel(Parcel source) {
            return new Trumpet(source);
        }

        @Override
        public Trumpet[] newArray(int size) {
            return new Trumpet[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a Trumpet;
        // null fields compare equal to null through Objects.equals.
        if (o == null || getClass() != o.getClass()) return false;
        Trumpet that = (Trumpet) o;
        return Objects.equals(uuid, that.uuid) &&
                Objects.equals(nickName, that.nickName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, nickName);
    }
}
