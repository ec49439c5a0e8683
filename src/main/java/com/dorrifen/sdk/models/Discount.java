/*
 * Gson builds a Discount from server JSON, and Parcel carries it between Android components
 * through writeToParcel and the protected Parcel constructor, which must read exactly the fields
 * written, in the same order. Three static comparators order lists of offers. They share
 * compareDates, which puts missing dates first, and priceOf, which uses the point cost for Reward
 * instances. The lists start empty, so a discount built by the no-argument constructor answers
 * queries without null checks, though a setter or a parcel can still put null back.
 */
package com.dorrifen.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.items.ReductionLevel;
import com.dorrifen.sdk.models.items.ReductionType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * An offer: a coupon, reward or promotion. The reduction is a set price, an amount off or a
 * percentage off (amounts in hundredths), applied to the whole order or to chosen items.
 */
public class Discount implements Parcelable {

    private long id;
    private String name;
    private String description;
    @SerializedName("type_id")
    private DiscountType type;
    private Images image;
    @SerializedName("tracking_code")
    private String trackingCode;
    @SerializedName("discount_conditions")
    private List<DiscountCondition> discountConditions = new ArrayList<>();
    @SerializedName("reduction_level_type")
    private ReductionLevel reductionLevel;
    @SerializedName("reduction_type")
    private ReductionType reductionType;
    /**
     * A set price in hundredths. CompareByPrice also uses it as the key for every discount that is
     * not a Reward.
     */
    @SerializedName("reduction_price")
    private int reductionPrice;
    @SerializedName("reduction_percentage")
    private float reductionPercentage;
    @SerializedName("reduction_amount")
    private int reductionAmount;
    @SerializedName("discount_tags")
    private List<DiscountTag> discountTags = new ArrayList<>();
    @SerializedName("has_automatic_flow_support")
    private boolean hasAutomaticFlowSupport;
    @SerializedName("date_from")
    private Date dateFrom;
    @SerializedName("date_to")
    private Date dateTo;
    @SerializedName("venue_id")
    private int venueId;
    /**
     * Channels the offer is enabled for. When this list is null, isChannelEnabled answers false
     * instead of throwing.
     */
    private List<ChannelType> channels = new ArrayList<>();
    @SerializedName("show_only_in_ordering_flow")
    private boolean showOnlyInOrderingFlow;

    /**
     * Oldest start date first; discounts without one come first.
     */
    public static final Comparator<Discount> CompareByDateFrom = (discount1, discount2) ->
            compareDates(discount1.getDateFrom(), discount2.getDateFrom());

    /**
     * Promotions by start date, oldest first, ahead of every other discount; the others keep their
     * order.
     */
    public static final Comparator<Discount> ComparePunchPromotionByDateFrom = (discount1, discount2) -> {
        boolean isPromotion1 = discount1 instanceof Promotion;
        boolean isPromotion2 = discount2 instanceof Promotion;
        // Two promotions compare by start date, with the same null-first rule as
        // CompareByDateFrom.
        if (isPromotion1 && isPromotion2) {
            return compareDates(discount1.getDateFrom(), discount2.getDateFrom());
        }
        // Otherwise the promotion goes first. For a promotion against a non-promotion,
        // Boolean.compare(false, true) is -1, so discount1 sorts ahead. Two non-promotions give 0,
        // and a stable sort such as Collections.sort keeps their order.
        return Boolean.compare(isPromotion2, isPromotion1);
    };

    /**
     * Lowest price first: a reward's point cost, or the set price of any other discount.
     */
    public static final Comparator<Discount> CompareByPrice = (discount1, discount2) ->
            Integer.compare(priceOf(discount1), priceOf(discount2));

    /**
     * Null sorts before any date, so undated offers lead. compareDates(null, d) is -1,
     * compareDates(d, null) is 1, and two nulls are equal.
     */
    private static int compareDates(Date date1, Date date2) {
        if (date1 == null && date2 == null) {
            return 0;
        } else if (date1 == null) {
            return -1;
        } else if (date2 == null) {
            return 1;
        }
        return date1.compareTo(date2);
    }

    private static int priceOf(Discount discount) {
        // A Reward is ranked by its point cost and every other discount by reductionPrice. So a
        // Reward costing 500 points sorts after a coupon priced 300 and before one priced 900.
        return discount instanceof Reward ? ((Reward) discount).getPointCost() : discount.getReductionPrice();
    }

    public Discount() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DiscountType getType() {
        return type;
    }

    public void setType(DiscountType type) {
        this.type = type;
    }

    public Images getImage() {
        return image;
    }

    public void setImage(Images image) {
        this.image = image;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public List<DiscountCondition> getDiscountConditions() {
        return discountConditions;
    }

    public void setDiscountConditions(List<DiscountCondition> discountConditions) {
        this.discountConditions = discountConditions;
    }

    public ReductionLevel getReductionLevel() {
        return reductionLevel;
    }

    public void setReductionLevel(ReductionLevel reductionLevel) {
        this.reductionLevel = reductionLevel;
    }

    public ReductionType getReductionType() {
        return reductionType;
    }

    public void setReductionType(ReductionType reductionType) {
        this.reductionType = reductionType;
    }

    public int getReductionPrice() {
        return reductionPrice;
    }

    public void setReductionPrice(int reductionPrice) {
        this.reductionPrice = reductionPrice;
    }

    public float getReductionPercentage() {
        return reductionPercentage;
    }

    public void setReductionPercentage(float reductionPercentage) {
        this.reductionPercentage = reductionPercentage;
    }

    public int getReductionAmount() {
        return reductionAmount;
    }

    public void setReductionAmount(int reductionAmount) {
        this.reductionAmount = reductionAmount;
    }

    public List<DiscountTag> getDiscountTags() {
        return discountTags;
    }

    public void setDiscountTags(List<DiscountTag> discountTags) {
        this.discountTags = discountTags;
    }

    /**
     * The first tag, which is the one shown on the offer; null without tags.
     */
    public DiscountTag getPrimaryDiscountTag() {
        return discountTags != null && !discountTags.isEmpty() ? discountTags.get(0) : null;
    }

    public boolean isHasAutomaticFlowSupport() {
        return hasAutomaticFlowSupport;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public int getVenueId() {
        return venueId;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    public boolean isAppliedToWholeOrder() {
        // Returns false when reductionLevel is null, the same as for any level other than
        // ORDER_LEVEL.
        return reductionLevel == ReductionLevel.ORDER_LEVEL;
    }

    public boolean shouldShowOnlyInOrderingFlow() {
        return showOnlyInOrderingFlow;
    }

    public boolean isChannelEnabled(ChannelType channelType) {
        // An exact membership test. A null list and a channel missing from the list both give
        // false.
        return channels != null && channels.contains(channelType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses append their own fields after these, in the same order their Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // Nullable enums are written as their ordinal, with -1 for null. Reading indexes values()
        // with that number, so the constant order must be the same on both sides.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.image, flags);
        dest.writeString(this.trackingCode);
        // writeTypedList writes a size and then each element without class names, so the read side
        // must name DiscountCondition.CREATOR. A null list is written as size -1 and reads back as
        // null.
        dest.writeTypedList(this.discountConditions);
        dest.writeInt(this.reductionLevel == null ? -1 : this.reductionLevel.ordinal());
        dest.writeInt(this.reductionType == null ? -1 : this.reductionType.ordinal());
        dest.writeInt(this.reductionPrice);
        dest.writeFloat(this.reductionPercentage);
        dest.writeInt(this.reductionAmount);
        dest.writeTypedList(this.discountTags);
        // Booleans go as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.hasAutomaticFlowSupport ? (byte) 1 : (byte) 0);
        // Dates go as epoch milliseconds, with -1 marking null. For example, a null dateFrom
        // writes -1 and reads back as null.
        dest.writeLong(this.dateFrom != null ? this.dateFrom.getTime() : -1);
        dest.writeLong(this.dateTo != null ? this.dateTo.getTime() : -1);
        dest.writeInt(this.venueId);
        // Channels go as a count followed by each constant's name, with -1 as the count of a null
        // list. Names are written rather than ordinals, and a null entry is kept as a null string.
        if (this.channels == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.channels.size());
            for (ChannelType channel : this.channels) {
                dest.writeString(channel != null ? channel.name() : null);
            }
        }
        dest.writeByte(this.showOnlyInOrderingFlow ? (byte) 1 : (byte) 0);
    }

    /**
     * Must mirror writeToParcel field for field, because one missing or extra read shifts every
     * later value.
     */
    protected Discount(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        int tmpType = in.readInt();
        // -1 restores null. Any other value indexes DiscountType.values(), so an ordinal beyond
        // the enum throws ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : DiscountType.values()[tmpType];
        this.image = in.readParcelable(Images.class.getClassLoader());
        this.trackingCode = in.readString();
        this.discountConditions = in.createTypedArrayList(DiscountCondition.CREATOR);
        int tmpReductionLevel = in.readInt();
        this.reductionLevel = tmpReductionLevel == -1 ? null : ReductionLevel.values()[tmpReductionLevel];
        int tmpReductionType = in.readInt();
        this.reductionType = tmpReductionType == -1 ? null : ReductionType.values()[tmpReductionType];
        this.reductionPrice = in.readInt();
        this.reductionPercentage = in.readFloat();
        this.reductionAmount = in.readInt();
        this.discountTags = in.createTypedArrayList(DiscountTag.CREATOR);
        this.hasAutomaticFlowSupport = in.readByte() != 0;
        long tmpDateFrom = in.readLong();
        this.dateFrom = tmpDateFrom == -1 ? null : new Date(tmpDateFrom);
        long tmpDateTo = in.readLong();
        this.dateTo = tmpDateTo == -1 ? null : new Date(tmpDateTo);
        this.venueId = in.readInt();
        int channelCount = in.readInt();
        // A negative count restores null and 0 gives an empty list. Each name goes back through
        // ChannelType.valueOf, which throws IllegalArgumentException for a name the enum lacks.
        if (channelCount >= 0) {
            this.channels = new ArrayList<>();
            for (int i = 0; i < channelCount; i++) {
                String channel = in.readString();
                this.channels.add(channel != null ? ChannelType.valueOf(channel) : null);
            }
        } else {
            this.channels = null;
        }
        this.showOnlyInOrderingFlow = in.readByte() != 0;
    }

    /**
     * Always builds a plain Discount. A subclass written to a Parcel must be read back with its
     * own creator to keep its type and extra fields.
     */
    public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel source) {
            return new Discount(source);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };
}
