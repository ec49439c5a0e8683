/*
 * A single callback with no arguments.
 */
package com.dorrifen.menuwhite.callbacks;

/**
 * Told when the customer has cancelled the order shown in a receipt.
 */
public interface OrderStatusListener {

    void onOrderCanceled();
}
