/*
 * The item never changes after construction; the selected flag is the one mutable part, switched
 * by the checkbox in PaymentSummaryAdapter.
 */
package com.dorrifen.menuwhite.adapters.ordersummary;

import com.dorrifen.sdk.models.items.ItemInterface;

/**
 * A row of the bill when paying at a table: an ordered item and whether the customer pays for it
 * now.
 */
public class ListItem {

    private final ItemInterface item;
    /**
     * PaymentSummaryAdapter writes the checkbox state here, so its listener reads the current
     * choice from these objects.
     */
    private boolean selected;

    public ListItem(ItemInterface item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

    public ItemInterface getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
