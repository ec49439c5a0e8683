/*
 * Feature switches of a DLC integration, which Gson reads from the snake_case keys below,
 * including a nested referral program object.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

data class Features(
    @SerializedName("rich_messages") val richMessagesFeature: Boolean,
    @SerializedName("referral_program") val referral: PunchReferralProgram,
    @SerializedName("checkin_by_receipt_code") val checkInByReceiptCode: Boolean,
    @SerializedName("has_challenges") val hasChallenges: Boolean
)
