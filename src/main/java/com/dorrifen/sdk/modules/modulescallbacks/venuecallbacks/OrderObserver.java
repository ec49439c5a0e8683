/*
 * One-method listener handed the updated Order object itself rather than a description of the
 * change.
 */
package com.dorrifen.sdk.modules.modulescallbacks.venuecallbacks;

import com.dorrifen.sdk.models.Order;

/**
 * Told when the stored copy of one order changes.
 */
public interface OrderObserver {

    void onOrderUpdated(Order order);
}
