package com.dorrifen.menuwhite.adapters.data

/**
 * Quantity row of the item screen. quantity is a var so the row can be updated in place.
 */
data class QuantityData(
    var quantity: Int,
    val isUpdate: Boolean,
    val dividerStyle: Int,
    val isDisabled: Boolean,
    val labelContentDescription: String?,
    val plusContentDescription: String?,
    val minusContentDescription: String?
)
