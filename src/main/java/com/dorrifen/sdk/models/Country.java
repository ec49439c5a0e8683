/*
 * Gson fills a country with its name, code, calling code and nested currency settings. As a
 * Parcelable it writes the four plain fields and then the settings as a nested parcelable, and the
 * Parcel constructor reads them back in that exact order.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Country implements Parcelable {

    private int id;
    private String name;
    private String code;
    @SerializedName("calling_code")
    private String callingCode;
    @SerializedName("currency_settings")
    private CurrencySettings currencySettings;

    public Country() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getCallingCode() {
        return callingCode;
    }

    public CurrencySettings getCurrencySettings() {
        return currencySettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.callingCode);
        // A null currencySettings is written as a null marker and read back as null.
        dest.writeParcelable(this.currencySettings, flags);
    }

    protected Country(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.callingCode = in.readString();
        // The CurrencySettings class loader lets Android find that class's CREATOR when it
        // rebuilds the nested object.
        this.currencySettings = in.readParcelable(CurrencySettings.class.getClassLoader());
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
