/*
 * Gson fills the code, the symbol and the two rounding units, which stay 0 when the JSON leaves
 * them out. As a Parcelable it writes the two strings and then the two doubles, and the Parcel
 * constructor reads them back in the same order.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Currency of a brand or venue. The rounding units are the steps prices and tips are rounded to,
 * e.g. 0.05.
 */
public class Currency implements Parcelable {

    private String code;
    private String symbol;
    @SerializedName("rounding_unit")
    private double roundingUnit;
    /**
     * Kept apart from roundingUnit so the price step and the tip step can differ, for example 0.05
     * for prices and 1.0 for tips.
     */
    @SerializedName("rounding_unit_tip")
    private double roundingUnitTip;

    public Currency() {
    }

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getRoundingUnit() {
        return roundingUnit;
    }

    public double getRoundingUnitTip() {
        return roundingUnitTip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.symbol);
        // Doubles go on the parcel as 8-byte values, so the rounding units come back bit for bit.
        dest.writeDouble(this.roundingUnit);
        dest.writeDouble(this.roundingUnitTip);
    }

    protected Currency(Parcel in) {
        this.code = in.readString();
        this.symbol = in.readString();
        this.roundingUnit = in.readDouble();
        this.roundingUnitTip = in.readDouble();
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}
