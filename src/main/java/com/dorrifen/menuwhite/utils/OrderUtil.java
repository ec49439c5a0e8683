/*
 * Decides from an order's status and cancel deadline whether the customer can still cancel it.
 */
package com.dorrifen.menuwhite.utils;

import com.dorrifen.sdk.models.OrderStatus;

import java.util.Date;

public class OrderUtil {

    private OrderUtil() {
    }

    /**
     * An order can be cancelled while it is not cancelled already and its cancel deadline has not
     * passed; without a deadline it cannot be cancelled.
     */
    public static boolean orderCanBeCanceled(OrderStatus status, Date cancelUntil) {
        // Compared with the device clock at call time. before is strict, so at exactly the
        // deadline the order can no longer be cancelled.
        return status != OrderStatus.CANCELED
                && cancelUntil != null
                && new Date().before(cancelUntil);
    }
}
