package com.dorrifen.sdk.models.items

import com.google.gson.annotations.SerializedName

/**
 * Reasons why a given Order can't go on, thus being blocked.
 */
enum class ValidationCodeType {
    // Order does not match old OrderValidation entity & DataType
    @SerializedName("2000")
    ORDER_HAS_CHANGED,

    // Menu associated with Order not available at this time
    @SerializedName("2001")
    MENU_NOT_AVAILABLE,

    // Discount associated with Order no longer available at this time
    @SerializedName("2002")
    DISCOUNT_NOT_AVAILABLE,

    // Prices associated with Order has changed
    @SerializedName("2003")
    PRICES_HAS_CHANGED,

    // Delivery Fee associated with Order has changed
    @SerializedName("2004")
    DELIVERY_FEE_CHANGED,

    // Order Type selected on this Order is now unavailable.
    @SerializedName("2005")
    ORDER_TYPE_NOT_AVAILABLE
}
