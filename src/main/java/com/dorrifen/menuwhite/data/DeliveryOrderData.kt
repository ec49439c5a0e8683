package com.dorrifen.menuwhite.data

import com.dorrifen.sdk.models.DeliveryAddress
import com.dorrifen.sdk.models.Discount

/**
 * Result of a saved delivery configuration: the chosen address and the discount the flow started with.
 */
data class DeliveryOrderData(
    val deliveryAddress: DeliveryAddress,
    val discount: Discount?
)
