/*
 * Pairs a cart item with its index in the cart.
 */
package com.dorrifen.menuwhite.adapters.data;

import com.dorrifen.sdk.models.items.ItemInterface;

/**
 * A cart row of the order summary, with the index of the item in the cart.
 */
public class OrderSummaryAdapterItem {

    /**
     * Both fields are final and set only by the constructor, so a row never changes after it is
     * built.
     */
    private final int positionInCart;
    private final ItemInterface item;

    public OrderSummaryAdapterItem(int positionInCart, ItemInterface item) {
        this.positionInCart = positionInCart;
        this.item = item;
    }

    public int getPositionInCart() {
        return positionInCart;
    }

    public ItemInterface getItem() {
        return item;
    }
}
