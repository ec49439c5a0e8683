/*
 * Lists program kinds and the JSON strings Gson maps to each; UNKNOWN has no annotation, so Gson
 * matches it only by its literal name.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

enum class ProgramType {
    @SerializedName("points_unlock_redeemables")
    POINTS_UNLOCK_REDEEMABLE,
    @SerializedName("points_convert_to_currency")
    CONVERT_TO_CURRENCY,
    @SerializedName("surprise_and_delight")
    SURPRISE_AND_DELIGHT,
    @SerializedName("points_convert_to_rewards")
    POINTS_BASED_REWARDS,
    UNKNOWN
}
