package com.dorrifen.menuwhite.adapters.data

import com.dorrifen.sdk.models.Subcategory

/**
 * Subcategory row of the menu list; isHeader marks the row shown above the subcategory's own items.
 */
data class SubcategoryData(
    val subcategory: Subcategory?,
    val isHeader: Boolean,
    val isSubcategoryEnabled: Boolean
)
