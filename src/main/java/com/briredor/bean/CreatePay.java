/*
 * Holds a payment creation reply, made up of the signature and the "order_no" order number, and
 * can be carried in a Parcel between Android components.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreatePay implements Parcelable {

    private String signature;
    @SerializedName("order_no")
    private String orderNumber;

    /**
     * Reads signature before orderNumber, the same order writeToParcel writes them in; swapping
     * either side alone would swap the two values.
     */
    private CreatePay(Parcel in) {
        signature = in.readString();
        orderNumber = in.readString();
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signature);
        dest.writeString(orderNumber);
    }

    /**
     * Android finds this field by name to rebuild a CreatePay from a Parcel, and uses newArray for
     * typed arrays.
     */
    public static final Creator<CreatePay> CREATOR = new Creator<CreatePay>() {
        @Override
        public CreatePay createFromParcel(Parcel in) {
            return new CreatePay(in);
        }

        @Override
        public CreatePay[] newArray(int size) {
            return new CreatePay[size];
        }
    };
}
