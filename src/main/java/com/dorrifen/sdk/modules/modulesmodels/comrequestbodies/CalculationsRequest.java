/*
 * Pricing request body: constructed with venue, menu and order type, then filled through addItem
 * and the setters, and sent as Gson JSON under the snake_case keys. addItem sorts each cart entry
 * into one of three lists by runtime type, so the server receives discounts, combos and plain
 * items separately.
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
 * The cart as sent for pricing. Tips are sent either as a rate or as an amount, whichever was
 * set; the other stays null and is left out of the JSON.
 */
public class CalculationsRequest extends RequestBody {

    @SerializedName("venue_id")
    private long venueId;
    @SerializedName("menu_id")
    private long menuId;
    @SerializedName("order_type")
    private OrderType orderType;
    /**
     * This list and the other lists start empty, so an unfilled one is still sent, as [].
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

    public CalculationsRequest(long venueId, long menuId, OrderType orderType) {
        this.venueId = venueId;
        this.menuId = menuId;
        this.orderType = orderType;
    }

    /**
     * Files a cart entry by its kind: discounts, combo meals, or plain items.
     */
    public void addItem(ItemInterface item) {
        // DiscountItem is tested first, so an entry that is both a discount and a combo type is
        // filed under discounts only.
        if (item instanceof DiscountItem) {
            discounts.add(item.getCalculationItem());
        } else if (item instanceof MenuComboMeal || item instanceof MainComboItem) {
            comboMeals.add(item.getCalculationItem());
        } else {
            // Every other ItemInterface falls through to plain items.
            items.add(item.getCalculationItem());
        }
    }

    public void addDirectPromoCode(String promoCode) {
        // Appended as given, so adding the same code twice sends it twice.
        promoCodes.add(promoCode);
    }

    public void setTipRate(double tipRate) {
        // Neither tip setter clears the other field, so calling both sends both values.
        this.tipRate = tipRate;
    }

    public void setTipsAmount(double tipsAmount) {
        this.tipsAmount = tipsAmount;
    }

    /**
     * Items of an unpaid ticket already open on the venue's POS.
     */
    public void setPosItems(List<CalculationItem> posItems) {
        // Stores the caller's list object itself, with no copy; passing null leaves pos_items null
        // instead of empty.
        this.posItems = posItems;
    }

    public void setDiscountCards(List<DiscountCardType> discountCards) {
        // Same replacement as setPosItems: the given list object is stored directly.
        this.discountCards = discountCards;
    }

    /**
     * Loyalty credit to take off the order, in hundredths of the currency.
     */
    public void setBankedCurrency(double bankedCurrency) {
        // Until this is called the field stays null; in the unit stated above, 150.0 stands for
        // 1.50.
        this.bankedCurrency = bankedCurrency;
    }



    public List<CalculationItem> getItems() {
        return items;
    }

    public List<CalculationItem> getComboMeals() {
        return comboMeals;
    }

    public List<CalculationItem> getPosItems() {
        return posItems;
    }

    public List<CalculationItem> getDiscounts() {
        return discounts;
    }

    public List<DiscountCardType> getDiscountCards() {
        return discountCards;
    }

}
