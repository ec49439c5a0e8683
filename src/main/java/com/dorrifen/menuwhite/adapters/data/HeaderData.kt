package com.dorrifen.menuwhite.adapters.data

import com.dorrifen.menuwhite.data.ItemDescriptionData
import com.dorrifen.menuwhite.data.ItemInfoData

/**
 * Header row of the item screen: name, description with allergens and the price/kcal line.
 * titleMaxLines is 2 for combo and coupon items and 1 otherwise.
 */
data class HeaderData(
    val title: String,
    val descriptionData: ItemDescriptionData,
    val infoData: ItemInfoData,
    val titleMaxLines: Int,
    val titleContentDescription: String?,
    val descriptionContentDescription: String?,
    val infoContentDescription: String?
)
