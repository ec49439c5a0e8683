package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 * The promo or loyalty code the customer typed.
 */
data class PromotionRequestBody(
        @SerializedName("promo_code") var promoCode: String) : RequestBody()
