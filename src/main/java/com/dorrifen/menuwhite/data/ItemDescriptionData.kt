package com.dorrifen.menuwhite.data

/**
 * Item description; when allergens are listed, allergenStartIndex and allergenLabelLength locate
 * the allergen label in the text (-1 and 0 when there is none).
 */
data class ItemDescriptionData(
    val description: String?,
    val allergenStartIndex: Int = -1,
    val allergenLabelLength: Int = 0
)
