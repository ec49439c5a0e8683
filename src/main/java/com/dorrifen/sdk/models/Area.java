/*
 * Parcelable and Gson model of a venue area. Lookups walk the lists in order: tables by id or by
 * number, and order types by type (active only) or by id (in any state). getOrderTypes never
 * returns null, and every order-type lookup relies on that. Parceling writes the fields in a fixed
 * order that the Parcel constructor reads back in the same order, with the area type stored as its
 * enum position.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a venue with its own order types: the dining room with its tables (singular points),
 * a counter, a takeout or curbside spot, delivery or foodspot. Areas other than full service have
 * one singular point of their own.
 */
public class Area implements Parcelable {

    private long id;
    private String name;
    /**
     * Gson maps "type_id" onto Type; an unknown number leaves it null.
     */
    @SerializedName("type_id")
    private Type areaType;
    @SerializedName("singular_point_id")
    private int singularPointId;
    @SerializedName("singular_points")
    private List<SingularPoint> singularPoints;
    private Properties properties;
    @SerializedName("order_types")
    private List<OrderType> orderTypes;

    /**
     * No-argument constructor for Gson, which then fills the fields directly.
     */
    public Area() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Type getAreaType() {
        return areaType;
    }

    public int getSingularPointId() {
        return singularPointId;
    }

    public Properties getProperties() {
        return properties;
    }

    public List<OrderType> getOrderTypes() {
        // A missing list yields a new empty list on each call, so adding to it changes nothing
        // stored.
        return orderTypes != null ? orderTypes : new ArrayList<>();
    }

    /**
     * The table (singular point) with this id, or null when the area has none.
     */
    public SingularPoint getTableBySingularPointId(long singularPointId) {
        if (singularPoints == null) {
            return null;
        }
        for (SingularPoint singularPoint : singularPoints) {
            // Returns the first table with this id; the int id is widened to long for the
            // comparison.
            if (singularPoint.getId() == singularPointId) {
                return singularPoint;
            }
        }
        return null;
    }

    /**
     * Id of the table whose number matches, ignoring case and surrounding spaces; 0 when none does.
     */
    public int getSingularPointByNumber(String number) {
        if (singularPoints == null || number == null) {
            return 0;
        }
        for (SingularPoint singularPoint : singularPoints) {
            // E.g. the number " 12a" matches a table numbered "12A "; tables without a number
            // never match.
            if (singularPoint.getNumber() != null && singularPoint.getNumber().trim().equalsIgnoreCase(number.trim())) {
                return singularPoint.getId();
            }
        }
        return 0;
    }

    /**
     * True when the area offers this order type and it is active.
     */
    public boolean contains(OrderType.Type type) {
        return getOrderTypeByType(type) != null;
    }

    /**
     * The active order type of this type, or null.
     */
    public OrderType getOrderTypeByType(OrderType.Type type) {
        for (OrderType orderType : getOrderTypes()) {
            // Disabled order types are skipped, so an area listing only a disabled delivery
            // reports no delivery.
            if (orderType.getType() == type && !orderType.isDisabled()) {
                return orderType;
            }
        }
        return null;
    }

    boolean hasOrderTypeId(int orderTypeId) {
        for (OrderType orderType : getOrderTypes()) {
            // Unlike the lookups above, this counts disabled order types too.
            if (orderType.getId() == orderTypeId) {
                return true;
            }
        }
        return false;
    }

    boolean hasActiveOrderTypes() {
        for (OrderType orderType : getOrderTypes()) {
            // False for an area with no order types or with only disabled ones.
            if (!orderType.isDisabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // -1 stands for a null type; any other value is the enum position, which the reader maps
        // back through Type.values(). Reordering the constants therefore changes what a parcel
        // decodes to.
        dest.writeInt(this.areaType == null ? -1 : this.areaType.ordinal());
        dest.writeInt(this.singularPointId);
        // writeTypedList writes a marker for a null list, and createTypedArrayList reads it back
        // as null, so a missing table list survives the round trip.
        dest.writeTypedList(this.singularPoints);
        // Properties have their own Parcelable creator and may be null.
        dest.writeParcelable(this.properties, flags);
        dest.writeTypedList(this.orderTypes);
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a change to one side must be made on the
     * other as well.
     */
    protected Area(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        int tmpAreaType = in.readInt();
        this.areaType = tmpAreaType == -1 ? null : Type.values()[tmpAreaType];
        this.singularPointId = in.readInt();
        this.singularPoints = in.createTypedArrayList(SingularPoint.CREATOR);
        this.properties = in.readParcelable(Properties.class.getClassLoader());
        this.orderTypes = in.createTypedArrayList(OrderType.CREATOR);
    }

    /**
     * CREATOR is the field Android looks up to rebuild an area, including areas inside parcelled
     * lists.
     */
    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            return new Area(source);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };

    /**
     * Gson maps the numeric "type_id" values onto these constants.
     */
    public enum Type {
        /**
         * The order of the constants also fixes the parcel encoding, since parcels store
         * positions, not the JSON numbers.
         */
        @SerializedName("1")
        FULL_SERVICE,
        @SerializedName("2")
        QUICK_SERVICE,
        @SerializedName("3")
        TAKEOUT,
        @SerializedName("4")
        DELIVERY,
        @SerializedName("5")
        CURBSIDE,
        @SerializedName("6")
        FOODSPOT
    }

    /**
     * A place in the area an order is brought to, such as a table, with the number shown to the
     * customer.
     */
    public static class SingularPoint implements Parcelable {
        /**
         * Parcelled as the id and then the number, which the Parcel constructor below reads in the
         * same order.
         */
        private int id;
        private String number;

        public int getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.number);
        }

        protected SingularPoint(Parcel in) {
            this.id = in.readInt();
            this.number = in.readString();
        }

        /**
         * Used by Area's createTypedArrayList to rebuild each table.
         */
        public static final Parcelable.Creator<SingularPoint> CREATOR = new Parcelable.Creator<SingularPoint>() {
            @Override
            public SingularPoint createFromParcel(Parcel source) {
                return new SingularPoint(source);
            }

            @Override
            public SingularPoint[] newArray(int size) {
                return new SingularPoint[size];
            }
        };
    }

    /**
     * Area settings; the location type names what its singular points are called (table, room,
     * seat...).
     */
    public static class Properties implements Parcelable {
        /**
         * Gson fills this from "location_type"; it is the only field that is parcelled.
         */
        @SerializedName("location_type")
        private String locationType;

        public String getLocationType() {
            return locationType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.locationType);
        }

        /**
         * Reads back the one string that writeToParcel wrote, null included.
         */
        protected Properties(Parcel in) {
            this.locationType = in.readString();
        }

        public static final Parcelable.Creator<Properties> CREATOR = new Parcelable.Creator<Properties>() {
            @Override
            public Properties createFromParcel(Parcel source) {
                return new Properties(source);
            }

            @Override
            public Properties[] newArray(int size) {
                return new Properties[size];
            }
        };
    }
}
