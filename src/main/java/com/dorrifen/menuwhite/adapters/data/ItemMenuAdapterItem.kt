package com.dorrifen.menuwhite.adapters.data

/**
 * One row of the item customization list; type says which of the data fields is set.
 */
data class ItemMenuAdapterItem(
    val type: ItemType,
    val imageData: ImageData? = null,
    val headerData: HeaderData? = null,
    val quantityData: QuantityData? = null,
    val priceLevelItem: PriceLevelItem? = null,
    val modifierGroupItem: ModifierGroupItem? = null,
    val modifierItem: ModifierItem? = null,
    val commentData: CommentData? = null,
    val disclaimerData: DisclaimerData? = null
)
