/*
 * Request body whose four fields are all nullable and serialized under snake_case names.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 * All fields are val, unlike the other bodies here, so any variation needs copy.
 */
data class PostRedemptionPunchPromotionBody(@SerializedName("venue_id") val venueId: Int?,
                                            @SerializedName("banked_currency") val bankedCurrency: Double?,
                                            @SerializedName("type_id") val typeId: Int?,
                                            @SerializedName("discount_id") val discountId: Long?) : RequestBody()
