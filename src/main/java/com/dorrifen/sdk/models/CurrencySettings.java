/*
 * Gson fills a country's formatting settings, and the object is parcelled inside Country.
 * writeToParcel and the Parcel constructor must keep the same order: symbol position, decimal
 * separator, thousands separator, then the space flag.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * How a country writes amounts: the symbol position is "left" or "right", and the separators are
 * single characters held as strings.
 */
public class CurrencySettings implements Parcelable {

    /**
     * A plain string rather than an enum, so any value the server sends is kept as it is,
     * including values other than "left" or "right".
     */
    @SerializedName("symbol_position")
    private String symbolPosition;
    @SerializedName("decimal_separator")
    private String decimalSeparator;
    @SerializedName("thousands_separator")
    private String thousandsSeparator;
    /**
     * Stays false when "currency_space" is missing from the JSON, since a primitive boolean cannot
     * be null.
     */
    @SerializedName("currency_space")
    private boolean currencySpace;

    public CurrencySettings() {
    }

    public String getSymbolPosition() {
        return symbolPosition;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public String getThousandsSeparator() {
        return thousandsSeparator;
    }

    public boolean isCurrencySpace() {
        return currencySpace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbolPosition);
        dest.writeString(this.decimalSeparator);
        dest.writeString(this.thousandsSeparator);
        // The flag travels as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.currencySpace ? (byte) 1 : (byte) 0);
    }

    protected CurrencySettings(Parcel in) {
        this.symbolPosition = in.readString();
        this.decimalSeparator = in.readString();
        this.thousandsSeparator = in.readString();
        this.currencySpace = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CurrencySettings> CREATOR = new Parcelable.Creator<CurrencySettings>() {
        @Override
        public CurrencySettings createFromParcel(Parcel source) {
            return new CurrencySettings(source);
        }

        @Override
        public CurrencySettings[] newArray(int size) {
            return new CurrencySettings[size];
        }
    };
}
