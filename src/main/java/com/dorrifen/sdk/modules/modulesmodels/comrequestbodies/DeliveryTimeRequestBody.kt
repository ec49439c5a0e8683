/*
 * Delivery-time request: the three nullable constructor values are fixed at creation, while the
 * in-advance date can be set afterwards.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 * Structures data representing Delivery Times request
 */
data class DeliveryTimeRequestBody(
        @SerializedName("singular_point_id") var singularPointId: Int?,
        var latitude: Double?,
        var longitude: Double?) : RequestBody() {

    /**
     * Left null for today's times; Gson then leaves it out of the request.
     */
    @SerializedName("in_advance_date")
    private var inAdvanceDate: String? = null

    /**
     * The only way to set the private date; passing null restores today's default.
     */
    fun setInAdvanceDate(inAdvanceDate: String?) {
        this.inAdvanceDate = inAdvanceDate
    }
}
