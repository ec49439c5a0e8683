/*
 * Models one discount card input as Gson reads it, plus a device-side validationError that Gson
 * skips because it is transient. That property sits outside the primary constructor, so the
 * data-class copy, equals and hashCode ignore it.
 */
package com.dorrifen.sdk.models.discountcards

import com.google.gson.annotations.SerializedName

/**
 * One input of a discount card, such as the card number; value is what the customer entered.
 * Fields not marked visible are kept on the card but not shown.
 */
data class DiscountCardField(
    val id: Int = 0,
    val label: String? = null,
    var value: String? = null,
    val tooltip: String? = null,
    @SerializedName("is_required")
    val isRequired: Boolean? = null,
    @SerializedName("is_numeric")
    val isNumeric: Boolean = false,
    @SerializedName("is_visible")
    val isVisible: Boolean = true
) {
    /**
     * Set by validation on the device and never sent; null means the field passed.
     */
    @Transient
    var validationError: String? = null

    /**
     * An empty-string error still counts as invalid.
     */
    val isValid: Boolean
        get() = validationError == null
}
