package com.dorrifen.menuwhite.data

import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryTimesState
import java.util.Calendar

/**
 * Calendar bounds for scheduling a delivery, with the state of the delivery times.
 */
data class OrderInAdvanceDeliveryData(
    val minDate: Calendar,
    val maxDate: Calendar,
    val specialDates: List<Calendar?>,
    val highlightedDates: List<Calendar?>,
    val firstAvailableDate: Calendar,
    val deliveryTimesState: DeliveryTimesState
)
