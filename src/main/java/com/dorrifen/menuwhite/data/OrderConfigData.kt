package com.dorrifen.menuwhite.data

import com.dorrifen.sdk.models.OrderType
import java.util.Date

/**
 * Pickup times for the selected day (null or empty when there are none) and the order types the
 * venue offers.
 */
data class OrderConfigData(
    val pickupTimes: List<Date>?,
    val orderTypes: List<OrderType>,
    val selectedDate: Date?
)
