/*
 * Receipt line for a menu item, built either by Gson through the public no-arg constructor or by
 * Android through CREATOR and the protected Parcel constructor. The Parcel constructor reads the
 * fields in the exact order writeToParcel writes them. Getters for the price level and modifiers
 * substitute empty values, so callers can skip null checks.
 */
package com.dorrifen.sdk.models.receipt;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.Images;
import com.dorrifen.sdk.models.Modifier;
import com.dorrifen.sdk.models.PriceLevel;

/**
 * A menu item of an order receipt, with the price level and modifiers it was ordered with.
 * Amounts are in hundredths.
 */
public class OrderItem implements OrderItemInterface, Parcelable {

    private long id;
    private String name;
    private int quantity;
    private int total;
    private int subtotal;
    @SerializedName("menu_item_price_level")
    private PriceLevel priceLevel;
    /**
     * Protected, so subclasses see the raw array, which may be null.
     */
    protected Modifier[] modifiers;
    private String comment;
    private Images image;
    @SerializedName("is_fully_refunded")
    private boolean isFullyRefunded;

    /**
     * Gson calls this constructor, so fields absent from the JSON keep 0, null or false.
     */
    public OrderItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int getSubtotal() {
        return subtotal;
    }

    /**
     * Never null: an item without a price level gets an empty one with price 0.
     */
    public PriceLevel getPriceLevel() {
        // The substitute is new per call and not stored, so edits to it do not persist.
        return priceLevel != null ? priceLevel : new PriceLevel();
    }

    /**
     * Never null, so receipts can iterate it directly.
     */
    public Modifier[] getModifiers() {
        // Returns the stored array itself, so changing its elements changes this item; the empty
        // fallback is new per call.
        return modifiers != null ? modifiers : new Modifier[0];
    }

    public void setModifiers(Modifier[] modifiers) {
        this.modifiers = modifiers;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public Images getImage() {
        return image;
    }

    @Override
    public boolean isFullyRefunded() {
        return isFullyRefunded;
    }

    @Override
    public boolean isDiscount() {
        return false;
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
        dest.writeInt(this.quantity);
        dest.writeInt(this.total);
        dest.writeInt(this.subtotal);
        // writeParcelable stores the class name with the object, and a null price level
        // round-trips as null.
        dest.writeParcelable(this.priceLevel, flags);
        // Element class names are not written, which is why the reader passes Modifier.CREATOR; a
        // null array reads back as null.
        dest.writeTypedArray(this.modifiers, flags);
        dest.writeString(this.comment);
        dest.writeParcelable(this.image, flags);
        // One byte stands for the boolean; the reader treats any non-zero byte as true.
        dest.writeByte(this.isFullyRefunded ? (byte) 1 : (byte) 0);
    }

    /**
     * Both total and subtotal are ints, so swapping their reads would swap the values without any
     * error.
     */
    protected OrderItem(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.quantity = in.readInt();
        this.total = in.readInt();
        this.subtotal = in.readInt();
        this.priceLevel = in.readParcelable(PriceLevel.class.getClassLoader());
        this.modifiers = in.createTypedArray(Modifier.CREATOR);
        this.comment = in.readString();
        this.image = in.readParcelable(Images.class.getClassLoader());
        this.isFullyRefunded = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by name; a subclass without its own CREATOR would
     * unparcel as a plain OrderItem.
     */
    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel source) {
            return new OrderItem(source);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
}
