/*
 * Adds an expiry date and a remaining redemption count to a Discount, decoded from JSON and passed
 * between components as a Parcelable. The parcel holds the Discount fields first and then these
 * two, so the Parcel constructor must call super(in) before reading them.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A promotion. The expire date, when set, ends it earlier than the date-to; the redemption
 * availability is the number of redemptions left, null meaning unlimited.
 */
public class Promotion extends Discount {

    @SerializedName("expire_date")
    private Date expireDate;
    @SerializedName("redemption_availability")
    private Integer redemptionAvailability;

    public Promotion() {
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public Integer getRedemptionAvailability() {
        return redemptionAvailability;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null date is written as -1 and read back as null.
        dest.writeLong(this.expireDate != null ? this.expireDate.getTime() : -1);
        // writeValue keeps the Integer boxed, so null, meaning unlimited, survives the round trip
        // instead of turning into 0.
        dest.writeValue(this.redemptionAvailability);
    }

    protected Promotion(Parcel in) {
        super(in);
        long tmpExpireDate = in.readLong();
        this.expireDate = tmpExpireDate == -1 ? null : new Date(tmpExpireDate);
        this.redemptionAvailability = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
