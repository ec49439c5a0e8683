/*
 * Each public constructor turns one kind of cart object into a request entry, copying only ids,
 * quantity and selections. A main combo item fills combo_items through getCheckedComboItems, which
 * uses the private ComboItem constructor; a discount fills discount_objects by asking each checked
 * object's item for its own CalculationItem.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.items.ComboMeal;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.Item;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.models.items.MenuComboMeal;

import java.util.ArrayList;
import java.util.List;

/**
 * A cart entry as sent to the server for calculations and orders: the ids of what was chosen,
 * never prices, so the server prices the cart itself. A combo lists its checked combo items, a
 * discount the items of its checked discount objects.
 */
public class CalculationItem {

    private long id;
    private int quantity;
    @SerializedName("price_level_id")
    private Long priceLevelId;
    @SerializedName("modifier_ids")
    private List<Long> modifierIds;
    private String comment;
    @SerializedName("core_combo_item_id")
    private Long coreComboItemId;
    @SerializedName("combo_items")
    private List<CalculationItem> comboItems;
    @SerializedName("discount_type")
    private Integer discountType;
    @SerializedName("discount_objects")
    private List<CalculationItem> discountObjects;

    public CalculationItem(Item item) {
        this.id = item.getId();
        this.quantity = item.getQuantity();
        long selectedPriceLevelId = item.getSelectedPriceLevelId();
        // A selected id of 0 means no price level, so it becomes null instead of being sent as 0;
        // a selected id of 12 is sent as 12.
        this.priceLevelId = selectedPriceLevelId != 0 ? selectedPriceLevelId : null;
        // Copied into a new list, so later changes to the item's selection do not alter this
        // entry.
        this.modifierIds = new ArrayList<>(item.getSelectedModifiersIds());
        // A blank comment becomes null so none is sent; isEmpty is called directly, so getComment
        // must not return null.
        this.comment = item.getComment().isEmpty() ? null : item.getComment();
    }

    public CalculationItem(MainComboItem mainComboItem) {
        this.id = mainComboItem.getId();
        this.quantity = mainComboItem.getQuantity();
        this.coreComboItemId = mainComboItem.getCoreComboItemId();
        PriceLevel priceLevel = mainComboItem.getPriceLevel();
        this.priceLevelId = priceLevel != null ? priceLevel.getId() : null;
        Item menuItem = mainComboItem.getMenuItem();
        // Without a menu item the modifier list is empty rather than null, so combo entries always
        // carry one.
        this.modifierIds = menuItem != null ? new ArrayList<>(menuItem.getSelectedModifiersIds()) : new ArrayList<>();
        this.comboItems = getCheckedComboItems(mainComboItem.getComboMeal());
    }

    public CalculationItem(MenuComboMeal menuComboMeal) {
        this.id = menuComboMeal.getId();
        // Only id and quantity are set; price level, modifiers and children stay null.
        this.quantity = menuComboMeal.getQuantity();
    }

    public CalculationItem(DiscountItem discountItem) {
        this.id = discountItem.getId();
        this.quantity = discountItem.getQuantity();
        this.discountType = discountItem.getType() != null ? discountItem.getType().toInt() : null;
        // Starts empty, so a discount without groups still has an empty list, never null.
        this.discountObjects = new ArrayList<>();
        if (discountItem.getDiscountGroups() != null) {
            for (DiscountGroup group : discountItem.getDiscountGroups()) {
                for (DiscountObject discountObject : group.getItems()) {
                    ItemInterface item = discountObject.getItem();
                    // Only checked objects that have an item are added; for example, a group of
                    // three objects with one checked gives one entry, and a checked object without
                    // an item is skipped.
                    if (discountObject.isChecked() && item != null) {
                        discountObjects.add(item.getCalculationItem());
                    }
                }
            }
        }
    }

    private CalculationItem(ComboItem comboItem) {
        this.id = comboItem.getId();
        // A chosen combo item always counts once within its combo.
        this.quantity = 1;
        PriceLevel priceLevel = comboItem.getPriceLevel();
        this.priceLevelId = priceLevel != null ? priceLevel.getId() : null;
        Item menuItem = comboItem.getMenuItem();
        this.modifierIds = menuItem != null ? new ArrayList<>(menuItem.getSelectedModifiersIds()) : new ArrayList<>();
    }

    private static List<CalculationItem> getCheckedComboItems(ComboMeal comboMeal) {
        List<CalculationItem> checkedItems = new ArrayList<>();
        if (comboMeal != null) {
            for (ComboGroup comboGroup : comboMeal.getComboGroups()) {
                for (ComboItem comboItem : comboGroup.getComboItems()) {
                    if (comboItem.isChecked()) {
                        checkedItems.add(new CalculationItem(comboItem));
                    }
                }
            }
        }
        return checkedItems;
    }
}
