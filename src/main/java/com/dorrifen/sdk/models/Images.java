/*
 * Gson or a caller fills the three URLs, and the Parcel methods carry them in a fixed order:
 * small, medium, original.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Image URLs in the sizes the server renders. Missing sizes stay "" rather than null, so callers
 * can test them for emptiness directly.
 */
public class Images implements Parcelable {

    @SerializedName("thumbnail_small")
    private String thumbnailSmall = "";
    @SerializedName("thumbnail_medium")
    private String thumbnailMedium = "";
    private String original = "";

    public Images() {
    }

    /**
     * Takes the values as given, so passing null skips the empty-string defaults.
     */
    public Images(String thumbnailSmall, String thumbnailMedium, String original) {
        this.thumbnailSmall = thumbnailSmall;
        this.thumbnailMedium = thumbnailMedium;
        this.original = original;
    }

    public String getThumbnailSmall() {
        return thumbnailSmall;
    }

    public String getThumbnailMedium() {
        return thumbnailMedium;
    }

    public String getOriginal() {
        return original;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in field order, and the Parcel constructor must read them back in
        // exactly that order.
        dest.writeString(this.thumbnailSmall);
        dest.writeString(this.thumbnailMedium);
        dest.writeString(this.original);
    }

    /**
     * Each field takes whatever was written, so a null written by writeString reads back as null
     * rather than as the default empty string.
     */
    protected Images(Parcel in) {
        this.thumbnailSmall = in.readString();
        this.thumbnailMedium = in.readString();
        this.original = in.readString();
    }

    public static final Parcelable.Creator<Images> CREATOR = new Parcelable.Creator<Images>() {
        @Override
        public Images createFromParcel(Parcel source) {
            return new Images(source);
        }

        @Override
        public Images[] newArray(int size) {
            return new Images[size];
        }
    };
}
