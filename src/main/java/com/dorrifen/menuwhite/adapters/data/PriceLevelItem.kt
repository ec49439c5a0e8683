package com.dorrifen.menuwhite.adapters.data

/**
 * Price level row; isSelected is changed in place when the customer picks a level.
 */
data class PriceLevelItem(
    val id: Long,
    val name: String,
    val description: String,
    var isSelected: Boolean,
    val dividerStyle: Int,
    val price: Int
)
