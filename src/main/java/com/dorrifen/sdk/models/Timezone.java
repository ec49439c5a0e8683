/*
 * Carries a time zone's name and UTC offset text, decoded by Gson and passed between components as
 * a Parcelable. The parcel holds only the two strings, name then offset, and the Parcel
 * constructor reads them back in that order.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Time zone of a brand or venue. The offset is the UTC offset as text, e.g. "+01:00", which
 * DateUtils applies to server dates.
 */
public class Timezone implements Parcelable {

    private String name;
    /**
     * Kept as the raw string; nothing here parses or checks it.
     */
    private String offset;

    public Timezone() {
    }

    public String getName() {
        return name;
    }

    public String getOffset() {
        return offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.offset);
    }

    protected Timezone(Parcel in) {
        this.name = in.readString();
        this.offset = in.readString();
    }

    public static final Parcelable.Creator<Timezone> CREATOR = new Parcelable.Creator<Timezone>() {
        @Override
        public Timezone createFromParcel(Parcel source) {
            return new Timezone(source);
        }

        @Override
        public Timezone[] newArray(int size) {
            return new Timezone[size];
        }
    };
}
