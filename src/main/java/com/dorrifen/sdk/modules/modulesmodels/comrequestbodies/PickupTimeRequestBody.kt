/*
 * Pickup-time request: an optional singular point id at creation, plus a date that can be set
 * afterwards.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 * Structures data representing Pickup Times request
 */
data class PickupTimeRequestBody(
        @SerializedName("singular_point_id") var singularPointId: Int?) : RequestBody() {

    /**
     * Left null for today's times; Gson then leaves it out of the request.
     */
    @SerializedName("in_advance_date")
    private var inAdvanceDate: String? = null

    /**
     * Only way to set the private date; null restores the default of today.
     */
    fun setInAdvanceDate(inAdvanceDate: String?) {
        this.inAdvanceDate = inAdvanceDate
    }
}
