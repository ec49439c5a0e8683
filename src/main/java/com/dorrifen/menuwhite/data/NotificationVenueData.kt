package com.dorrifen.menuwhite.data

import com.dorrifen.sdk.models.ItemValid
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.Venue

/**
 * Flags that decide which venue notice the menu and item screens show. isDeliveringNow is null
 * unless the order is a delivery with a delivery venue.
 */
data class NotificationVenueData(
    val venue: Venue? = null,
    val isVenueClosingSoon: Boolean = false,
    val isDeliveringNow: Boolean? = null,
    val currentOrderType: OrderType? = null,
    val isDeliveryLater: Boolean = false,
    val isFoodspotOpen: Boolean = false,
    val isDisabledDeliveryPromise: Boolean = false,
    val isDeliveryAdvanced: Boolean = false,
    val itemValid: ItemValid? = null,
    val isComboOrCouponItem: Boolean = false
) {
    /**
     * Item screen notice: whether the item can be added, with the delivery flags.
     */
    constructor(
        isDeliveringNow: Boolean?,
        itemValid: ItemValid,
        isDeliveryAdvanced: Boolean,
        isDisabledDeliveryPromise: Boolean,
        isComboOrCouponItem: Boolean
    ) : this(
        null, false, isDeliveringNow, null, false, false,
        isDisabledDeliveryPromise, isDeliveryAdvanced, itemValid, isComboOrCouponItem
    )
}
