/*
 * Receipt line for a discount, filled by Gson and placed last by Receipt.getOrderItems. It nests
 * the combo meals and menu items the discount covered; both getters return a new empty list rather
 * than null when their key is absent.
 */
package com.dorrifen.sdk.models.receipt;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * A discount of an order receipt, with the combo meals and menu items it was applied to.
 */
public class OrderDiscount implements OrderItemInterface {

    private long id;
    private String name;
    private int quantity;
    private int subtotal;
    private Images image;
    @SerializedName("is_fully_refunded")
    private boolean isFullyRefunded;
    @SerializedName("combo_meals")
    private List<OrderComboMeal> comboMeals;
    @SerializedName("menu_items")
    private List<OrderItem> menuItems;

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    @Override
    public int getSubtotal() {
        return subtotal;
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
        // Always true here, while OrderItem and OrderComboMeal return false, which is how code
        // holding OrderItemInterface tells discounts apart.
        return true;
    }

    public List<OrderComboMeal> getComboMeals() {
        return comboMeals != null ? comboMeals : new ArrayList<>();
    }

    public List<OrderItem> getMenuItems() {
        return menuItems != null ? menuItems : new ArrayList<>();
    }
}
