/*
 * Carries three referral program flags that Gson reads from the snake_case JSON keys named in the
 * annotations.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

data class PunchReferralProgram (

    @SerializedName(value = "has_referral_program")
    val hasReferralProgram: Boolean,

    @SerializedName(value = "is_enabled")
    val isEnabled: Boolean,

    @SerializedName(value = "send_referral_code_on_registration")
    val sendReferralCodeOnRegistration: Boolean)
