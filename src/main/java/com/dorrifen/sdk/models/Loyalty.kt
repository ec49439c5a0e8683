/*
 * Gson fills the read-only properties from the brand's loyalty JSON. The defaults apply only where
 * keys are absent, and subclasses inherit the same fields.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * The brand's loyalty program settings. PunchLoyalty adds the program type, conversion and tier
 * fields, which both loyalty modules read.
 */
open class Loyalty {
    val id: Long = 0

    @SerializedName("card_code_type")
    val cardCodeType: String? = null

    @SerializedName("tos_link")
    val tosLink: String? = null

    @SerializedName("faq_link")
    val faqLink: String? = null

    @SerializedName("base_redeemable_name")
    val baseRedeemableName: String? = null

    @SerializedName("base_redeemable_image_url")
    val baseRedeemableImageUrl: String? = null

    /**
     * Stays 0 when the response has no points_limit key.
     */
    @SerializedName("points_limit")
    val pointsLimit: Int = 0

    @SerializedName("allow_for_pos")
    val isAllowForPos: Boolean = false

    @SerializedName("allow_for_kiosk")
    val isAllowForKiosk: Boolean = false

    @SerializedName("reward_tier_enabled")
    val isRewardTierEnabled: Boolean = false

    @SerializedName("highlight_last_reward_tier")
    val isHighlightLastRewardTier: Boolean = false

    @SerializedName("show_reward_tiers")
    val showRewardTiers: Boolean = false

    @SerializedName("reward_tiers_type")
    val rewardTiersType: LoyaltyRewardTierType = LoyaltyRewardTierType.LIST

    /**
     * How reward tiers are laid out.
     */
    enum class LoyaltyRewardTierType {
        @SerializedName("list")
        LIST
    }
}
