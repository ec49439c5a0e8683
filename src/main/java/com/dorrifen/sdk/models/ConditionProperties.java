/*
 * Gson fills whichever condition values the server sends and leaves the rest at 0 or null; the
 * object also travels inside discounts as a Parcelable. writeToParcel and the Parcel constructor
 * must list the fields in the same order: amount, order count, operator, venue ids, then the order
 * types as a count followed by one name per entry.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Values of a discount condition; which ones are set depends on the condition type: a minimum
 * amount (hundredths), an order count with its compare operator ("<", ">", "<=", ">=", "=", "<>"),
 * venue ids or order types.
 */
public class ConditionProperties implements Parcelable {

    private int amount;
    @SerializedName("order_count")
    private long orderCount;
    @SerializedName("compare_operator")
    private String compareOperator;
    @SerializedName("venue_ids")
    private int[] venueIds;
    @SerializedName("order_types")
    private OrderType.Type[] orderTypes;

    public ConditionProperties() {
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getOrderCount() {
        return orderCount;
    }

    public String getCompareOperator() {
        return compareOperator;
    }

    /**
     * Never null, so callers can stream it directly.
     */
    public int[] getVenueIds() {
        return venueIds != null ? venueIds : new int[0];
    }

    public OrderType.Type[] getOrderTypes() {
        return orderTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeLong(this.orderCount);
        dest.writeString(this.compareOperator);
        // writeIntArray records a null array and createIntArray gives it back as null, so a
        // missing venue list survives the round trip and getVenueIds still returns an empty array.
        dest.writeIntArray(this.venueIds);
        if (this.orderTypes == null) {
            // -1 marks a null array, which keeps it distinct from 0, an empty one.
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.orderTypes.length);
            for (OrderType.Type orderType : this.orderTypes) {
                // Written by name rather than ordinal, so reordering the OrderType.Type constants
                // does not change what is read back; a null entry is kept as a null string.
                dest.writeString(orderType != null ? orderType.name() : null);
            }
        }
    }

    protected ConditionProperties(Parcel in) {
        this.amount = in.readInt();
        this.orderCount = in.readLong();
        this.compareOperator = in.readString();
        this.venueIds = in.createIntArray();
        int orderTypesCount = in.readInt();
        if (orderTypesCount >= 0) {
            this.orderTypes = new OrderType.Type[orderTypesCount];
            for (int i = 0; i < orderTypesCount; i++) {
                String name = in.readString();
                // valueOf throws IllegalArgumentException for a name with no matching constant, so
                // the reader and writer must share the same OrderType.Type.
                this.orderTypes[i] = name != null ? OrderType.Type.valueOf(name) : null;
            }
        }
    }

    public static final Parcelable.Creator<ConditionProperties> CREATOR = new Parcelable.Creator<ConditionProperties>() {
        @Override
        public ConditionProperties createFromParcel(Parcel source) {
            return new ConditionProperties(source);
        }

        @Override
        public ConditionProperties[] newArray(int size) {
            return new ConditionProperties[size];
        }
    };
}
