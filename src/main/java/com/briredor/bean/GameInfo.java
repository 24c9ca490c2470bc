/*
 * Holds one game's details as parsed from JSON by Gson, where each @SerializedName names the JSON
 * key a field is read from, and lets the object pass between Android components as a Parcelable.
 * The Parcel constructor reads fields back in exactly the order and types that writeToParcel
 * writes them, and CREATOR calls that constructor, so the two must always change together. A
 * boolean constructor builds an empty item marked only by placeholder, and a protected copy
 * constructor lets a subclass start from an existing game's values. The rest are plain getters and
 * setters with no checks.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏基本信息
 */

public class GameInfo implements Parcelable {
    //占位
    private boolean placeholder;
    @SerializedName("game_id")
    private String gameId;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("open_time")
    private String openTableTime;
    @SerializedName("oritime")
    private String originalTime;
    @SerializedName("typename")
    private String typeName;
    private String version;
    @SerializedName("apksize")
    private String apkSize;
    /**
     * Read as an int; when the key is missing Gson leaves the default 0.
     */
    @SerializedName("downcount")
    private int downloadCount;
    @SerializedName("appcontent")
    private String appContent;
    @SerializedName("appdesc")
    private String appDescription;
    @SerializedName("bt_welfare")
    private String btWelfare;
    @SerializedName("pay_welfare")
    private String payWelfare;
    @SerializedName("iconurl")
    private String iconUrl;
    @SerializedName("appstar")
    private String appStar;
    @SerializedName("packagename")
    private String packageName;
    @SerializedName("bright_spot")
    private String brightSpot;
    @SerializedName("game_adv_image")
    private String gameAdvImage;
    @SerializedName("md5code")
    private String md5;
    @SerializedName("is_first")
    private int isFirst;
    @SerializedName("notice_content")
    private String noticeContent;
    @SerializedName("downurl")
    private String downloadUrl;
    /**
     * No annotation, so the JSON key is tags; a missing key leaves the list null, and the Parcel
     * methods carry that null through unchanged.
     */
    private List<String> tags;
    @SerializedName("vip_price_content")
    private List<String> vipPriceContent;
    @SerializedName("imglist")
    private List<String> imageList;
    @SerializedName("service_name")
    private String serviceName;
    @SerializedName("stypename")
    private String gameTypeName;
    /**
     * subscribe comes from is_new_appointment and subscribeCount from appointment_number, the same
     * key SubscribeNewGame maps.
     */
    @SerializedName("is_new_appointment")
    private int subscribe;
    @SerializedName("appointment_number")
    private int subscribeCount;

    /**
     * Sets only the placeholder flag; every other field stays null or 0 until a setter fills it.
     */
    public GameInfo(boolean placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Copies each field one by one, so a new field must be added here too or copies silently lose
     * it. The three lists are assigned by reference, not copied, so a change made to a list
     * through either object shows in both. MyGift uses this to start from an existing game.
     */
    protected GameInfo(GameInfo that) {
        this.placeholder = that.placeholder;
        this.gameId = that.gameId;
        this.gameName = that.gameName;
        this.openTableTime = that.openTableTime;
        this.originalTime = that.originalTime;
        this.typeName = that.typeName;
        this.version = that.version;
        this.apkSize = that.apkSize;
        this.downloadCount = that.downloadCount;
        this.appContent = that.appContent;
        this.appDescription = that.appDescription;
        this.btWelfare = that.btWelfare;
        this.payWelfare = that.payWelfare;
        this.iconUrl = that.iconUrl;
        this.appStar = that.appStar;
        this.packageName = that.packageName;
        this.brightSpot = that.brightSpot;
        this.gameAdvImage = that.gameAdvImage;
        this.md5 = that.md5;
        this.isFirst = that.isFirst;
        this.noticeContent = that.noticeContent;
        this.downloadUrl = that.downloadUrl;
        this.tags = that.tags;
        this.vipPriceContent = that.vipPriceContent;
        this.imageList = that.imageList;
        this.serviceName = that.serviceName;
        this.gameTypeName = that.gameTypeName;
        this.subscribe = that.subscribe;
        this.subscribeCount = that.subscribeCount;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; if one read is moved or its
     * type changes, every later field gets the wrong bytes. For example placeholder written as
     * byte 1 is read back here as 1 != 0, which is true.
     */
    protected GameInfo(Parcel in) {
        this.placeholder = in.readByte() != 0;
        this.gameId = in.readString();
        this.gameName = in.readString();
        this.openTableTime = in.readString();
        this.originalTime = in.readString();
        this.typeName = in.readString();
        this.version = in.readString();
        this.apkSize = in.readString();
        this.downloadCount = in.readInt();
        this.appContent = in.readString();
        this.appDescription = in.readString();
        this.btWelfare = in.readString();
        this.payWelfare = in.readString();
        this.iconUrl = in.readString();
        this.appStar = in.readString();
        this.packageName = in.readString();
        this.brightSpot = in.readString();
        this.gameAdvImage = in.readString();
        this.md5 = in.readString();
        this.isFirst = in.readInt();
        this.noticeContent = in.readString();
        this.downloadUrl = in.readString();
        // Each list written by writeStringList comes back as a new ArrayList, or as null if null
        // was written.
        this.tags = in.createStringArrayList();
        this.vipPriceContent = in.createStringArrayList();
        this.imageList = in.createStringArrayList();
        this.serviceName = in.readString();
        this.gameTypeName = in.readString();
        this.subscribe = in.readInt();
        this.subscribeCount = in.readInt();
    }

    /**
     * Writes every field in the order the Parcel constructor reads them, with the boolean stored
     * as a byte of 1 or 0 and the lists through writeStringList; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.placeholder ? 1 : 0));
        dest.writeString(this.gameId);
        dest.writeString(this.gameName);
        dest.writeString(this.openTableTime);
        dest.writeString(this.originalTime);
        dest.writeString(this.typeName);
        dest.writeString(this.version);
        dest.writeString(this.apkSize);
        dest.writeInt(this.downloadCount);
        dest.writeString(this.appContent);
        dest.writeString(this.appDescription);
        dest.writeString(this.btWelfare);
        dest.writeString(this.payWelfare);
        dest.writeString(this.iconUrl);
        dest.writeString(this.appStar);
        dest.writeString(this.packageName);
        dest.writeString(this.brightSpot);
        dest.writeString(this.gameAdvImage);
        dest.writeString(this.md5);
        dest.writeInt(this.isFirst);
        dest.writeString(this.noticeContent);
        dest.writeString(this.downloadUrl);
        dest.writeStringList(this.tags);
        dest.writeStringList(this.vipPriceContent);
        dest.writeStringList(this.imageList);
        dest.writeString(this.serviceName);
        dest.writeString(this.gameTypeName);
        dest.writeInt(this.subscribe);
        dest.writeInt(this.subscribeCount);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild GameInfo objects
     * from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel source) {
            return new GameInfo(source);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * Flips the flag on an existing object without touching any other field.
     */
    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getOpenTableTime() {
        return openTableTime;
    }

    public void setOpenTableTime(String openTableTime) {
        this.openTableTime = openTableTime;
    }

    public String getOriginalTime() {
        return originalTime;
    }

    public void setOriginalTime(String originalTime) {
        this.originalTime = originalTime;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getApkSize() {
        return apkSize;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    /**
     * 0 when the JSON had no downcount key.
     */
    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getAppContent() {
        return appContent;
    }

    public void setAppContent(String appContent) {
        this.appContent = appContent;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getBtWelfare() {
        return btWelfare;
    }

    public void setBtWelfare(String btWelfare) {
        this.btWelfare = btWelfare;
    }

    public String getPayWelfare() {
        return payWelfare;
    }

    public void setPayWelfare(String payWelfare) {
        this.payWelfare = payWelfare;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAppStar() {
        return appStar;
    }

    public void setAppStar(String appStar) {
        this.appStar = appStar;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBrightSpot() {
        return brightSpot;
    }

    public void setBrightSpot(String brightSpot) {
        this.brightSpot = brightSpot;
    }

    public String getGameAdvImage() {
        return gameAdvImage;
    }

    public void setGameAdvImage(String gameAdvImage) {
        this.gameAdvImage = gameAdvImage;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returns the stored list itself, so changes the caller makes alter this object and any copy
     * made from it with the copy constructor.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getVipPriceContent() {
        return vipPriceContent;
    }

    public void setVipPriceContent(List<String> vipPriceContent) {
        this.vipPriceContent = vipPriceContent;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getGameTypeName() {
        return gameTypeName;
    }

    public void setGameTypeName(String gameTypeName) {
        this.gameTypeName = gameTypeName;
    }

    /**
     * Raw value of is_new_appointment; no range or meaning is enforced here.
     */
    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }
}
