/*
 * Gson fills a saved address from the server, and as a Parcelable the address can be passed
 * between Android components. writeToParcel writes the id, the four strings and the two
 * coordinates in that order. The Parcel constructor must read them in exactly that order, because
 * a parcel holds values without names.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A delivery address of the customer: the geocoded address with its coordinates, plus what the
 * customer adds for the courier (apartment number, notes) and the place name they gave it.
 */
public class DeliveryAddress implements Parcelable {

    private long id;
    @SerializedName("formatted_address")
    private String formattedAddress;
    private String place;
    @SerializedName("apartment_number")
    private String apartmentNumber;
    private String notes;
    /**
     * Coordinates are primitives, so a missing latitude or longitude reads as 0.0 rather than
     * null; the code cannot tell an absent point from one at 0, 0.
     */
    private double latitude;
    private double longitude;

    public DeliveryAddress() {
    }

    public long getId() {
        return id;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getPlace() {
        return place;
    }

    public String getApartmentNumber() {
        return apartmentNumber;
    }

    public String getNotes() {
        return notes;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // writeString accepts null, so any of the four text fields may be absent and comes back as
        // null.
        dest.writeString(this.formattedAddress);
        dest.writeString(this.place);
        dest.writeString(this.apartmentNumber);
        dest.writeString(this.notes);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected DeliveryAddress(Parcel in) {
        this.id = in.readLong();
        this.formattedAddress = in.readString();
        this.place = in.readString();
        this.apartmentNumber = in.readString();
        this.notes = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<DeliveryAddress> CREATOR = new Parcelable.Creator<DeliveryAddress>() {
        @Override
        public DeliveryAddress createFromParcel(Parcel source) {
            return new DeliveryAddress(source);
        }

        @Override
        public DeliveryAddress[] newArray(int size) {
            return new DeliveryAddress[size];
        }
    };
}
