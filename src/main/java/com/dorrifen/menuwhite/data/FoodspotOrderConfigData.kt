/*
 * An immutable holder; foodspotTimes and selectedDate may be null, while selectedFoodspotTime is
 * always required.
 */
package com.dorrifen.menuwhite.data

import com.dorrifen.sdk.models.FoodspotTime
import java.util.Date

data class FoodspotOrderConfigData(
    val foodspotTimes: List<FoodspotTime>?,
    val selectedFoodspotTime: FoodspotTime,
    val selectedDate: Date?
)
