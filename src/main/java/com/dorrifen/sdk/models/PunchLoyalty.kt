/*
 * Describes a punch loyalty program as a Loyalty subtype whose fields Gson fills from JSON.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Annotations map snake_case JSON keys; channels has none, so Gson reads it from the key channels.
 */
data class PunchLoyalty(

    @SerializedName(value = "program_type")
    val programType: ProgramType,

    @SerializedName(value = "scanner_code_type")
    val scannerCodeType: String,

    val channels: List<Channel>,

    @SerializedName(value = "points_conversion_threshold")
    val pointsConversationThreshold: Long,

    @SerializedName(value = "currency_earned")
    val currencyEarned: Double,

    @SerializedName(value = "reward_tiers")
    val tiers: List<Int>): Loyalty() {

}
