/*
 * Gson fills the two point counts of a calculated order. The Parcel methods carry them as two
 * ints, spent first and then accrued.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Loyalty points of a calculated order: points the order spends and points it earns.
 */
public class LoyaltyInfo implements Parcelable {

    /**
     * Both counts stay 0 when the response leaves them out.
     */
    @SerializedName("points_spent")
    private int pointsSpent;
    @SerializedName("points_accrued")
    private int pointsAccrued;

    public LoyaltyInfo() {
    }

    public int getPointsSpent() {
        return pointsSpent;
    }

    public int getPointsAccrued() {
        return pointsAccrued;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pointsSpent);
        dest.writeInt(this.pointsAccrued);
    }

    /**
     * Reads spent before accrued, matching writeToParcel. Both are plain ints, so a swapped read
     * would exchange the totals without any error.
     */
    protected LoyaltyInfo(Parcel in) {
        this.pointsSpent = in.readInt();
        this.pointsAccrued = in.readInt();
    }

    public static final Parcelable.Creator<LoyaltyInfo> CREATOR = new Parcelable.Creator<LoyaltyInfo>() {
        @Override
        public LoyaltyInfo createFromParcel(Parcel source) {
            return new LoyaltyInfo(source);
        }

        @Override
        public LoyaltyInfo[] newArray(int size) {
            return new LoyaltyInfo[size];
        }
    };
}
