package com.dorrifen.menuwhite.data

import com.dorrifen.sdk.models.FoodType

/**
 * Price and kcal line of the item header; the first highlightLength characters are emphasised.
 */
data class ItemInfoData(
    val info: CharSequence,
    val highlightLength: Int,
    val foodType: FoodType?
)
