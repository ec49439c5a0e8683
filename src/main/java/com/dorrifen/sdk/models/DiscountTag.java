/*
 * Gson fills a tag's id, name and visibility from the server. The Parcel methods write and read
 * the same three fields in one order, so tags can travel inside a parceled Discount through its
 * typed list.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A label offers are filtered by, such as "Breakfast"; tags are grouped in DiscountTagGroups.
 */
public class DiscountTag implements Parcelable {

    private int id;
    private String name;
    @SerializedName("is_visible")
    private boolean isVisible;

    public DiscountTag() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        // Visibility goes as one byte, 1 or 0. The constructor below treats any non-zero byte as
        // true.
        dest.writeByte(this.isVisible ? (byte) 1 : (byte) 0);
    }

    protected DiscountTag(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.isVisible = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DiscountTag> CREATOR = new Parcelable.Creator<DiscountTag>() {
        @Override
        public DiscountTag createFromParcel(Parcel source) {
            return new DiscountTag(source);
        }

        @Override
        public DiscountTag[] newArray(int size) {
            return new DiscountTag[size];
        }
    };
}
