/*
 * Gson fills the trade id and url from the reply; the Parcel methods write and read them as two
 * strings in the same order, so the record survives being stored in arguments.
 */
package com.briredor.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of TradeApi.publishSellOrder (/tradegoods/order): the new listing's trade id and its url.
 * Parcelable because SubmitAuditDialog keeps it in its arguments.
 */
public class SellAccountRecord implements Parcelable {

    @SerializedName("trade_id")
    private String tradeId;

    private String url;

    /**
     * The only constructor reads a Parcel and is private, so outside code gets instances from Gson
     * or from CREATOR, never through new.
     */
    private SellAccountRecord(Parcel in) {
        tradeId = in.readString();
        url = in.readString();
    }

    public String getTradeId() {
        return tradeId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeId);
        dest.writeString(url);
    }

    public static final Creator<SellAccountRecord> CREATOR = new Creator<SellAccountRecord>() {
        @Override
        public SellAccountRecord createFromParcel(Parcel in) {
            return new SellAccountRecord(in);
        }

        @Override
        public SellAccountRecord[] newArray(int size) {
            return new SellAccountRecord[size];
        }
    };
}
