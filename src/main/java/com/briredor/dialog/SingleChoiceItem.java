/*
 * Holds a label and value pair that can be sent through a Parcel and compared by content, so equal
 * items match in collections.
 */
package com.briredor.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 列表单选列表项
 */
public class SingleChoiceItem implements Parcelable {

    private String label;
    private String value;

    public SingleChoiceItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, label then value; changing one
     * order without the other swaps the fields.
     */
    private SingleChoiceItem(Parcel parcel) {
        label = parcel.readString();
        value = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(label);
        parcel.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SingleChoiceItem item = (SingleChoiceItem) o;
        // Objects.equals handles null labels or values, and hashCode uses the same two fields so
        // it stays consistent with equals.
        return Objects.equals(label, item.label) && Objects.equals(value, item.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, value);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild single items and arrays when
     * unparcelling.
     */
    public static final Creator<SingleChoiceItem> CREATOR = new Creator<SingleChoiceItem>() {
        @Override
        public SingleChoiceItem createFromParcel(Parcel parcel) {
            return new SingleChoiceItem(parcel);
        }

        @Override
        public SingleChoiceItem[] newArray(int i) {
            return new SingleChoiceItem[i];
        }
    };

}
