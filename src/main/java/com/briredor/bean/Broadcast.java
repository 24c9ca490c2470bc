/*
 * Adds the poster's identity, medal flags, member level and worship list on top of the game data,
 * all read by Gson from the broadcast JSON. The copy constructor hands the source to the GameInfo
 * constructor first, then copies each of its own fields.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Broadcast extends GameInfo {

    /**
     * This field has no SerializedName, so Gson matches the JSON key "id" by field name. The same
     * holds for worship, whose key is "worship".
     */
    private String id;
    @SerializedName("member_id")
    private String memberId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("headpic")
    private String avatarUrl;
    @SerializedName("appreciation_medal")
    private int appreciationMedal;  //赏金猎人（赏金榜排名第一会有这个标识）
    @SerializedName("game_medal")
    private int gameMedal;         //爆分王（游戏排行榜排名第一会有这个标识）
    @SerializedName("sign_medal")
    private int signMedal;         //签到之王（签到排行榜排名第一会有这个标识）
    @SerializedName("give_medal")
    private int giveMedal;         //豪气之王（分享排行榜排名会有这个标识）
    @SerializedName("member_level")
    private int memberLevel;      //会员等级
    /**
     * Stays null when the JSON has no "worship" array, because Gson leaves a field untouched when
     * it finds no value for it.
     */
    private List<Worship> worship;

    /**
     * The copy is shallow: both objects share the same worship list, so adding to or clearing it
     * through one object shows through the other.
     */
    protected Broadcast(Broadcast broadcast) {
        // Java requires super to run first; it copies whatever state GameInfo holds from the same
        // source object before the fields below are assigned.
        super(broadcast);
        this.id = broadcast.id;
        this.memberId = broadcast.memberId;
        this.userName = broadcast.userName;
        this.avatarUrl = broadcast.avatarUrl;
        this.appreciationMedal = broadcast.appreciationMedal;
        this.gameMedal = broadcast.gameMedal;
        this.signMedal = broadcast.signMedal;
        this.giveMedal = broadcast.giveMedal;
        this.memberLevel = broadcast.memberLevel;
        this.worship = broadcast.worship;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getAppreciationMedal() {
        return appreciationMedal;
    }

    public void setAppreciationMedal(int appreciationMedal) {
        this.appreciationMedal = appreciationMedal;
    }

    public int getGameMedal() {
        return gameMedal;
    }

    public void setGameMedal(int gameMedal) {
        this.gameMedal = gameMedal;
    }

    public int getSignMedal() {
        return signMedal;
    }

    public void setSignMedal(int signMedal) {
        this.signMedal = signMedal;
    }

    public int getGiveMedal() {
        return giveMedal;
    }

    public void setGiveMedal(int giveMedal) {
        this.giveMedal = giveMedal;
    }

    public int getMemberLevel() {
        return memberLevel;
    }

    public void setMemberLevel(int memberLevel) {
        this.memberLevel = memberLevel;
    }

    public List<Worship> getWorship() {
        return worship;
    }

    public void setWorship(List<Worship> worship) {
        this.worship = worship;
    }
}
