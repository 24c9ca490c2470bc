/*
 * A gift pack parsed from JSON by Gson, with equality based on its contents. equals and hashCode
 * use the same eight fields, so two Gift objects with equal values match in sets and maps; a field
 * added to one of them must be added to the other as well.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 礼包
 */

public class Gift {
    @SerializedName("gift_id")
    private String giftId;
    private String title;
    @SerializedName("gift_content")
    private String giftContent;
    @SerializedName("gift_instructions")
    private String giftInstructions;
    @SerializedName("card_no_total")
    private int cardTotal;
    /**
     * Read from card_no_use; no check ties it to cardTotal.
     */
    @SerializedName("card_no_use")
    private int cardRemain;
    @SerializedName("card_no")
    private String cardNumber;
    /**
     * Read from is_get and kept as a raw int.
     */
    @SerializedName("is_get")
    private int getGiftState;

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

    /**
     * Returns true for the same instance, false for null or any other runtime class including
     * subclasses, and otherwise compares the three ints first and then each string with
     * Objects.equals, which treats two nulls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Gift gift = (Gift) obj;
        return cardTotal == gift.cardTotal &&
                cardRemain == gift.cardRemain &&
                getGiftState == gift.getGiftState &&
                Objects.equals(giftId, gift.giftId) &&
                Objects.equals(title, gift.title) &&
                Objects.equals(giftContent, gift.giftContent) &&
                Objects.equals(giftInstructions, gift.giftInstructions) &&
                Objects.equals(cardNumber, gift.cardNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal gifts get equal hashes; changing a
        // field after the gift is put in a HashSet changes its hash and the set can no longer find
        // it.
        return Objects.hash(giftId, title, giftContent, giftInstructions, cardTotal, cardRemain, cardNumber, getGiftState);
    }
}
