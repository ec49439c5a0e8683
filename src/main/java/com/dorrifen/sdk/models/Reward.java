/*
 * Extends Discount with the points it costs, parcelled after the Discount fields. writeToParcel
 * calls the parent first and the Parcel constructor calls super(in) first, so both sides keep the
 * same order.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A reward bought with loyalty points.
 */
public class Reward extends Discount {

    @SerializedName("point_cost")
    private int pointCost;

    public Reward() {
    }

    public int getPointCost() {
        return pointCost;
    }

    /**
     * The only setter, so the point cost can be changed after decoding.
     */
    public void setPointCost(int pointCost) {
        this.pointCost = pointCost;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pointCost);
    }

    protected Reward(Parcel in) {
        super(in);
        this.pointCost = in.readInt();
    }

    public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel source) {
            return new Reward(source);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };
}
