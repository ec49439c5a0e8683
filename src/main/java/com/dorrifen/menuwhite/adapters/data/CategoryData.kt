package com.dorrifen.menuwhite.adapters.data

import com.dorrifen.sdk.models.Category

/**
 * Category header row of the menu list.
 */
data class CategoryData(val category: Category)
