/*
 * Update information parsed by Gson and passable as a Parcelable: two version numbers, a download
 * link, a description, and a list of AdImage items with a status int. The Parcel constructor reads
 * fields in the order writeToParcel writes them. The AdImage list travels through writeTypedList
 * and createTypedArrayList, so AdImage has to supply its own writeToParcel and the CREATOR used
 * here.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 更新版本
 */

public class NewVersion implements Parcelable {
    @SerializedName("new_version")
    private int newVersion;
    @SerializedName("min_version")
    private int minVersion;
    @SerializedName("down_url")
    private String downloadUrl;
    /**
     * No annotation, so the JSON key is desc.
     */
    private String desc;
    @SerializedName("pics_screen")
    private List<AdImage> adImages;
    @SerializedName("is_screen")
    private int adImageStatus;

    /**
     * The only constructor is private; CREATOR calls it, and the read order must match
     * writeToParcel field for field.
     */
    private NewVersion(Parcel in) {
        this.newVersion = in.readInt();
        this.minVersion = in.readInt();
        this.downloadUrl = in.readString();
        this.desc = in.readString();
        // Rebuilds each element through AdImage.CREATOR in the order written; a null list written
        // by writeTypedList comes back as null.
        this.adImages = in.createTypedArrayList(AdImage.CREATOR);
        this.adImageStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.newVersion);
        dest.writeInt(this.minVersion);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.desc);
        // Writes a count and then each AdImage, which is the layout createTypedArrayList expects
        // on the read side.
        dest.writeTypedList(this.adImages);
        dest.writeInt(this.adImageStatus);
    }

    public static final Parcelable.Creator<NewVersion> CREATOR = new Parcelable.Creator<NewVersion>() {
        @Override
        public NewVersion createFromParcel(Parcel source) {
            return new NewVersion(source);
        }

        @Override
        public NewVersion[] newArray(int size) {
            return new NewVersion[size];
        }
    };

    public int getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<AdImage> getAdImages() {
        return adImages;
    }

    public void setAdImages(List<AdImage> adImages) {
        this.adImages = adImages;
    }

    public int getAdImageStatus() {
        return adImageStatus;
    }

    public void setAdImageStatus(int adImageStatus) {
        this.adImageStatus = adImageStatus;
    }
}
