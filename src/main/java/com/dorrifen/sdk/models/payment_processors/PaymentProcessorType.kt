/*
 * Maps processor type strings in JSON to constants through Gson; each value is the constant's name
 * in lowercase, and a string that matches none of them is read as null rather than raising an
 * error.
 */
package com.dorrifen.sdk.models.payment_processors

import com.google.gson.annotations.SerializedName

/**
 * Payment processors a brand can use; Gson maps the processor "type" values onto these constants.
 */
enum class PaymentProcessorType {
    @SerializedName("adyen")
    ADYEN,
    @SerializedName("aurus")
    AURUS,
    @SerializedName("ccv")
    CCV,
    @SerializedName("cybersource")
    CYBERSOURCE,
    @SerializedName("gift_card")
    GIFT_CARD,
    @SerializedName("menupay")
    MENUPAY,
    @SerializedName("paystack")
    PAYSTACK,
    @SerializedName("powertranz")
    POWERTRANZ,
    @SerializedName("saferpay")
    SAFERPAY,
    @SerializedName("toast")
    TOAST,
    @SerializedName("transbank")
    TRANSBANK
}
