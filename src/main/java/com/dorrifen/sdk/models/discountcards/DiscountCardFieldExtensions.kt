package com.dorrifen.sdk.models.discountcards

/**
 * A copy of every field, so edits to the copies leave the originals unchanged. Validation errors
 * are copied too, so validated fields handed to the form show them.
 */
fun List<DiscountCardField>.clone(): List<DiscountCardField> = map { field -> field.copy().also { it.validationError = field.validationError } }
