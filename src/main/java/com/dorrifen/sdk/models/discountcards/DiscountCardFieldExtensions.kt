package com.dorrifen.sdk.models.discountcards

/**
 * A copy of every field, so edits to the copies leave the originals unchanged. Validation errors
 * are not copied.
 */
fun List<DiscountCardField>.clone(): List<DiscountCardField> = map { it.copy() }
