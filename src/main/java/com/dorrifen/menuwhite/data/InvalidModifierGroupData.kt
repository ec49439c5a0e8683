package com.dorrifen.menuwhite.data

/**
 * Adapter positions of the modifier groups that fail validation; existImage tells the screen that
 * an image row sits above them.
 */
data class InvalidModifierGroupData(
    val existImage: Boolean,
    val ids: List<Int>
)
