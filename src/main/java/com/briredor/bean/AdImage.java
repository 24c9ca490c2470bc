/*
 * A launch-screen ad parsed by Gson and made Parcelable, so that it can be written to a Parcel and
 * rebuilt from one. The type field selects whether gameId or targetUrl is the target.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 启动页广告图片 (type 1 游戏, 2 网页)
 */

public class AdImage implements Parcelable {

    @SerializedName("image")
    private String imageUrl;
    private int type;
    @SerializedName("game_id")
    private String gameId;
    @SerializedName("url")
    private String targetUrl;

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AdImage(Parcel in) {
        this.imageUrl = in.readString();
        this.type = in.readInt();
        this.gameId = in.readString();
        this.targetUrl = in.readString();
    }

    /**
     * Fields must be added here and in the Parcel constructor at the same position; otherwise
     * every later field is read into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeInt(this.type);
        dest.writeString(this.gameId);
        dest.writeString(this.targetUrl);
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdImage> CREATOR = new Parcelable.Creator<AdImage>() {
        @Override
        public AdImage createFromParcel(Parcel source) {
            return new AdImage(source);
        }

        @Override
        public AdImage[] newArray(int size) {
            return new AdImage[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getGameId() {
        return gameId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
