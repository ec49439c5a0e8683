package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * A menu category and its subcategories.
 */
data class Category(
    val id: Int = 0,
    val name: String = "",
    val position: Int = 0,
    @SerializedName("subcategories")
    val subcategories: MutableList<Subcategory> = mutableListOf()
) {

    /**
     * True when at least one subcategory is visible and active.
     */
    fun existAtLeastOneAvailableSubcategory(): Boolean =
        subcategories.any { it.isVisible && !it.isDisabled() }
}
