/*
 * Receipt line for a combo meal, filled by Gson and listed by Receipt.getOrderItems after the menu
 * items. isDiscount is always false here, which separates it from OrderDiscount lines.
 */
package com.dorrifen.sdk.models.receipt;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * A combo meal of an order receipt; its order items are the chosen main and side items.
 */
public class OrderComboMeal implements OrderItemInterface {

    private long id;
    private String name;
    private int quantity;
    private int subtotal;
    private Images image;
    @SerializedName("is_fully_refunded")
    private boolean isFullyRefunded;
    @SerializedName("order_items")
    private List<OrderItem> orderItems;

    /**
     * Not part of OrderItemInterface, so code holding the interface type must cast to read it.
     */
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
        return false;
    }

    public List<OrderItem> getOrderItems() {
        // Without order_items, each call returns a new empty list that is not stored.
        return orderItems != null ? orderItems : new ArrayList<>();
    }
}
