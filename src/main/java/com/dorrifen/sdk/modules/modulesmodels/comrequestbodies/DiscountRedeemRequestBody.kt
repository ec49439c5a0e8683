package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 * Structures data representing the venue a discount is redeemed at
 */
data class DiscountRedeemRequestBody(
        @SerializedName("venue_id") var venueId: Long?) : RequestBody()
