/*
 * Built only through the nested Builder, whose setters write straight into the one
 * CreateOrderRequest created in the Builder's constructor; build returns that same instance rather
 * than a copy. Calling build twice, or using the builder after build, therefore changes an order
 * already handed out. The cart fields mirror CalculationsRequest under the same snake_case JSON
 * keys, and addItem routes entries by runtime type the same way.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.CalculationItem;
import com.dorrifen.sdk.models.MainComboItem;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.discountcards.DiscountCardType;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.models.items.MenuComboMeal;

import java.util.ArrayList;
import java.util.List;

/**
 * The order as placed. It holds the same cart content as CalculationsRequest plus the payment
 * method; uuid lets the server recognise a repeated submission of the same order.
 */
public class CreateOrderRequest extends RequestBody {

    @SerializedName("venue_id")
    private long venueId;
    @SerializedName("menu_id")
    private long menuId;
    @SerializedName("order_type")
    private OrderType orderType;
    /**
     * Cart lists start empty, so an untouched list is sent as []; tips, banked currency, payment
     * method, instructions and uuid stay null until set.
     */
    private List<CalculationItem> items = new ArrayList<>();
    @SerializedName("combo_meals")
    private List<CalculationItem> comboMeals = new ArrayList<>();
    @SerializedName("pos_items")
    private List<CalculationItem> posItems = new ArrayList<>();
    private List<CalculationItem> discounts = new ArrayList<>();
    @SerializedName("discount_cards")
    private List<DiscountCardType> discountCards = new ArrayList<>();
    @SerializedName("promo_codes")
    private List<String> promoCodes = new ArrayList<>();
    @SerializedName("tip_rate")
    private Double tipRate;
    @SerializedName("tips_amount")
    private Double tipsAmount;
    @SerializedName("banked_currency")
    private Double bankedCurrency;
    @SerializedName("payment_method_id")
    private Long paymentMethodId;
    @SerializedName("special_instructions")
    private String specialInstructions;
    private String uuid;

    /**
     * Private, so the only way in is Builder, which supplies the three required values up front.
     */
    private CreateOrderRequest(long venueId, long menuId, OrderType orderType) {
        this.venueId = venueId;
        this.menuId = menuId;
        this.orderType = orderType;
    }

    public static class Builder {

        /**
         * Final and created once per Builder, so every setter edits the same request object.
         */
        private final CreateOrderRequest request;

        public Builder(long venueId, long menuId, OrderType orderType) {
            request = new CreateOrderRequest(venueId, menuId, orderType);
        }

        /**
         * Files a cart entry by its kind: discounts, combo meals, or plain items.
         */
        public Builder addItem(ItemInterface item) {
            // DiscountItem is checked before the combo types, so an item matching both is filed as
            // a discount only.
            if (item instanceof DiscountItem) {
                request.discounts.add(item.getCalculationItem());
            } else if (item instanceof MenuComboMeal || item instanceof MainComboItem) {
                request.comboMeals.add(item.getCalculationItem());
            } else {
                request.items.add(item.getCalculationItem());
            }
            return this;
        }

        /**
         * Items of an unpaid ticket already open on the venue's POS.
         */
        public Builder setPosItems(List<CalculationItem> posItems) {
            // Stores the given list object itself, so later changes the caller makes to that list
            // show up in the request.
            request.posItems = posItems;
            return this;
        }

        public Builder setDiscountCards(List<DiscountCardType> discountCards) {
            request.discountCards = discountCards;
            return this;
        }

        public Builder addDirectPromoCode(String promoCode) {
            // Appends; duplicates are kept and sent twice.
            request.promoCodes.add(promoCode);
            return this;
        }

        public Builder setTipRate(double tipRate) {
            // Nothing clears tipsAmount here, so setting both tip forms sends both.
            request.tipRate = tipRate;
            return this;
        }

        public Builder setTipsAmount(double tipsAmount) {
            request.tipsAmount = tipsAmount;
            return this;
        }

        /**
         * Loyalty credit to take off the order, in hundredths of the currency.
         */
        public Builder setBankedCurrency(double bankedCurrency) {
            request.bankedCurrency = bankedCurrency;
            return this;
        }

        public Builder setPaymentMethodId(Long paymentMethodId) {
            // Takes a boxed Long, so null may be passed and leaves the field null.
            request.paymentMethodId = paymentMethodId;
            return this;
        }

        public Builder setSpecialInstructions(String specialInstructions) {
            request.specialInstructions = specialInstructions;
            return this;
        }

        public Builder setUuid(String uuid) {
            // Null by default; nothing in this class generates a value, so the caller must supply
            // one.
            request.uuid = uuid;
            return this;
        }

        public CreateOrderRequest build() {
            // Returns the builder's own instance, not a copy, so a second build gives the same
            // object.
            return request;
        }
    }
}
