/*
 * Models a placed order's receipt as Gson reads it and derives display values from it: the
 * creation time formatted in the venue's offset, catering details with defaults, one combined line
 * list and a name-sorted card list. getOrderItems and getDiscountCardsSorted build new lists per
 * call. getTaxRates and getDiscountCards hand back the stored list when there is one, and
 * getDiscountCards may return null.
 */
package com.dorrifen.sdk.models.receipt;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.Foodspot;
import com.dorrifen.sdk.models.OrderStatus;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.PaymentStatus;
import com.dorrifen.sdk.models.VenueInfo;
import com.dorrifen.sdk.models.discountcards.DiscountCardType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Receipt of a placed order. Amounts are in hundredths. Menu items, combo meals and discounts come
 * in separate lists and are joined by getOrderItems in that order.
 */
public class Receipt {

    private long id;
    private String uuid;
    @SerializedName("venue_info")
    private VenueInfo venueInfo;
    @SerializedName("order_type")
    private OrderType.Type orderType;
    private OrderStatus status;
    @SerializedName("payment_info")
    private PaymentInfo paymentInfo;
    /**
     * Amounts are floats here, while deliveryFee is an int and minimumSurcharge,
     * minimalOrderAmount and subsidy are longs, so arithmetic across them promotes to float.
     */
    private float total;
    private float subtotal;
    private float tax;
    @SerializedName("tax_exemption")
    private float taxExemption;
    @SerializedName("tax_rates")
    private List<String> taxRates;
    private float discount;
    @SerializedName("delivery_fee")
    private int deliveryFee;
    @SerializedName("minimum_surcharge")
    private long minimumSurcharge;
    @SerializedName("minimal_order_amount")
    private long minimalOrderAmount;
    private float tip;
    private float refunded;
    private long subsidy;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("pickup_at")
    private Date pickupAt;
    @SerializedName("delivery_at")
    private Date deliveryAt;
    @SerializedName("cancel_until")
    private Date cancelUntil;
    @SerializedName("is_asap")
    private boolean isAsap;
    @SerializedName("is_scheduled")
    private boolean isScheduled;
    @SerializedName("is_externally_cancelled")
    private boolean isExternallyCancelled;
    @SerializedName("is_able_to_cancel")
    private boolean isAbleToCancel;
    @SerializedName("delivery_info")
    private DeliveryAddress deliveryAdditionalInfo;
    /**
     * Read only through getNumberOfPeople and getSpecialInstructions; no getter returns the object
     * itself.
     */
    @SerializedName("catering_info")
    private CateringInfo cateringInfo;
    private Foodspot foodspot;
    @SerializedName("menu_items")
    private List<OrderItem> menuItems;
    @SerializedName("combo_meals")
    private List<OrderComboMeal> comboMeals;
    private List<OrderDiscount> discounts;
    @SerializedName("discount_cards")
    private List<DiscountCardType> discountCards;

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public VenueInfo getVenueInfo() {
        return venueInfo;
    }

    public OrderType.Type getOrderType() {
        return orderType;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public float getTotal() {
        return total;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public float getTax() {
        return tax;
    }

    public float getTaxExemption() {
        return taxExemption;
    }

    public List<String> getTaxRates() {
        // Hands back the stored list when present, so changes to it alter this receipt; the empty
        // fallback is new per call.
        return taxRates != null ? taxRates : new ArrayList<>();
    }

    public float getDiscount() {
        return discount;
    }

    public int getDeliveryFee() {
        return deliveryFee;
    }

    public long getMinimumSurcharge() {
        return minimumSurcharge;
    }

    public long getMinimalOrderAmount() {
        return minimalOrderAmount;
    }

    public float getTip() {
        return tip;
    }

    public float getRefunded() {
        return refunded;
    }

    public long getSubsidy() {
        return subsidy;
    }

    /**
     * Creation time as date and time in the venue's time zone, or "" without a creation time.
     */
    public String getCreatedAtFormatted() {
        if (createdAt == null) {
            return "";
        }
        // A new formatter per call, because setTimeZone below changes it and DateFormat instances
        // are not thread-safe; the MEDIUM date and SHORT time follow the device's default locale.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Without a venue offset the formatter keeps the device's default time zone, so the time
        // then shows in device time instead.
        if (venueInfo != null && venueInfo.getTimezone() != null && venueInfo.getTimezone().getOffset() != null) {
            // The offset is appended to "GMT": an offset of "+02:00" gives the ID "GMT+02:00", and
            // an ID that TimeZone cannot parse falls back to GMT instead of failing.
            format.setTimeZone(TimeZone.getTimeZone("GMT" + venueInfo.getTimezone().getOffset()));
        }
        return format.format(createdAt);
    }

    public Date getPickupAt() {
        return pickupAt;
    }

    public Date getDeliveryAt() {
        return deliveryAt;
    }

    public Date getCancelUntil() {
        return cancelUntil;
    }

    public boolean isAsap() {
        return isAsap;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    public boolean isExternallyCancelled() {
        return isExternallyCancelled;
    }

    public boolean isAbleToCancel() {
        return isAbleToCancel;
    }

    public DeliveryAddress getDeliveryAdditionalInfo() {
        return deliveryAdditionalInfo;
    }

    public int getNumberOfPeople() {
        // 0 without catering_info, the same value a catering order reporting 0 people would give.
        return cateringInfo != null ? cateringInfo.getNumberOfPeople() : 0;
    }

    public String getSpecialInstructions() {
        return cateringInfo != null ? cateringInfo.getSpecialInstructions() : null;
    }

    public Foodspot getFoodspot() {
        return foodspot;
    }

    /**
     * Menu items first, then combo meals, then discounts.
     */
    public List<OrderItemInterface> getOrderItems() {
        // A new list per call, so callers may change it, though the elements are the receipt's own
        // objects; for example, two menu items, one combo and one discount give four entries in
        // that order.
        List<OrderItemInterface> orderItems = new ArrayList<>();
        // An absent key leaves its list null, and that group is simply skipped.
        if (menuItems != null) {
            orderItems.addAll(menuItems);
        }
        if (comboMeals != null) {
            orderItems.addAll(comboMeals);
        }
        if (discounts != null) {
            orderItems.addAll(discounts);
        }
        return orderItems;
    }

    public List<DiscountCardType> getDiscountCards() {
        // Null when discount_cards was absent, unlike getDiscountCardsSorted, which returns an
        // empty list.
        return discountCards;
    }

    /**
     * The discount cards ordered by card type name, ignoring case; the stored list is not changed.
     */
    public List<DiscountCardType> getDiscountCardsSorted() {
        List<DiscountCardType> sorted = discountCards != null ? new ArrayList<>(discountCards) : new ArrayList<>();
        // Null names compare as "", so they sort first: "visa", null, "Amex" become null, "Amex",
        // "visa"; the sort is stable, so equal names keep their received order.
        Collections.sort(sorted, (card1, card2) -> String.CASE_INSENSITIVE_ORDER.compare(
                card1.getName() != null ? card1.getName() : "", card2.getName() != null ? card2.getName() : ""));
        return sorted;
    }

    /**
     * How the order was paid; a card shows its last four digits.
     */
    public static class PaymentInfo {
        private PaymentStatus status;
        @SerializedName("payment_method_type")
        private PaymentMethod.Type paymentMethodType;
        @SerializedName("last_four_digits")
        private String lastFourDigits;

        public PaymentStatus getStatus() {
            return status;
        }

        public PaymentMethod.Type getPaymentMethodType() {
            return paymentMethodType;
        }

        public String getLastFourDigits() {
            return lastFourDigits;
        }
    }
}
