package com.dorrifen.menuwhite.adapters.data

import com.dorrifen.sdk.models.items.ItemInterface

/**
 * Row of the combo choice overlay. type is the overlay's HEADER_TYPE or ITEM_TYPE; header rows
 * carry only a name.
 */
data class ComboOverlayAdapterItem(
    val type: Int,
    val name: String?,
    val item: ItemInterface? = null,
    val description: String? = null,
    val imageUrl: String? = null
)
