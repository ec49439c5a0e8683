/*
 * Gson maps the profile response onto four strings, and any of them may be null. The Parcel
 * methods pass them between components in a fixed order: id, email, first name, last name.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The customer's profile as returned by the Facebook Graph "me" request.
 */
public class FBResponse implements Parcelable {

    private String id;
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;

    public FBResponse() {
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
    }

    /**
     * Reads in writeToParcel's order. All four fields are strings, so swapping two reads would
     * raise no error and would exchange their values.
     */
    protected FBResponse(Parcel in) {
        this.id = in.readString();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
    }

    public static final Parcelable.Creator<FBResponse> CREATOR = new Parcelable.Creator<FBResponse>() {
        @Override
        public FBResponse createFromParcel(Parcel source) {
            return new FBResponse(source);
        }

        @Override
        public FBResponse[] newArray(int size) {
            return new FBResponse[size];
        }
    };
}
