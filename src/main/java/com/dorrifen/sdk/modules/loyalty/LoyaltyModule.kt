/*
 * Declares the loyalty operations the SDK exposes: plain getters and setters for program settings,
 * referral flags and customer loyalty state, plus calls that take a Volley listener pair. Those
 * listener-based methods return nothing. Their outcome arrives only through the success listener,
 * typed by the method, or the error listener.
 */
package com.dorrifen.sdk.modules.loyalty

import com.android.volley.Response
import com.dorrifen.sdk.models.CustomerAccountLoyalty
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.models.Loyalty
import com.dorrifen.sdk.models.ProgramType
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AddPromotionResponse
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardResponse
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardTiersResponse

interface LoyaltyModule {

    fun hasLoyalty(): Boolean

    fun getPointsBalance(): Int

    fun getScannerCodeType(): String

    fun getCardCodeType(): String

    fun getTosLink(): String

    fun getFaqLink(): String

    fun getBaseRedeemableName(): String

    fun getBaseRedeemableImageUrl(): String

    fun getPointsConversionThreshold(): Long

    fun getPointsLimit(): Int

    fun getCurrencyWillEarned(): Double

    fun getProgramType(): ProgramType

    fun isAllowForPos(): Boolean

    fun isAllowForKiosk(): Boolean

    fun isRewardTierEnabled(): Boolean

    fun isHighlightLastRewardTier(): Boolean

    fun showRewardTiers(): Boolean

    fun getRewardTiersTypes(): Loyalty.LoyaltyRewardTierType

    /**
     * The tiers are not returned. They arrive as a RewardTiersResponse in responseListener, and
     * failures go to errorListener.
     */
    fun getRewardTiers(responseListener: Response.Listener<RewardTiersResponse>, errorListener: Response.ErrorListener)

    fun getReferralsExists(): Boolean

    fun setReferralsExists(referralsExists: Boolean)

    fun getReferralsEnabled(): Boolean

    fun getSendReferralCodeOnRegistration(): Boolean

    fun setSendReferralCodeOnRegistration(sendReferralCodeOnRegistration: Boolean)

    fun setReferralsEnabled(referralsEnabled: Boolean)

    fun getCustomerAccountLoyalty(): CustomerAccountLoyalty

    /**
     * loyaltyId may be null, and the success listener is typed Any, so callers must check and cast
     * the result themselves.
     */
    fun getLoyaltiesForBrand(brandId: Long, loyaltyId: Int?, responseListener: Response.Listener<Any>, errorListener: Response.ErrorListener)

    fun getListOfRewardDiscounts(responseListener: Response.Listener<RewardResponse>, errorListener: Response.ErrorListener)

    /**
     * Promotion and coupon lists are returned directly, unlike reward discounts, which come back
     * through a callback.
     */
    fun getListOfPromotionDiscounts(): List<Discount>

    fun getListOfCouponDiscounts(): List<Discount>

    fun applyCoupon(loyaltyCode: String, responseListener: Response.Listener<AddPromotionResponse>, errorListener: Response.ErrorListener)
}
