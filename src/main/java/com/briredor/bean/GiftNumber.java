/*
 * Carries one card number read by Gson from the JSON key card_no and passable between Android
 * components as a Parcelable.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GiftNumber implements Parcelable {
    @SerializedName("card_no")
    private String cardNumber;

    /**
     * The only constructor is private; it reads back the single string writeToParcel writes, and
     * CREATOR calls it.
     */
    private GiftNumber(Parcel in) {
        this.cardNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardNumber);
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public static final Parcelable.Creator<GiftNumber> CREATOR = new Parcelable.Creator<GiftNumber>() {
        @Override
        public GiftNumber createFromParcel(Parcel source) {
            return new GiftNumber(source);
        }

        @Override
        public GiftNumber[] newArray(int size) {
            return new GiftNumber[size];
        }
    };
}
