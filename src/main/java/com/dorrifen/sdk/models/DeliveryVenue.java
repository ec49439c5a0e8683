/*
 * Describes a venue's delivery offer as filled by Gson: the venue, whether delivery is now or
 * later, timing figures, fee and minimum order amount. The object moves between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor handle the fields in one shared order.
 * Booleans become a single byte, and dates become epoch milliseconds, with -1 meaning null.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DeliveryVenue implements Parcelable {

    private Venue venue;
    @SerializedName("deliver_now")
    private boolean deliverNow;
    @SerializedName("relative_time")
    private int relativeTime;
    @SerializedName("absolute_time")
    private Date absoluteTime;
    @SerializedName("delivery_fee")
    private float deliveryFee;
    @SerializedName("minimal_order_amount")
    private long minimalOrderAmount;
    /**
     * Gson fills this from deliver_later. It pairs with deliverNow in isDeliverNowOrWillDeliver.
     */
    @SerializedName("deliver_later")
    private boolean isDeliverLater;
    @SerializedName("pickup_time")
    private Date pickupTime;
    @SerializedName("delivery_time")
    private int deliveryTime;
    @SerializedName("duration_in_traffic")
    private int durationInTraffic;
    /**
     * Without an annotation, the JSON key is the field name deliveryPromise under Gson's default
     * naming.
     */
    private DeliveryPromise deliveryPromise;

    public boolean isDeliverLater() {
        return isDeliverLater;
    }

    public void setDeliverLater(boolean deliverLater) {
        isDeliverLater = deliverLater;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    public boolean isDeliverNow() {
        return deliverNow;
    }

    public boolean isDeliverNowOrWillDeliver() {
        // True when delivery is offered either immediately or for later. For example, deliverNow
        // false with deliver_later true gives true; only both false gives false.
        return deliverNow || isDeliverLater;
    }

    public void setDeliverNow(boolean deliverNow) {
        this.deliverNow = deliverNow;
    }

    public int getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(int relativeTime) {
        this.relativeTime = relativeTime;
    }

    public Date getAbsoluteTime() {
        return absoluteTime;
    }

    /**
     * pickupTime has a getter but no setter, so only Gson or the Parcel constructor sets it.
     */
    public Date getPickupTime() {
        return pickupTime;
    }

    public void setAbsoluteTime(Date absoluteTime) {
        this.absoluteTime = absoluteTime;
    }

    public float getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(float deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public long getMinimalOrderAmount() {
        return minimalOrderAmount;
    }

    public void setMinimalOrderAmount(long minimalOrderAmount) {
        this.minimalOrderAmount = minimalOrderAmount;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getDurationInTraffic() {
        return durationInTraffic;
    }

    public void setDurationInTraffic(int durationInTraffic) {
        this.durationInTraffic = durationInTraffic;
    }

    public DeliveryPromise getDeliveryPromise() {
        return deliveryPromise;
    }

    public void setDeliveryPromise(DeliveryPromise deliveryPromise) {
        this.deliveryPromise = deliveryPromise;
    }

    public DeliveryVenue() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.venue, flags);
        // The boolean is stored as byte 1 for true and 0 for false. The constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.deliverNow ? (byte) 1 : (byte) 0);
        dest.writeInt(this.relativeTime);
        // The Date is stored as its epoch milliseconds, with -1 standing for null, so a missing
        // absolute_time comes back as null after the round trip.
        dest.writeLong(this.absoluteTime != null ? this.absoluteTime.getTime() : -1);
        dest.writeFloat(this.deliveryFee);
        dest.writeLong(this.minimalOrderAmount);
        dest.writeByte(this.isDeliverLater ? (byte) 1 : (byte) 0);
        dest.writeLong(this.pickupTime != null ? this.pickupTime.getTime() : -1);
        dest.writeInt(this.deliveryTime);
        dest.writeInt(this.durationInTraffic);
        // Nested Parcelables may be null here, and readParcelable restores them as null.
        dest.writeParcelable(this.deliveryPromise, flags);
    }

    /**
     * Mirrors writeToParcel field for field. Each date's long is read first and turned back into a
     * Date unless it is -1.
     */
    protected DeliveryVenue(Parcel in) {
        this.venue = in.readParcelable(Venue.class.getClassLoader());
        this.deliverNow = in.readByte() != 0;
        this.relativeTime = in.readInt();
        long tmpAbsoluteTime = in.readLong();
        this.absoluteTime = tmpAbsoluteTime == -1 ? null : new Date(tmpAbsoluteTime);
        this.deliveryFee = in.readFloat();
        this.minimalOrderAmount = in.readLong();
        this.isDeliverLater = in.readByte() != 0;
        long tmpPickupTime = in.readLong();
        this.pickupTime = tmpPickupTime == -1 ? null : new Date(tmpPickupTime);
        this.deliveryTime = in.readInt();
        this.durationInTraffic = in.readInt();
        this.deliveryPromise = in.readParcelable(DeliveryPromise.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR to recreate DeliveryVenue objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<DeliveryVenue> CREATOR = new Parcelable.Creator<DeliveryVenue>() {
        @Override
        public DeliveryVenue createFromParcel(Parcel source) {
            return new DeliveryVenue(source);
        }

        @Override
        public DeliveryVenue[] newArray(int size) {
            return new DeliveryVenue[size];
        }
    };
}
