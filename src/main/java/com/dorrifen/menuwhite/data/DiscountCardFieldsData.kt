/*
 * Wraps the field list with one flag that is read back through isNewCard, so here a new card and a
 * label typeface update are the same condition.
 */
package com.dorrifen.menuwhite.data

import com.dorrifen.sdk.models.discountcards.DiscountCardField

/**
 * Fields of a discount card being edited; a new card also gets the label typeface update.
 */
class DiscountCardFieldsData(
    private val fields: List<DiscountCardField>,
    private val shouldUpdateLabelTypeface: Boolean
) {
    fun getFields(): List<DiscountCardField> = fields

    fun isNewCard(): Boolean = shouldUpdateLabelTypeface
}
