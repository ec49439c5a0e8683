/*
 * Holds one 3-D Secure step as a Kotlin data class, so equality and copy come from its six
 * properties. Only type is required; token, url, method, paymentData and paymentMethodType default
 * to null and are filled as the step needs. In the enum, @SerializedName drives Gson decoding,
 * while value carries the same string for code that passes it on.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * A 3-D Secure step requested by the payment processor, decoded from the approval action of a
 * payment: a fingerprint or challenge with its token, or a redirect to a URL.
 */
data class ThreeDSecureApprovalAction(
    val type: ThreeDSActionType,
    val token: String? = null,
    val url: String? = null,
    val method: String? = null,
    val paymentData: String? = null,
    val paymentMethodType: String? = null
) {
    /**
     * The value is the action type name the processor's components expect.
     */
    enum class ThreeDSActionType(val value: String) {
        @SerializedName("threeDS2Fingerprint")
        FINGERPRINT_ACTION("threeDS2Fingerprint"),
        @SerializedName("threeDS2Challenge")
        CHALLENGE_ACTION("threeDS2Challenge"),
        @SerializedName("redirect")
        REDIRECT_ACTION("redirect")
    }
}
