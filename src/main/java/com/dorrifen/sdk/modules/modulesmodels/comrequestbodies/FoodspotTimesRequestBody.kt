/*
 * Foodspot-time request: the foodspot id is given at creation, and an in-advance date may be set
 * later.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 * Structures data representing Foodspot Times request
 */
data class FoodspotTimesRequestBody(
        @SerializedName("foodspot_id") var foodspotId: Long?) : RequestBody() {

    /**
     * Left null for today's times; Gson then leaves it out of the request.
     */
    @SerializedName("in_advance_date")
    private var inAdvanceDate: String? = null

    /**
     * Sole setter for the private date; null returns it to today's times.
     */
    fun setInAdvanceDate(inAdvanceDate: String?) {
        this.inAdvanceDate = inAdvanceDate
    }
}
