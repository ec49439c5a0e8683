/*
 * Holds one stored gift card parsed from JSON by Gson, with SerializedName mapping snake_case keys
 * onto properties and balance read as a Double.
 */
package com.dorrifen.sdk.models.gift_cards

import com.google.gson.annotations.SerializedName

data class GiftCard(
    @SerializedName("stored_payment_method_id")
    var storePaymentMethodId: Long,
    @SerializedName("card_number")
    var cardNumber: String,
    @SerializedName("masked_number")
    var maskerNumber: String,
    var balance: Double,
    @SerializedName("expiration_date")
    var expirationDate: String,
    @SerializedName("last_four_digits")
    var lastFourDigits: String
)
