/*
 * Gson fills each condition from the server, the app then marks it with setFulFilled, and Parcel
 * carries that flag together with typeId, properties and venue ids in one fixed order.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A condition an order must meet for a discount. typeId is one-based: typeId - 1 is the ordinal of
 * the condition's Type. Whether it is fulfilled is worked out on the device against the cart.
 */
public class DiscountCondition implements Parcelable {

    @SerializedName("type_id")
    private int typeId;
    private ConditionProperties properties;
    @SerializedName("venue_ids")
    private int[] venueIds;
    /**
     * False until setFulFilled is called. writeToParcel keeps the flag, so a parceled condition
     * stays marked.
     */
    private boolean isFulFilled;

    public DiscountCondition() {
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public ConditionProperties getProperties() {
        return properties;
    }

    public void setProperties(ConditionProperties properties) {
        this.properties = properties;
    }

    /**
     * Venue ids of a venue condition outside the loyalty program; never null.
     */
    public int[] getVenueIds() {
        return venueIds != null ? venueIds : new int[0];
    }

    public boolean isFulFilled() {
        return isFulFilled;
    }

    public void setFulFilled(boolean fulFilled) {
        isFulFilled = fulFilled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.typeId);
        // writeParcelable also writes the value's class, and a null properties is written and read
        // back as null.
        dest.writeParcelable(this.properties, flags);
        // writeIntArray writes -1 for a null array, so createIntArray restores null, and
        // getVenueIds still turns that into an empty array.
        dest.writeIntArray(this.venueIds);
        dest.writeByte(this.isFulFilled ? (byte) 1 : (byte) 0);
    }

    protected DiscountCondition(Parcel in) {
        // Reads typeId, properties, venue ids and then the flag, the same order writeToParcel
        // uses.
        this.typeId = in.readInt();
        this.properties = in.readParcelable(ConditionProperties.class.getClassLoader());
        this.venueIds = in.createIntArray();
        this.isFulFilled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DiscountCondition> CREATOR = new Parcelable.Creator<DiscountCondition>() {
        @Override
        public DiscountCondition createFromParcel(Parcel source) {
            return new DiscountCondition(source);
        }

        @Override
        public DiscountCondition[] newArray(int size) {
            return new DiscountCondition[size];
        }
    };

    /**
     * Condition types in type id order (type id 1 is CERTAIN_AMOUNT); the order must not change.
     */
    public enum Type {
        /**
         * Ordinal 0, which typeId 1 maps to. Likewise, typeId 4 maps to ordinal 3, SPECIFIC_VENUE.
         */
        CERTAIN_AMOUNT,
        ORDER_COUNT,
        SPECIFIC_ORDER_TYPE,
        SPECIFIC_VENUE
    }
}
