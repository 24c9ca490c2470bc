/*
 * Holds a user's profile, account states and balances as a plain bean that Gson fills from JSON,
 * with fields mapped to server keys through SerializedName. It offers a short constructor for
 * identity and login fields, a full constructor for every field, and a no-argument one. Each field
 * has a getter and setter, with no logic beyond assignment.
 */
package com.briredor.db.entity;

import com.google.gson.annotations.SerializedName;
import com.briredor.bean.Worship;

import java.util.List;

/**
 * 用户信息实体
 */
public class UserInfo {

    /**
     * SerializedName makes Gson read and write the key member_id for this field instead of the
     * Java name.
     */
    @SerializedName("member_id")
    private String memberId;

    @SerializedName("user_name")
    private String userName;
    @SerializedName("nick_name")
    private String nickName; // 昵称
    /**
     * Without SerializedName, Gson uses the field name itself as the key, here gender; token and
     * worship work the same way.
     */
    private int gender; // 性别
    @SerializedName("headpic")
    private String avatarUrl; // 头像网络地址
    @SerializedName("coin_total")
    private int totalCoin; // 乐币总数
    @SerializedName("user_mobile")
    private String mobile; // 手机号
    private String token;
    /**
     * The state fields are ints, so a key missing from the JSON leaves them at 0.
     */
    @SerializedName("isset_nick_name")
    private int nickNameSetState; // 昵称设置状态
    @SerializedName("isauth_mobile")
    private int bindMobileState; // 绑定手机状态
    @SerializedName("isauth_idcard")
    private int realNameAuthState; // 实名认证状态
    @SerializedName("real_name")
    private String realName; // 认证真实名称
    @SerializedName("identitycard")
    private String idNumber; // 认证身份证号码
    /**
     * Held as a String, so any arithmetic on the balance needs parsing by the caller.
     */
    @SerializedName("wallets")
    private String walletBalance; // 钱包余额
    /**
     * A list of Worship objects that Gson builds from the JSON array under the worship key.
     */
    private List<Worship> worship;
    /**
     * usetType is the name used by its getter and setter; the JSON key is m_type.
     */
    @SerializedName("m_type")
    private int usetType; // 用户类别
    @SerializedName("member_level")
    private int memberLevel; // 会员等级

    /**
     * Fills only the five identity and login fields; the rest keep Java defaults, null for strings
     * and the list and 0 for ints.
     */
    public UserInfo(String memberId, String userName, String avatarUrl, String mobile, String token) {
        this.memberId = memberId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.mobile = mobile;
        this.token = token;
    }

    /**
     * Assigns all seventeen fields in declaration order; the worship list is stored as passed, not
     * copied.
     */
    public UserInfo(String memberId, String userName, String nickName, int gender, String avatarUrl, int totalCoin,
            String mobile, String token, int nickNameSetState, int bindMobileState, int realNameAuthState,
            String realName, String idNumber, String walletBalance, List<Worship> worship, int usetType,
            int memberLevel) {
        this.memberId = memberId;
        this.userName = userName;
        this.nickName = nickName;
        this.gender = gender;
        this.avatarUrl = avatarUrl;
        this.totalCoin = totalCoin;
        this.mobile = mobile;
        this.token = token;
        this.nickNameSetState = nickNameSetState;
        this.bindMobileState = bindMobileState;
        this.realNameAuthState = realNameAuthState;
        this.realName = realName;
        this.idNumber = idNumber;
        this.walletBalance = walletBalance;
        this.worship = worship;
        this.usetType = usetType;
        this.memberLevel = memberLevel;
    }

    /**
     * The no-argument constructor lets Gson create an instance and then set fields from JSON, so
     * keys that are absent keep their defaults.
     */
    public UserInfo() {
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(int totalCoin) {
        this.totalCoin = totalCoin;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNickNameSetState() {
        return nickNameSetState;
    }

    public void setNickNameSetState(int nickNameSetState) {
        this.nickNameSetState = nickNameSetState;
    }

    public int getBindMobileState() {
        return bindMobileState;
    }

    public void setBindMobileState(int bindMobileState) {
        this.bindMobileState = bindMobileState;
    }

    public int getRealNameAuthState() {
        return realNameAuthState;
    }

    public void setRealNameAuthState(int realNameAuthState) {
        this.realNameAuthState = realNameAuthState;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<Worship> getWorship() {
        return worship;
    }

    /**
     * Stores the given reference; null is accepted and later returned by getWorship.
     */
    public void setWorship(List<Worship> worship) {
        this.worship = worship;
    }

    public int getUsetType() {
        return usetType;
    }

    public void setUsetType(int usetType) {
        this.usetType = usetType;
    }

    public int getMemberLevel() {
        return memberLevel;
    }

    public void setMemberLevel(int memberLevel) {
        this.memberLevel = memberLevel;
    }
}
