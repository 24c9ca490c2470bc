/*
 * A game category read by Gson and made Parcelable. The placeholder flag marks entries built in
 * code through the public constructor. equals and hashCode cover id, name and placeholder
 * together, so instances with the same three values compare equal in lists and in hash-based
 * collections.
 */
package com.briredor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 游戏分类
 */

public class Category implements Parcelable {

    @SerializedName("type_id")
    private String id;
    @SerializedName("typename")
    private String name;
    /**
     * No annotation maps this field, and a JSON reply is not expected to include it, so entries
     * parsed by Gson keep false.
     */
    private boolean placeholder;

    /**
     * Leaves id and name null. For example, two results of new Category(true) are equal and share
     * a hash code.
     */
    public Category(boolean placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Category(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // writeToParcel stores the flag as 1 or 0; any nonzero byte reads back as true.
        this.placeholder = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeByte((byte) (this.placeholder ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * Comparing with getClass() means an instance of a subclass never equals a plain Category.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Category that = (Category) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                placeholder == that.placeholder;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal categories give equal
        // hashes.
        return Objects.hash(id, name, placeholder);
    }
}
