/*
 * Carries one bargain entry that Gson fills from snake_case JSON keys and that can be passed
 * between Android components as a Parcelable. The private Parcel constructor and writeToParcel
 * move the eight fields in one fixed order, and Android uses CREATOR to rebuild instances from a
 * Parcel. equals and hashCode cover the same eight fields, so two entries holding equal values
 * match in sets and maps.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 砍价详情信息
 */

public class BargainInfo implements Parcelable {

    /**
     * 砍价订单id
     */
    @SerializedName("bargain_order_id")
    private String bargainOrderId;

    /**
     * 已经砍掉的价格
     */
    @SerializedName("bargain_money")
    private String bargainPrice;

    /**
     * 结束时间
     */
    @SerializedName("end_time")
    private String endTime;

    /**
     * 昵称
     */
    @SerializedName("nick_name")
    private String nickName;

    /**
     * 头像
     */
    @SerializedName("headpic")
    private String avatar;

    /**
     * 参与者砍的状态
     */
    @SerializedName("is_success")
    private int bargainStatus;

    /**
     * 帮砍的用户ID
     */
    @SerializedName("bargain_member_id")
    private String bargainMemberId;

    /**
     * 动作时间
     */
    @SerializedName("update_time")
    private String actionTime;

    /**
     * Reads fields in exactly the order writeToParcel writes them. The Parcel carries no field
     * names, so moving or adding a field on only one side shifts every later value into the wrong
     * field.
     */
    private BargainInfo(Parcel in) {
        bargainOrderId = in.readString();
        bargainPrice = in.readString();
        endTime = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        // The one int field sits between strings, so this readInt must stay in the same position
        // as the writeInt in writeToParcel.
        bargainStatus = in.readInt();
        bargainMemberId = in.readString();
        actionTime = in.readString();
    }

    public String getBargainOrderId() {
        return bargainOrderId;
    }

    public void setBargainOrderId(String bargainOrderId) {
        this.bargainOrderId = bargainOrderId;
    }

    public String getBargainPrice() {
        return bargainPrice;
    }

    public void setBargainPrice(String bargainPrice) {
        this.bargainPrice = bargainPrice;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns 0 when the JSON has no "is_success" key, because an int field keeps its default when
     * Gson finds no value for it.
     */
    public int getBargainStatus() {
        return bargainStatus;
    }

    public void setBargainStatus(int bargainStatus) {
        this.bargainStatus = bargainStatus;
    }

    public String getBargainMemberId() {
        return bargainMemberId;
    }

    public void setBargainMemberId(String bargainMemberId) {
        this.bargainMemberId = bargainMemberId;
    }

    public String getActionTime() {
        return actionTime;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors; every field written is a String or an
        // int.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bargainOrderId);
        dest.writeString(bargainPrice);
        dest.writeString(endTime);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeInt(bargainStatus);
        dest.writeString(bargainMemberId);
        dest.writeString(actionTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BargainInfo that = (BargainInfo) o;
        // Compares the int first, then each String with Objects.equals, which treats two nulls as
        // equal, so entries parsed with the same missing keys still compare equal.
        return bargainStatus == that.bargainStatus &&
                Objects.equals(bargainOrderId, that.bargainOrderId) &&
                Objects.equals(bargainPrice, that.bargainPrice) &&
                Objects.equals(endTime, that.endTime) &&
                Objects.equals(nickName, that.nickName) &&
                Objects.equals(avatar, that.avatar) &&
                Objects.equals(bargainMemberId, that.bargainMemberId) &&
                Objects.equals(actionTime, that.actionTime);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hash codes,
        // as HashMap and HashSet require.
        return Objects.hash(bargainOrderId, bargainPrice, endTime, nickName, avatar, bargainStatus, bargainMemberId, actionTime);
    }

    /**
     * Android looks up this public static field by name when unparcelling the type; newArray lets
     * it build typed arrays for lists of entries.
     */
    public static final Creator<BargainInfo> CREATOR = new Creator<BargainInfo>() {
        @Override
        public BargainInfo createFromParcel(Parcel in) {
            return new BargainInfo(in);
        }

        @Override
        public BargainInfo[] newArray(int size) {
            return new BargainInfo[size];
        }
    };
}
