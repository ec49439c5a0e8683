/*
 * Reads the foodspot name and address from a receipt's delivery additional info. It returns an
 * empty string instead of null when the info or the field is missing, so the result can be shown
 * without a null check.
 */
package com.dorrifen.menuwhite.utils;

import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.receipt.Receipt;

/**
 * Foodspot details of a foodspot order's receipt, which carries the foodspot as its delivery
 * address: the place is the foodspot's name.
 */
public class FoodspotUtil {

    private FoodspotUtil() {
    }

    /**
     * The receipt itself must be non-null; only its delivery info and that info's fields may be
     * missing.
     */
    public static String getFoodspotName(Receipt receipt) {
        DeliveryAddress address = receipt.getDeliveryAdditionalInfo();
        return address != null && address.getPlace() != null ? address.getPlace() : "";
    }

    public static String getFoodspotAddress(Receipt receipt) {
        DeliveryAddress address = receipt.getDeliveryAdditionalInfo();
        return address != null && address.getFormattedAddress() != null ? address.getFormattedAddress() : "";
    }
}
