/*
 * Common view of receipt lines, which Receipt.getOrderItems returns as one list; isDiscount
 * separates discount lines from the rest.
 */
package com.dorrifen.sdk.models.receipt;

import com.dorrifen.sdk.models.Images;

/**
 * One line of a receipt: a menu item, a combo meal or a discount.
 */
public interface OrderItemInterface {

    String getName();

    int getQuantity();

    int getSubtotal();

    Images getImage();

    boolean isFullyRefunded();

    boolean isDiscount();
}
