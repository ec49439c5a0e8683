/*
 * Maps the JSON payment status strings, from a reserved amount through a full refund, to
 * constants. Any other string decodes to null.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

enum class PaymentStatus {
    @SerializedName("reserved")
    RESERVED,
    @SerializedName("paid")
    PAID,
    @SerializedName("refunded_partially")
    REFUNDED_PARTIALLY,
    @SerializedName("refunded_fully")
    REFUNDED_FULLY
}
