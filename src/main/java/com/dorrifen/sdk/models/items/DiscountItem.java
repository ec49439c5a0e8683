/*
 * Turns a Coupon, Reward or Promotion into a cart entry and prices it from the discount objects
 * the user has checked in its discount groups. The initiate methods copy the discount's fields
 * onto this instance, choosing the reduction level from the loyalty-program setting in
 * MenuCoreModule. The subtotal, the served, disabled and order-mode checks and cart validation all
 * walk the same shared discountGroups list, skipping unchecked objects. The item can be turned
 * back into a Discount, deep-copied through a Gson JSON round trip, and written to or read from a
 * Parcel in one fixed field order.
 */
package com.dorrifen.sdk.models.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.CalculationItem;
import com.dorrifen.sdk.models.ComboGroup;
import com.dorrifen.sdk.models.ComboItem;
import com.dorrifen.sdk.models.Coupon;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.DiscountCondition;
import com.dorrifen.sdk.models.DiscountGroup;
import com.dorrifen.sdk.models.DiscountObject;
import com.dorrifen.sdk.models.DiscountTag;
import com.dorrifen.sdk.models.DiscountType;
import com.dorrifen.sdk.models.Images;
import com.dorrifen.sdk.models.MainComboItem;
import com.dorrifen.sdk.models.Modifier;
import com.dorrifen.sdk.models.ModifierGroup;
import com.dorrifen.sdk.models.Promotion;
import com.dorrifen.sdk.models.Reward;
import com.dorrifen.sdk.modules.MenuCoreModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Most pricing and permission answers come from discountGroups, so they change as objects in those
 * groups are checked or unchecked, with no call on this class.
 */
public class DiscountItem implements ItemInterface, Serializable {

    private long id;
    /**
     * Picks the Discount subclass that toDiscount builds; an unmatched or null type gives a plain
     * Discount.
     */
    @SerializedName("type_id")
    private DiscountType type;
    private String name;
    private String description;
    private Images image;
    @SerializedName("tracking_code")
    private String trackingCode;
    @SerializedName("discount_conditions")
    private List<DiscountCondition> discountConditions;
    @SerializedName("discount_groups")
    private List<DiscountGroup> discountGroups;
    /**
     * ORDER_LEVEL makes isAppliedToWholeOrder true, and then hasSameDiscountObjects treats any two
     * such items with the same id as equal.
     */
    @SerializedName("reduction_level_type")
    private ReductionLevel reductionLevel;
    @SerializedName("reduction_type")
    private ReductionType reductionType;
    /**
     * Base amount for SET_PRICE pricing, to which the checked objects' extras are added;
     * getMinimalPrice returns it whatever the reduction type is.
     */
    @SerializedName("reduction_price")
    private int reductionPrice;
    /**
     * Held in percent units, not as a fraction: 20 means 20%, because the percentage total divides
     * it by 100.
     */
    @SerializedName("reduction_percentage")
    private float reductionPercentage;
    /**
     * Subtracted once from the summed price of all checked objects in AMOUNT mode, not once per
     * object.
     */
    @SerializedName("reduction_amount")
    private int reductionAmount;
    private DiscountTag discountPrimaryTag;

    // Coupon properties
    @SerializedName("is_registered_only")
    private boolean isRegisteredOnly;
    @SerializedName("max_redemption_count")
    private int maxRedemptionCount;

    // Reward properties
    @SerializedName("point_cost")
    private int pointCost;

    /**
     * Starts true and no initiate branch sets it, so it changes only through Gson, a Parcel or the
     * starting value.
     */
    @SerializedName("is_available")
    private boolean isAvailable = true;

    private boolean hasAutomaticFlowSupport;

    /**
     * Starts at 1; the Parcel constructor also sets 1 before reading the parcelled value.
     */
    private int quantity = 1;

    public DiscountItem() {
    }

    /**
     * With no groups, every group walk below falls back to its empty case: subtotal 0, not
     * disabled, served, and every order mode allowed.
     */
    public DiscountItem initiateDiscountItem(Discount discount) {
        return initiateDiscountItem(discount, null);
    }

    /**
     * Changes and returns this same instance, so calls can be chained. Fields that the chosen
     * branch doesn't set keep their earlier values.
     */
    public DiscountItem initiateDiscountItem(Discount discount, List<DiscountGroup> discountGroups) {
        internalInitiateDiscountItem(discount, discountGroups);
        return this;
    }

    /**
     * Coupon is tested first, then Reward, then Promotion. A Discount of none of these leaves the
     * item unchanged.
     */
    private void internalInitiateDiscountItem(Discount discount, List<DiscountGroup> discountGroups) {
        if (discount instanceof Coupon) {
            internalInitiateCouponItem(discount, discountGroups);
        } else if (discount instanceof Reward) {
            internalInitiateRewardItem(discount, discountGroups);
        } else if (discount instanceof Promotion) {
            internalInitiatePromotionItem(discount, discountGroups);
        }
    }

    private void internalInitiateCouponItem(Discount discount, List<DiscountGroup> discountGroups) {
        // Only the coupon branch sets isRegisteredOnly and maxRedemptionCount; pointCost is left
        // as it was.
        this.id = discount.getId();
        this.type = discount.getType();
        this.name = discount.getName();
        this.reductionType = discount.getReductionType();
        // Outside the loyalty program, automatic-flow discounts apply per item, others to the whole order
        this.reductionLevel = MenuCoreModule.get().isMenuLoyaltyProgram() ? discount.getReductionLevel() : discount.isHasAutomaticFlowSupport() ? ReductionLevel.ITEMS_LEVEL : ReductionLevel.ORDER_LEVEL;
        this.reductionPrice = discount.getReductionPrice();
        this.reductionPercentage = discount.getReductionPercentage();
        this.reductionAmount = discount.getReductionAmount();
        this.image = discount.getImage();
        this.description = discount.getDescription();
        this.trackingCode = discount.getTrackingCode();
        // The list itself is copied, so adding or removing groups in the caller's list later has
        // no effect here. The DiscountGroup objects are shared, so their checked states are still
        // seen.
        this.discountGroups = discountGroups != null ? new ArrayList<>(discountGroups) : null;
        this.isRegisteredOnly = ((Coupon) discount).isRegisteredOnly();
        this.discountConditions = discount.getDiscountConditions();
        this.discountPrimaryTag = discount.getPrimaryDiscountTag();
        this.maxRedemptionCount = ((Coupon) discount).getMaxRedemptionCount();
        this.hasAutomaticFlowSupport = discount.isHasAutomaticFlowSupport();
    }

    /**
     * Only the reward branch sets pointCost; the coupon-only fields are left as they were.
     */
    private void internalInitiateRewardItem(Discount discount, List<DiscountGroup> discountGroups) {
        this.id = discount.getId();
        this.type = discount.getType();
        this.name = discount.getName();
        this.image = discount.getImage();
        this.description = discount.getDescription();
        this.trackingCode = discount.getTrackingCode();
        this.reductionPrice = discount.getReductionPrice();
        this.reductionPercentage = discount.getReductionPercentage();
        this.reductionAmount = discount.getReductionAmount();
        this.reductionType = discount.getReductionType();
        this.reductionLevel = MenuCoreModule.get().isMenuLoyaltyProgram() ? discount.getReductionLevel() : discount.isHasAutomaticFlowSupport() ? ReductionLevel.ITEMS_LEVEL : ReductionLevel.ORDER_LEVEL;
        this.pointCost = ((Reward) discount).getPointCost();
        this.discountGroups = discountGroups != null ? new ArrayList<>(discountGroups) : null;
        this.discountConditions = discount.getDiscountConditions();
        this.discountPrimaryTag = discount.getPrimaryDiscountTag();
        this.hasAutomaticFlowSupport = discount.isHasAutomaticFlowSupport();
    }

    /**
     * Sets the fields common to all three kinds, with no coupon or reward extras.
     */
    private void internalInitiatePromotionItem(Discount discount, List<DiscountGroup> discountGroups) {
        this.id = discount.getId();
        this.type = discount.getType();
        this.name = discount.getName();
        this.image = discount.getImage();
        this.description = discount.getDescription();
        this.trackingCode = discount.getTrackingCode();
        this.reductionPercentage = discount.getReductionPercentage();
        this.reductionAmount = discount.getReductionAmount();
        this.reductionPrice = discount.getReductionPrice();
        this.reductionType = discount.getReductionType();
        this.reductionLevel = MenuCoreModule.get().isMenuLoyaltyProgram() ? discount.getReductionLevel() : discount.isHasAutomaticFlowSupport() ? ReductionLevel.ITEMS_LEVEL : ReductionLevel.ORDER_LEVEL;
        this.discountGroups = discountGroups != null ? new ArrayList<>(discountGroups) : null;
        this.discountConditions = discount.getDiscountConditions();
        this.discountPrimaryTag = discount.getPrimaryDiscountTag();
        this.hasAutomaticFlowSupport = discount.isHasAutomaticFlowSupport();
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DiscountType getType() {
        return type;
    }

    public void setType(DiscountType type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Images getImages() {
        return image;
    }

    /**
     * A disabled object counts only when it is checked. One such object anywhere makes the whole
     * item disabled.
     */
    @Override
    public boolean isDisabled() {
        if (discountGroups == null) return false;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                if (discountObject.isChecked() && discountObject.isDisabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The item is served only if every checked object is served; unchecked objects never block it.
     */
    @Override
    public boolean isServed() {
        if (discountGroups == null) return true;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                if (discountObject.isChecked() && !discountObject.isServed()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * SET_PRICE and AMOUNT have their own totals. Every other value, null included, falls through
     * to the percentage total.
     */
    @Override
    public float getSubtotalPrice() {
        return reductionType == ReductionType.SET_PRICE ? getReductionPriceTotal() :
                reductionType == ReductionType.AMOUNT ? getReductionAmountTotal() : getReductionPercentageTotal();
    }

    public void setReductionType(ReductionType reductionType) {
        this.reductionType = reductionType;
    }

    public int getPointCost() {
        return pointCost;
    }

    public boolean isRegisteredOnly() {
        return isRegisteredOnly;
    }

    public float getReductionPercentage() {
        return reductionPercentage;
    }

    public int getReductionAmount() {
        return reductionAmount;
    }

    public ReductionType getReductionType() {
        return reductionType;
    }

    /**
     * Only PERCENTAGE counts here, even though getSubtotalPrice also prices a null reduction type
     * as a percentage.
     */
    public boolean isPercentageOff() {
        return reductionType == ReductionType.PERCENTAGE;
    }

    public ReductionLevel getReductionLevel() {
        return reductionLevel;
    }

    public boolean isAppliedToWholeOrder() {
        return reductionLevel == ReductionLevel.ORDER_LEVEL;
    }

    public void setReductionLevel(ReductionLevel reductionLevel) {
        this.reductionLevel = reductionLevel;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    /**
     * With no groups this returns 0, not reductionPrice. Otherwise it starts from reductionPrice
     * and adds only extras (modifiers and combo surcharges), never a checked object's price-level
     * price. Example: reductionPrice 500 and one checked item with selected modifiers of 50 and 30
     * gives 580.
     */
    private float getReductionPriceTotal() {
        if (discountGroups == null) return 0;
        float total = reductionPrice;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                float additionalPrice;
                if (discountObject.isChecked()) {
                    // A combo main is priced through getMainComboItemAdditionalPrice, so its
                    // checked combo items are included. The menu-item branch runs only when there
                    // is no combo main.
                    if (discountObject.getMainComboItem() != null) {
                        additionalPrice = getMainComboItemAdditionalPrice(discountObject.getMainComboItem());
                        total += additionalPrice;
                    } else if (discountObject.getMenuItem() != null) {
                        additionalPrice = getItemAdditionalPrice(discountObject.getMenuItem());
                        total += additionalPrice;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Sums, for each checked object, its price-level price plus either the combo main's price or
     * the menu item's selected modifiers, then subtracts reductionAmount once.
     */
    private float getReductionAmountTotal() {
        if (discountGroups == null) return 0;
        float total = 0;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                float additionalPrice;
                if (discountObject.isChecked()) {
                    if(discountObject.getMenuItemPriceLevel() != null) {
                        total += discountObject.getMenuItemPriceLevel().getPrice();
                    }
                    // Unlike the set-price path, a combo main adds its own getPrice value here,
                    // not the sum of its modifiers and combo items.
                    if (discountObject.getMainComboItem() != null) {
                        additionalPrice = discountObject.getMainComboItem().getPrice();
                        total += additionalPrice;
                    } else if (discountObject.getMenuItem() != null) {
                        additionalPrice = getItemAdditionalPrice(discountObject.getMenuItem());
                        total += additionalPrice;
                    }
                }
            }
        }
        // Floors the result at zero. Example: total 1200 and amount 300 gives 900; amount 1500
        // gives 0 rather than -300.
        return reductionAmount > total ? 0 : total - reductionAmount;
    }

    /**
     * Builds each checked object's subtotal the same way as the amount path, then takes
     * reductionPercentage off that subtotal alone. Example: price level 1000 plus modifiers 200 at
     * 25% gives 1200 - 300 = 900.
     */
    private float getReductionPercentageTotal() {
        if (discountGroups == null) return 0;
        float total = 0;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                if (discountObject.isChecked()) {
                    float additionalPrice = 0;
                    float subTotal = 0;
                    if(discountObject.getMenuItemPriceLevel() != null) {
                        subTotal+=discountObject.getMenuItemPriceLevel().getPrice();
                    }
                    if (discountObject.getMainComboItem() != null) {
                        additionalPrice = discountObject.getMainComboItem().getPrice();
                        subTotal+=additionalPrice;
                    } else if(discountObject.getMenuItem() != null) {
                        additionalPrice = getItemAdditionalPrice(discountObject.getMenuItem());
                        subTotal+=additionalPrice;
                    }
                    // Because the cut is linear, applying it per object gives the same result as
                    // applying it to the sum, apart from float rounding.
                    total += subTotal - (subTotal * (reductionPercentage / 100));
                }
            }
        }
        return total;
    }

    /**
     * Adds the main item's selected modifiers to, for each checked combo item, its price above the
     * group's minimal group price plus its own modifier price. Example: main modifiers 40 and one
     * checked side with surcharge 100 and modifiers 20 gives 160.
     */
    private float getMainComboItemAdditionalPrice(MainComboItem mainComboItem) {
        float mainPrice = getItemAdditionalPrice(mainComboItem.getMenuItem());
        for (ComboGroup comboGroup : mainComboItem.getComboMeal().getComboGroups()) {
            for (ComboItem comboItem : comboGroup.getComboItems()) {
                if (comboItem.isChecked()) {
                    mainPrice += comboItem.getAdditionalPrice(comboGroup.getMinimalGroupPrice()) + comboItem.getModifiersPrice();
                }
            }
        }
        return mainPrice;
    }

    /**
     * A modifier is charged only when it is visible, not disabled and selected, so a selected but
     * hidden modifier adds nothing.
     */
    private float getItemAdditionalPrice(Item mainItem) {
        float mainPrice = 0;
        for (ModifierGroup modifierGroup : mainItem.getModifierGroups()) {
            for (Modifier modifierItem : modifierGroup.getModifiers()) {
                if (modifierItem.isVisible() && !modifierItem.isDisabled() && modifierItem.isSelected()) {
                    mainPrice += modifierItem.getPrice();
                }
            }
        }
        return mainPrice;
    }

    @Override
    public int getMinimalPrice() {
        return reductionPrice;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    @Override
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public CalculationItem getCalculationItem() {
        // Builds a new CalculationItem from this item on every call.
        return new CalculationItem(this);
    }

    @Override
    public boolean allowTakeout() {
        return allowTakeout(false);
    }

    @Override
    public boolean allowTakeoutCartItem() {
        return allowTakeout(true);
    }

    /**
     * The isCartItem flag is passed on unchanged to each checked object. A single refusal blocks
     * takeout, and null groups allow it.
     */
    private boolean allowTakeout(boolean isCartItem) {
        if (discountGroups == null) return true;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                if (discountObject.isChecked() && !discountObject.allowTakeout(isCartItem)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean allowDelivery() {
        return allowDelivery(false);
    }

    @Override
    public boolean allowDeliveryCartItem() {
        return allowDelivery(true);
    }

    /**
     * Same walk as allowTakeout, asking each checked object about delivery.
     */
    private boolean allowDelivery(boolean isCartItem) {
        if (discountGroups == null) return true;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                if (discountObject.isChecked() && !discountObject.allowDelivery(isCartItem)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean allowFoodspot() {
        return allowFoodspot(false);
    }

    @Override
    public boolean allowFoodspotCartItem() {
        return allowFoodspot(true);
    }

    /**
     * Same walk as allowTakeout, asking each checked object about the foodspot mode.
     */
    private boolean allowFoodspot(boolean isCartItem) {
        if (discountGroups == null) return true;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                if (discountObject.isChecked() && !discountObject.allowFoodspot(isCartItem)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean allowDineIn() {
        return allowDineIn(false);
    }

    @Override
    public boolean allowDineInCartItem() {
        return allowDineIn(true);
    }

    @Override
    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Same walk as allowTakeout, asking each checked object about dine-in.
     */
    private boolean allowDineIn(boolean isCartItem) {
        if (discountGroups == null) return true;
        for (DiscountGroup group : discountGroups) {
            for (DiscountObject discountObject : group.getItems()) {
                if (discountObject.isChecked() && !discountObject.allowDineIn(isCartItem)) {
                    return false;
                }
            }
        }
        return true;
    }

    public List<DiscountGroup> getDiscountGroups() {
        return discountGroups;
    }

    public void setDiscountGroups(List<DiscountGroup> discountGroups) {
        this.discountGroups = discountGroups;
    }

    public List<DiscountCondition> getDiscountConditions() {
        return discountConditions;
    }

    public void setDiscountConditions(List<DiscountCondition> discountConditions) {
        this.discountConditions = discountConditions;
    }


    /**
     * Any DiscountItem goes on to the ItemInterface overload; anything else is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DiscountItem && equals((ItemInterface) obj);
    }

    /**
     * In loyalty-program mode two items must also have matching discount objects. Otherwise equal
     * ids are enough, whatever has been checked.
     */
    @Override
    public boolean equals(ItemInterface object) {
        return MenuCoreModule.get().isMenuLoyaltyProgram() ? object instanceof DiscountItem  && object.getId() == getId() && hasSameDiscountObjects((DiscountItem) object) : object instanceof DiscountItem  && object.getId() == getId();
    }

    /**
     * Only the argument's reduction level is looked at for the whole-order shortcut. Groups and
     * their objects are compared by position, so the same selections in a different order compare
     * unequal.
     */
    private boolean hasSameDiscountObjects(DiscountItem discountItem) {
        if (discountItem.isAppliedToWholeOrder()) return true;
        // A null list on either side is unequal here, even when both are null.
        if (discountItem.getDiscountGroups() == null || getDiscountGroups() == null || discountItem.getDiscountGroups().size() != getDiscountGroups().size())
            return false;
        for (int i = 0; i < discountGroups.size(); i++) {
            DiscountGroup discountGroup = discountGroups.get(i);
            DiscountGroup anotherDiscountGroup = discountItem.getDiscountGroups().get(i);
            if (discountGroup.getId() != anotherDiscountGroup.getId() || discountGroup.getItems().size() != anotherDiscountGroup.getItems().size()) {
                return false;
            }
            for (int j = 0; j < discountGroup.getItems().size(); j++) {
                DiscountObject discountObject = discountGroup.getItems().get(j);
                DiscountObject anotherDiscountObject = anotherDiscountGroup.getItems().get(j);
                if (!discountObject.equals(anotherDiscountObject)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null or empty groups always pass. Otherwise every group needs at least one selected item and
     * all of its mandatory items.
     */
    public boolean isValidToAddToCart() {
        if (!CollectionUtils.isEmpty(discountGroups)) {
            for (DiscountGroup group : discountGroups) {
                if (!group.isAtLeastOneItemSelectedInGroup() || !group.areMandatoryItemsSelected())
                    return false;
            }
        }
        return true;
    }

    /**
     * A weaker form of isValidToAddToCart that checks only that each group has something selected,
     * ignoring mandatory items.
     */
    public boolean isSomethingSelectedInGroup() {
        if (!CollectionUtils.isEmpty(discountGroups)) {
            for (DiscountGroup group : discountGroups) {
                if (!group.isAtLeastOneItemSelectedInGroup())
                    return false;
            }
        }
        return true;
    }

    public DiscountTag getDiscountPrimaryTag() {
        return discountPrimaryTag;
    }

    public void setDiscountPrimaryTag(DiscountTag discountPrimaryTag) {
        this.discountPrimaryTag = discountPrimaryTag;
    }

    /**
     * The JSON round trip gives an independent object graph, so changing the copy's groups doesn't
     * touch this item. Only what Gson can write and read back survives.
     */
    public DiscountItem copy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), DiscountItem.class);
    }

    /**
     * DiscountType picks the builder; a null or other type gives an empty Discount with its
     * defaults.
     */
    public Discount toDiscount() {
        if (type == DiscountType.REWARD) return toReward();
        else if (type == DiscountType.PROMOTION) return toPromotion();
        else if (type == DiscountType.COUPON) return toCoupon();
        return new Discount();
    }

    /**
     * Carries over the shared reduction, display and condition fields only. Groups, trackingCode,
     * quantity, availability and the automatic-flow flag are not passed on.
     */
    public Discount toPromotion() {
        Promotion promotion = new Promotion();
        promotion.setId(id);
        promotion.setName(name);
        promotion.setReductionType(reductionType);
        promotion.setReductionLevel(reductionLevel);
        promotion.setReductionPrice(reductionPrice);
        promotion.setReductionPercentage(reductionPercentage);
        promotion.setReductionAmount(reductionAmount);
        promotion.setImage(image);
        promotion.setDescription(description);
        promotion.setDiscountConditions(discountConditions);
        promotion.setType(type);
        // The tag list always holds exactly one entry, and that entry is null when no primary tag
        // is set.
        List<DiscountTag> discountPrimaryTags = new ArrayList<>();
        discountPrimaryTags.add(discountPrimaryTag);
        promotion.setDiscountTags(discountPrimaryTags);
        return promotion;
    }

    /**
     * Same mapping as toPromotion, with pointCost added.
     */
    public Discount toReward() {
        Reward reward = new Reward();
        reward.setId(id);
        reward.setName(name);
        reward.setReductionType(reductionType);
        reward.setReductionLevel(reductionLevel);
        reward.setReductionPrice(reductionPrice);
        reward.setReductionPercentage(reductionPercentage);
        reward.setReductionAmount(reductionAmount);
        reward.setImage(image);
        reward.setDescription(description);
        reward.setDiscountConditions(discountConditions);
        reward.setType(type);
        reward.setPointCost(pointCost);
        List<DiscountTag> discountPrimaryTags = new ArrayList<>();
        discountPrimaryTags.add(discountPrimaryTag);
        reward.setDiscountTags(discountPrimaryTags);
        return reward;
    }

    /**
     * Same mapping as toPromotion, with maxRedemptionCount added; isRegisteredOnly is not passed
     * on.
     */
    public Discount toCoupon() {
        Coupon coupon = new Coupon();
        coupon.setId(id);
        coupon.setName(name);
        coupon.setReductionType(reductionType);
        coupon.setReductionLevel(reductionLevel);
        coupon.setReductionPrice(reductionPrice);
        coupon.setReductionPercentage(reductionPercentage);
        coupon.setReductionAmount(reductionAmount);
        coupon.setImage(image);
        coupon.setDescription(description);
        coupon.setDiscountConditions(discountConditions);
        coupon.setType(type);
        coupon.setMaxRedemptionCount(maxRedemptionCount);
        List<DiscountTag> discountPrimaryTags = new ArrayList<>();
        discountPrimaryTags.add(discountPrimaryTag);
        coupon.setDiscountTags(discountPrimaryTags);
        return coupon;
    }

    public boolean isHasAutomaticFlowSupport() {
        return hasAutomaticFlowSupport;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match readFromParcel and the Parcel constructor field by field,
     * because a Parcel has no field names. Adding a field means changing all three in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // Enums are written by ordinal, with -1 for null, so reordering enum constants changes
        // what already parcelled data reads back as.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.name);
        dest.writeInt(this.reductionType == null ? -1 : this.reductionType.ordinal());
        dest.writeInt(this.reductionLevel == null ? -1 : this.reductionLevel.ordinal());
        dest.writeInt(this.reductionPrice);
        dest.writeFloat(this.reductionPercentage);
        dest.writeInt(this.reductionAmount);
        dest.writeParcelable(this.image, flags);
        dest.writeString(this.description);
        dest.writeString(this.trackingCode);
        // A null list is written so that createTypedArrayList reads it back as null, which keeps
        // the null-groups defaults of the group walks.
        dest.writeTypedList(this.discountGroups);
        dest.writeInt(this.pointCost);
        // Booleans travel as a single byte, 1 or 0, and are read back as "not zero".
        dest.writeByte(this.isRegisteredOnly ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.discountConditions);
        dest.writeParcelable(this.discountPrimaryTag, flags);
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxRedemptionCount);
        dest.writeByte(this.hasAutomaticFlowSupport ? (byte) 1 : (byte) 0);
        dest.writeInt(this.quantity);
    }

    /**
     * Overwrites every parcelled field of this existing instance, in the same order writeToParcel
     * used.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readLong();
        int tmpType = source.readInt();
        // Maps the ordinal back to a constant; -1 restores null.
        this.type = tmpType == -1 ? null : DiscountType.values()[tmpType];
        this.name = source.readString();
        int tmpReductionType = source.readInt();
        this.reductionType = tmpReductionType == -1 ? null : ReductionType.values()[tmpReductionType];
        int tmpReductionLevel = source.readInt();
        this.reductionLevel = tmpReductionLevel == -1 ? null : ReductionLevel.values()[tmpReductionLevel];
        this.reductionPrice = source.readInt();
        this.reductionPercentage = source.readFloat();
        this.reductionAmount = source.readInt();
        this.image = source.readParcelable(Images.class.getClassLoader());
        this.description = source.readString();
        this.trackingCode = source.readString();
        this.discountGroups = source.createTypedArrayList(DiscountGroup.CREATOR);
        this.pointCost = source.readInt();
        this.isRegisteredOnly = source.readByte() != 0;
        this.discountConditions = source.createTypedArrayList(DiscountCondition.CREATOR);
        this.discountPrimaryTag = source.readParcelable(DiscountTag.class.getClassLoader());
        this.isAvailable = source.readByte() != 0;
        this.maxRedemptionCount = source.readInt();
        this.hasAutomaticFlowSupport = source.readByte() != 0;
        this.quantity = source.readInt();
    }

    /**
     * Used only by CREATOR. It reads the same sequence as readFromParcel, after setting
     * isAvailable and quantity to their defaults.
     */
    protected DiscountItem(Parcel in) {
        this.isAvailable = true;
        this.quantity = 1;
        this.id = in.readLong();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : DiscountType.values()[tmpType];
        this.name = in.readString();
        int tmpReductionType = in.readInt();
        this.reductionType = tmpReductionType == -1 ? null : ReductionType.values()[tmpReductionType];
        int tmpReductionLevel = in.readInt();
        this.reductionLevel = tmpReductionLevel == -1 ? null : ReductionLevel.values()[tmpReductionLevel];
        this.reductionPrice = in.readInt();
        this.reductionPercentage = in.readFloat();
        this.reductionAmount = in.readInt();
        this.image = in.readParcelable(Images.class.getClassLoader());
        this.description = in.readString();
        this.trackingCode = in.readString();
        this.discountGroups = in.createTypedArrayList(DiscountGroup.CREATOR);
        this.pointCost = in.readInt();
        this.isRegisteredOnly = in.readByte() != 0;
        this.discountConditions = in.createTypedArrayList(DiscountCondition.CREATOR);
        this.discountPrimaryTag = in.readParcelable(DiscountTag.class.getClassLoader());
        this.isAvailable = in.readByte() != 0;
        this.maxRedemptionCount = in.readInt();
        this.hasAutomaticFlowSupport = in.readByte() != 0;
        this.quantity = in.readInt();
    }

    /**
     * Android uses this to rebuild items and item arrays from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<DiscountItem> CREATOR = new Parcelable.Creator<DiscountItem>() {
        @Override
        public DiscountItem createFromParcel(Parcel source) {
            return new DiscountItem(source);
        }

        @Override
        public DiscountItem[] newArray(int size) {
            return new DiscountItem[size];
        }
    };
}
