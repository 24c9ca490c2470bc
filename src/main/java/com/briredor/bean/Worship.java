/*
 * A medal that Gson or the Parcel constructor fills with an icon, a title and an int type, exposed
 * through getters only.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 勋章 (type 1 签到, 2 膜拜, 3 被膜拜, 4 试玩)
 */

public class Worship implements Parcelable {

    /**
     * These fields have no SerializedName, so Gson maps them only when the JSON keys match the
     * field names exactly, leval_icon included.
     */
    private String leval_icon;
    private String title;
    private int type;

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Worship(Parcel in) {
        this.leval_icon = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.leval_icon);
        dest.writeString(this.title);
        // The int type is written last, so the constructor reads two strings and then an int;
        // adding a field means changing both methods at the same position.
        dest.writeInt(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Worship> CREATOR = new Parcelable.Creator<Worship>() {
        @Override
        public Worship createFromParcel(Parcel source) {
            return new Worship(source);
        }

        @Override
        public Worship[] newArray(int size) {
            return new Worship[size];
        }
    };

    public String getLeval_icon() {
        return leval_icon;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
