package com.dorrifen.menuwhite.adapters.data

import com.dorrifen.sdk.models.items.ItemInterface

/**
 * Item or combo row of the menu list, with its formatted price and the quantity already in the cart.
 */
data class ItemData(
    val item: ItemInterface,
    val price: String,
    val quantity: Int,
    val isAvailable: Boolean
)
