/*
 * A gift pack joined to the game it belongs to: it extends GameInfo, so Gson fills the game fields
 * and these gift fields from one JSON object, using the same gift keys as Gift. Its constructor
 * copies an existing game through GameInfo's copy constructor and leaves every gift field null or
 * 0 until set.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

public class MyGift extends GameInfo {
    @SerializedName("gift_id")
    private String giftId;
    private String title;
    @SerializedName("gift_content")
    private String giftContent;
    @SerializedName("gift_instructions")
    private String giftInstructions;
    @SerializedName("card_no_total")
    private int cardTotal;
    @SerializedName("card_no_use")
    private int cardRemain;
    @SerializedName("card_no")
    private String cardNumber;
    /**
     * No equals is defined in this class or GameInfo, so two MyGift objects compare by identity,
     * unlike Gift.
     */
    @SerializedName("is_get")
    private int getGiftState;

    /**
     * Shares the source game's list objects, because the GameInfo copy constructor assigns them by
     * reference.
     */
    protected MyGift(GameInfo in) {
        super(in);
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGiftContent() {
        return giftContent;
    }

    public void setGiftContent(String giftContent) {
        this.giftContent = giftContent;
    }

    public String getGiftInstructions() {
        return giftInstructions;
    }

    public void setGiftInstructions(String giftInstructions) {
        this.giftInstructions = giftInstructions;
    }

    public int getCardTotal() {
        return cardTotal;
    }

    public void setCardTotal(int cardTotal) {
        this.cardTotal = cardTotal;
    }

    public int getCardRemain() {
        return cardRemain;
    }

    public void setCardRemain(int cardRemain) {
        this.cardRemain = cardRemain;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getGetGiftState() {
        return getGiftState;
    }

    public void setGetGiftState(int getGiftState) {
        this.getGiftState = getGiftState;
    }
}
