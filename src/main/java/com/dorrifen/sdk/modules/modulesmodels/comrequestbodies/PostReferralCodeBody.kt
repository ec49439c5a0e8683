/*
 * Body carrying the referral code under the JSON key "referral_code".
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

data class PostReferralCodeBody(
        @SerializedName("referral_code") var referralCode: String) : RequestBody()
