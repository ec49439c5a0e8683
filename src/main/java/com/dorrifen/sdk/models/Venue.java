/*
 * Holds a venue as Gson decodes it and passes it between components as a Parcelable. The opening
 * and ordering flags are taken as the server sends them; the class only combines them, as in
 * isOpenOrWillBeOpen. The areas list is the hub of the lookups: contains, noOrderTypes and the
 * getAreaBy methods all walk getAreas(), skip null entries and return the first match. Parcelling
 * writes every field in a fixed order that the Parcel constructor mirrors, so any new field must
 * go into both at the same position.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A restaurant. Opening state (open, will open, ordering in advance) is worked out by the server
 * at serverDate and sent with the venue; the areas hold the order types it offers.
 */
public class Venue implements Parcelable {

    private int id;
    private String name;
    private String description;
    private String address;
    private String city;
    private double latitude;
    private double longitude;
    @SerializedName("image")
    private Images images;
    private Timezone timezone;
    private Currency currency;
    private Country country;
    @SerializedName("menu_id")
    private int menuId;
    // Minutes needed to prepare an order for pickup.
    @SerializedName("pickup_time")
    private int pickupTime;
    @SerializedName("days_in_advance")
    private int daysInAdvance;
    @SerializedName("serving_times")
    private ServingTime[] servingTimes;
    /**
     * May be null after decoding, so read it through getAreas(), which never returns null.
     */
    private List<Area> areas;
    @SerializedName("menu_languages")
    private List<MenuLanguage> menuLanguages;
    /**
     * getIntegration creates an empty one when it is missing, so this is null only until first
     * access.
     */
    private Integration integration;
    @SerializedName("available_payment_methods")
    private AvailablePaymentMethod[] availablePaymentMethods;
    /**
     * Both null and DISABLED make isDisabled() return true.
     */
    private State state;
    @SerializedName("is_open")
    private boolean isOpen;
    @SerializedName("will_open")
    private boolean isWillOpen;
    @SerializedName("available_ordering_in_advance")
    private boolean isAvailableOrderingInAdvance;
    @SerializedName("ordering_disabled")
    private boolean isOrderingDisabled;
    @SerializedName("has_delivery_integration")
    private boolean isHasDeliveryIntegration;
    @SerializedName("curbside_enabled")
    private boolean isCurbsideEnabled;
    @SerializedName("takeout_enabled")
    private boolean isTakeoutEnabled;
    @SerializedName("smart_orders_enabled")
    private boolean isSmartOrdersEnabled;
    @SerializedName("venue_visit_only")
    private boolean isVenueVisitOnly;
    @SerializedName("allow_item_comments")
    private boolean allowItemComments;
    @SerializedName("has_discounts")
    private boolean hasDiscounts;
    @SerializedName("has_loyalty")
    private boolean hasLoyalty;
    @SerializedName("has_promotions")
    private boolean hasPromotions;
    @SerializedName("server_date")
    private Date serverDate;

    public Venue() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Images getImages() {
        return images;
    }

    public Timezone getTimezone() {
        return timezone;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Country getCountry() {
        return country;
    }

    public int getMenuId() {
        return menuId;
    }

    public int getPickupTime() {
        return pickupTime;
    }

    public int getDaysInAdvance() {
        return daysInAdvance;
    }

    public ServingTime[] getServingTimes() {
        return servingTimes;
    }

    public List<Area> getAreas() {
        // A missing list yields a fresh empty list on each call, so items added to the result are
        // not kept by the venue.
        return areas != null ? areas : new ArrayList<>();
    }

    public List<MenuLanguage> getMenuLanguages() {
        // Unlike getAreas, this may return null.
        return menuLanguages;
    }

    /**
     * Number of menu languages in state ACTIVE.
     */
    public int getLenghtOfEnabledMenuLanguages() {
        // A null list gives 0, and languages whose state is null or DISABLED are left out. For
        // example, the states ACTIVE, DISABLED, ACTIVE give 2.
        int count = 0;
        if (menuLanguages != null) {
            for (MenuLanguage menuLanguage : menuLanguages) {
                if (menuLanguage.getState() == State.ACTIVE) {
                    count++;
                }
            }
        }
        return count;
    }

    public Integration getIntegration() {
        if (integration == null) {
            // The empty Integration has a comment limit of 0.
            integration = new Integration();
        }
        return integration;
    }

    public AvailablePaymentMethod[] getAvailablePaymentMethods() {
        return availablePaymentMethods;
    }

    public boolean isDisabled() {
        // Checks for not ACTIVE rather than for DISABLED, so a venue decoded without a state
        // counts as disabled.
        return state != State.ACTIVE;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isWillOpen() {
        return isWillOpen;
    }

    public boolean isOpenOrWillBeOpen() {
        // True when either server flag is set; it does not look at serverDate or the serving
        // times.
        return isOpen || isWillOpen;
    }

    public boolean isAvailableOrderingInAdvance() {
        return isAvailableOrderingInAdvance;
    }

    public boolean isOrderingDisabled() {
        return isOrderingDisabled;
    }

    public boolean isHasDeliveryIntegration() {
        return isHasDeliveryIntegration;
    }

    public boolean isCurbsideEnabled() {
        return isCurbsideEnabled;
    }

    public boolean isTakeoutEnabled() {
        return isTakeoutEnabled;
    }

    public boolean isSmartOrdersEnabled() {
        return isSmartOrdersEnabled;
    }

    public boolean isVenueVisitOnly() {
        return isVenueVisitOnly;
    }

    public boolean allowItemComments() {
        return allowItemComments;
    }

    public boolean hasDiscounts() {
        return hasDiscounts;
    }

    public boolean hasLoyalty() {
        return hasLoyalty;
    }

    public boolean hasPromotions() {
        return hasPromotions;
    }

    /**
     * The server's clock when the venue was sent; falls back to the device clock when missing.
     */
    public Date getServerDate() {
        // When the server date is missing, each call creates a new Date, so two calls can differ
        // by the time elapsed between them.
        return serverDate != null ? serverDate : new Date();
    }

    /**
     * True when the venue has an area of this type.
     */
    public boolean contains(Area.Type areaType) {
        return getAreaByAreaType(areaType) != null;
    }

    /**
     * True when any of the given order types is offered, and active, in one of the areas.
     */
    public boolean contains(OrderType.Type... types) {
        // Stops at the first type found. With no types passed, the loop is skipped and the result
        // is false.
        for (OrderType.Type type : types) {
            if (getAreaByOrderType(type) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no area offers an active order type.
     */
    public boolean noOrderTypes() {
        for (Area area : getAreas()) {
            // Empty or missing areas give true, and null areas are skipped rather than treated as
            // having no order types.
            if (area != null && area.hasActiveOrderTypes()) {
                return false;
            }
        }
        return true;
    }

    public Area getAreaByAreaType(Area.Type areaType) {
        for (Area area : getAreas()) {
            // Compares enum references, so a null areaType matches the first area whose type is
            // null. Only the first match in list order is returned, so a second area of the same
            // type is never reached.
            if (area != null && area.getAreaType() == areaType) {
                return area;
            }
        }
        return null;
    }

    /**
     * The first area offering this order type in an active state, or null.
     */
    public Area getAreaByOrderType(OrderType.Type type) {
        for (Area area : getAreas()) {
            // The offering test belongs to Area.contains; when several areas pass it, list order
            // decides, and null entries are skipped.
            if (area != null && area.contains(type)) {
                return area;
            }
        }
        return null;
    }

    /**
     * The area that holds an order type with the id of the given one; null for a null order type.
     */
    public Area getAreaByOrderTypeId(OrderType orderType) {
        if (orderType == null) {
            return null;
        }
        for (Area area : getAreas()) {
            // Matches by id only, so a separate OrderType object carrying the same id still finds
            // its area.
            if (area != null && area.hasOrderTypeId(orderType.getId())) {
                return area;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // The nested Parcelables are written with writeParcelable and read with their own class
        // loaders. The arrays and lists use the typed calls with each type's CREATOR, and these
        // must stay paired with the reads.
        dest.writeParcelable(this.images, flags);
        dest.writeParcelable(this.timezone, flags);
        dest.writeParcelable(this.currency, flags);
        dest.writeParcelable(this.country, flags);
        dest.writeInt(this.menuId);
        dest.writeInt(this.pickupTime);
        dest.writeInt(this.daysInAdvance);
        dest.writeTypedArray(this.servingTimes, flags);
        dest.writeTypedList(this.areas);
        dest.writeTypedList(this.menuLanguages);
        dest.writeParcelable(this.integration, flags);
        dest.writeTypedArray(this.availablePaymentMethods, flags);
        // The state is written as its ordinal, with -1 for null, and rebuilt by index on read.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        // The boolean flags follow as one byte each, 1 for true. The constructor reads them in
        // exactly this sequence, so swapping two lines on one side swaps two flags with no error.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWillOpen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAvailableOrderingInAdvance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOrderingDisabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHasDeliveryIntegration ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCurbsideEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTakeoutEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSmartOrdersEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVenueVisitOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowItemComments ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasDiscounts ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasLoyalty ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasPromotions ? (byte) 1 : (byte) 0);
        // A null serverDate is written as -1 and read back as null, after which getServerDate
        // falls back to the device clock.
        dest.writeLong(this.serverDate != null ? this.serverDate.getTime() : -1);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected Venue(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.images = in.readParcelable(Images.class.getClassLoader());
        this.timezone = in.readParcelable(Timezone.class.getClassLoader());
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.country = in.readParcelable(Country.class.getClassLoader());
        this.menuId = in.readInt();
        this.pickupTime = in.readInt();
        this.daysInAdvance = in.readInt();
        this.servingTimes = in.createTypedArray(ServingTime.CREATOR);
        // createTypedArrayList builds a new list of new objects, so the restored venue does not
        // share its areas or languages with the one that was written.
        this.areas = in.createTypedArrayList(Area.CREATOR);
        this.menuLanguages = in.createTypedArrayList(MenuLanguage.CREATOR);
        // Reads back null if none was written, and getIntegration then creates an empty one.
        this.integration = in.readParcelable(Integration.class.getClassLoader());
        this.availablePaymentMethods = in.createTypedArray(AvailablePaymentMethod.CREATOR);
        int tmpState = in.readInt();
        // Indexes State.values() with the stored ordinal, so the order of State's constants must
        // not change between writing and reading.
        this.state = tmpState == -1 ? null : State.values()[tmpState];
        this.isOpen = in.readByte() != 0;
        this.isWillOpen = in.readByte() != 0;
        this.isAvailableOrderingInAdvance = in.readByte() != 0;
        this.isOrderingDisabled = in.readByte() != 0;
        this.isHasDeliveryIntegration = in.readByte() != 0;
        this.isCurbsideEnabled = in.readByte() != 0;
        this.isTakeoutEnabled = in.readByte() != 0;
        this.isSmartOrdersEnabled = in.readByte() != 0;
        this.isVenueVisitOnly = in.readByte() != 0;
        this.allowItemComments = in.readByte() != 0;
        this.hasDiscounts = in.readByte() != 0;
        this.hasLoyalty = in.readByte() != 0;
        this.hasPromotions = in.readByte() != 0;
        long tmpServerDate = in.readLong();
        this.serverDate = tmpServerDate == -1 ? null : new Date(tmpServerDate);
    }

    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    /**
     * Settings of the venue's point-of-sale integration; a comment limit of 0 means item comments
     * cannot be sent.
     */
    public static class Integration implements Parcelable {
        /**
         * Decoded from "max_comment_limit". It stays 0 when the JSON lacks it and in an
         * Integration created by getIntegration.
         */
        @SerializedName("max_comment_limit")
        private int maxCommentLimit;

        public Integration() {
        }

        public int getMaxCommentLimit() {
            return maxCommentLimit;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel holds only this int, which the Parcel constructor reads back.
            dest.writeInt(this.maxCommentLimit);
        }

        protected Integration(Parcel in) {
            this.maxCommentLimit = in.readInt();
        }

        public static final Parcelable.Creator<Integration> CREATOR = new Parcelable.Creator<Integration>() {
            @Override
            public Integration createFromParcel(Parcel source) {
                return new Integration(source);
            }

            @Override
            public Integration[] newArray(int size) {
                return new Integration[size];
            }
        };
    }
}
