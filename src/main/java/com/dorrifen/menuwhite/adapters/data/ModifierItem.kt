package com.dorrifen.menuwhite.adapters.data

import com.dorrifen.sdk.models.Allergen

/**
 * Modifier row. isSingleRequiredChoice is set for a group with exactly one required choice (min
 * and max 1), isSingleOptionalChoice for one optional choice (min 0, max 1).
 */
data class ModifierItem(
    val id: Long,
    val name: String?,
    val description: String,
    val imageUrl: String?,
    var isSelected: Boolean,
    val isSingleRequiredChoice: Boolean,
    val isSingleOptionalChoice: Boolean,
    val groupId: Long,
    val price: Int,
    val calories: Int,
    val allergens: List<Allergen>,
    val isExpandableGroupsEnabled: Boolean = false
)
