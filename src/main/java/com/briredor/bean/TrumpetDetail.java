/*
 * Carries one listing's details, filled by Gson from the JSON keys given in the SerializedName
 * annotations, and passes them between Android components as a Parcelable. writeToParcel flattens
 * the fields in a fixed order. The private constructor, reached only through CREATOR, reads them
 * back in that same order, so the two sequences form one wire format. The remaining members are
 * plain accessors. The list getters hand out the stored list itself, so a caller that changes it
 * changes this object.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrumpetDetail implements Parcelable {
    @SerializedName("up_time")
    private String upTime;

    @SerializedName("uuid_nick_name")
    private String trumpetNickName;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("one_price")
    private String price;

    @SerializedName("good_status")
    private int saleStatus;

    /**
     * Without SerializedName, Gson matches the field names themselves, so the JSON keys here are
     * title and describes.
     */
    private String title;

    private String describes;

    @SerializedName("game_info")
    private GameInfo gameInfo;

    @SerializedName("is_self")
    private int isSelf;

    @SerializedName("is_bargain")
    private int bargainStatus;

    @SerializedName("game_pics")
    private List<String> gameScreenshots;

    @SerializedName("bargain_list")
    private List<BargainInfo> bargains;

    /**
     * Several Java names differ from their JSON keys: examine_explain feeds rejectReason and days
     * feeds trumpetCreateTime. Renaming a field leaves JSON parsing unchanged, while editing an
     * annotation value changes which key is read.
     */
    @SerializedName("examine_explain")
    private String rejectReason;

    @SerializedName("days")
    private String trumpetCreateTime;

    @SerializedName("uuid_total_pay")
    private String trumpetRechargeAmount;

    /**
     * Reads fields in exactly the order writeToParcel writes them, with no per-field tags or
     * lengths. Inserting, removing or reordering a line on only one side shifts every later read.
     * For example, swapping price and saleStatus would read a string where an int was written.
     */
    private TrumpetDetail(Parcel p) {
        upTime = p.readString();
        trumpetNickName = p.readString();
        serviceName = p.readString();
        price = p.readString();
        saleStatus = p.readInt();
        title = p.readString();
        describes = p.readString();
        // The class loader lets the nested GameInfo be instantiated from the class name that
        // writeParcelable stored; a null gameInfo comes back as null.
        gameInfo = p.readParcelable(GameInfo.class.getClassLoader());
        isSelf = p.readInt();
        bargainStatus = p.readInt();
        // Returns a new ArrayList of the written strings, or null if a null list was written, so
        // gameScreenshots can be null after a round trip exactly as before it.
        gameScreenshots = p.createStringArrayList();
        // writeTypedList stores no class names, so each element is rebuilt with the
        // BargainInfo.CREATOR supplied here.
        bargains = p.createTypedArrayList(BargainInfo.CREATOR);
        rejectReason = p.readString();
        trumpetCreateTime = p.readString();
        trumpetRechargeAmount = p.readString();
    }

    /**
     * The Android framework looks up this static field by the name CREATOR to unmarshal the class;
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<TrumpetDetail> CREATOR = new Creator<TrumpetDetail>(){

        @Override
        public TrumpetDetail createFromParcel(Parcel parcel) {
            return new TrumpetDetail(parcel);
        }

        @Override
        public TrumpetDetail[] newArray(int i) {
            return new TrumpetDetail[i];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(upTime);
        parcel.writeString(trumpetNickName);
        parcel.writeString(serviceName);
        parcel.writeString(price);
        parcel.writeInt(saleStatus);
        parcel.writeString(title);
        parcel.writeString(describes);
        parcel.writeParcelable(gameInfo, i);
        parcel.writeInt(isSelf);
        parcel.writeInt(bargainStatus);
        parcel.writeStringList(gameScreenshots);
        parcel.writeTypedList(bargains);
        parcel.writeString(rejectReason);
        parcel.writeString(trumpetCreateTime);
        parcel.writeString(trumpetRechargeAmount);
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public String getTrumpetNickName() {
        return trumpetNickName;
    }

    public void setTrumpetNickName(String trumpetNickName) {
        this.trumpetNickName = trumpetNickName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(int saleStatus) {
        this.saleStatus = saleStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public int getBargainStatus() {
        return bargainStatus;
    }

    public void setBargainStatus(int bargainStatus) {
        this.bargainStatus = bargainStatus;
    }

    public List<String> getGameScreenshots() {
        return gameScreenshots;
    }

    public void setGameScreenshots(List<String> gameScreenshots) {
        this.gameScreenshots = gameScreenshots;
    }

    public List<BargainInfo> getBargains() {
        return bargains;
    }

    public void setBargains(List<BargainInfo> bargains) {
        this.bargains = bargains;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getTrumpetCreateTime() {
        return trumpetCreateTime;
    }

    public void setTrumpetCreateTime(String trumpetCreateTime) {
        this.trumpetCreateTime = trumpetCreateTime;
    }

    public String getTrumpetRechargeAmount() {
        return trumpetRechargeAmount;
    }

    public void setTrumpetRechargeAmount(String trumpetRechargeAmount) {
        this.trumpetRechargeAmount = trumpetRechargeAmount;
    }
}
