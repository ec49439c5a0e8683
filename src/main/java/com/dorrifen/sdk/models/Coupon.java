/*
 * Adds two coupon limits to the Discount fields; Gson fills them from "is_registered_only" and
 * "max_redemption_count", and the Parcelable code appends them after the parent's fields.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon; it may be limited to registered customers and to a number of redemptions.
 */
public class Coupon extends Discount {

    @SerializedName("is_registered_only")
    private boolean isRegisteredOnly;
    @SerializedName("max_redemption_count")
    private int maxRedemptionCount;

    public Coupon() {
    }

    public boolean isRegisteredOnly() {
        return isRegisteredOnly;
    }

    public int getMaxRedemptionCount() {
        return maxRedemptionCount;
    }

    public void setMaxRedemptionCount(int maxRedemptionCount) {
        this.maxRedemptionCount = maxRedemptionCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, so the Parcel constructor must call super(in) before it reads
        // these two fields, in this same order.
        super.writeToParcel(dest, flags);
        // The flag goes on the parcel as one byte, 1 for true and 0 for false; the reader treats
        // any non-zero byte as true.
        dest.writeByte(this.isRegisteredOnly ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxRedemptionCount);
    }

    protected Coupon(Parcel in) {
        super(in);
        this.isRegisteredOnly = in.readByte() != 0;
        this.maxRedemptionCount = in.readInt();
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
