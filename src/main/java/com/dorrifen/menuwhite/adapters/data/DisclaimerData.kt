package com.dorrifen.menuwhite.adapters.data

/**
 * visible is a var so the row can be shown or hidden in place when the allergens change.
 */
data class DisclaimerData(
    val text: String,
    val cellContentDescription: String?,
    val textContentDescription: String?,
    var visible: Boolean
)
