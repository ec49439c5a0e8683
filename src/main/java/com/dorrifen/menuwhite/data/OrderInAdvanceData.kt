package com.dorrifen.menuwhite.data

import java.util.Calendar

/**
 * Calendar bounds for ordering in advance; specialDates are the disabled days.
 */
data class OrderInAdvanceData(
    val minDate: Calendar,
    val maxDate: Calendar,
    val specialDates: List<Calendar>,
    val highlightedDates: List<Calendar>,
    val firstAvailableDate: Calendar
)
