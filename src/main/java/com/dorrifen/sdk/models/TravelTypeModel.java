/*
 * Pairs a travel mode with an optional travel time and passes them between components as a
 * Parcelable. Both fields are final, so a changed estimate needs a new instance. The parcel stores
 * the mode as its ordinal, with -1 for null, followed by the estimate as a boxed value.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the customer travels to the venue and the estimated travel time in minutes; null while no
 * estimate is known.
 */
public class TravelTypeModel implements Parcelable {

    private final TravelType travelType;
    private final Double eta;

    public TravelTypeModel(TravelType travelType, Double eta) {
        this.travelType = travelType;
        this.eta = eta;
    }

    public TravelType getTravelType() {
        return travelType;
    }

    public Double getEta() {
        return eta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.travelType == null ? -1 : this.travelType.ordinal());
        // writeValue keeps the Double boxed, so a null estimate reads back as null rather than
        // 0.0.
        dest.writeValue(this.eta);
    }

    protected TravelTypeModel(Parcel in) {
        int tmpTravelType = in.readInt();
        // The ordinal indexes TravelType.values(), so reordering WALKING, CYCLING and DRIVING
        // would change what existing parcels decode to.
        this.travelType = tmpTravelType == -1 ? null : TravelType.values()[tmpTravelType];
        this.eta = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<TravelTypeModel> CREATOR = new Parcelable.Creator<TravelTypeModel>() {
        @Override
        public TravelTypeModel createFromParcel(Parcel source) {
            return new TravelTypeModel(source);
        }

        @Override
        public TravelTypeModel[] newArray(int size) {
            return new TravelTypeModel[size];
        }
    };

    public enum TravelType {
        WALKING,
        CYCLING,
        DRIVING
    }
}
