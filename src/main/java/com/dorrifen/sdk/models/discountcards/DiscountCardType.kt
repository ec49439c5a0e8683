/*
 * Describes a discount card kind read by Gson, with getters that derive the visible fields and
 * first values from the fields list. clone copies that list through the DiscountCardField clone
 * extension, because the data-class copy alone would share the same mutable field objects.
 */
package com.dorrifen.sdk.models.discountcards

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.State

/**
 * A kind of discount card the brand accepts, and, once the customer has filled in its fields, a
 * card of that kind. memc is the amount the card reduces the order by (hundredths), multiplied
 * by the number of cards when multiplyMemc is set; discountValue is the card's percentage off.
 */
data class DiscountCardType(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val state: State = State.DISABLED,
    @SerializedName("is_visible")
    val isVisible: Boolean = false,
    @SerializedName("max_number_in_cart")
    val maxNumberInCart: Int? = null,
    val memc: Double? = null,
    @SerializedName("multiply_memc")
    val multiplyMemc: Boolean = false,
    @SerializedName("discount_value")
    val discountValue: Double = 0.0,
    var fields: List<DiscountCardField>? = null
) {
    /**
     * The fields shown to the customer.
     */
    val filteredFields: List<DiscountCardField>?
        get() = fields?.filter { it.isVisible }

    /**
     * Null when fields is null, when no field is visible or when the first visible value is unset;
     * filteredFields builds a new list on each access.
     */
    val firstFilteredFieldValue: String?
        get() = filteredFields?.firstOrNull()?.value

    /**
     * Includes hidden fields, so it differs from firstFilteredFieldValue whenever the first field
     * is hidden.
     */
    val firstFieldValue: String?
        get() = fields?.firstOrNull()?.value

    /**
     * A copy with copies of the fields, so filling them in leaves this card type unchanged.
     */
    fun clone(): DiscountCardType = copy(fields = fields?.clone())
}
