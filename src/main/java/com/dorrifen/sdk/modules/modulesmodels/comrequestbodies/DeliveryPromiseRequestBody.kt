/*
 * Holds a delivery-promise request whose coordinates default to 0.0, with store IDs, times and
 * precision set after construction.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 * Structures data representing Delivery Promise request
 */
data class DeliveryPromiseRequestBody(
        var latitude: Double = 0.0,
        var longitude: Double = 0.0) : RequestBody() {

    /**
     * These lateinit fields sit outside the constructor. They are excluded from the data class
     * equals, hashCode, copy and toString, and reading one before assignment throws.
     */
    @SerializedName("store_ids")
    lateinit var storeIds: List<Int>

    @SerializedName("expected_delivery_time")
    lateinit var expectedDeliveryTime: String

    @SerializedName("expected_pickup_time")
    lateinit var expectedPickupTime: String

    @SerializedName("time_unit_precision")
    lateinit var timeUnitPrecision: String

    enum class TimeUnitType(val type: String) {
        MINUTE("minute"),
        SECOND("second"),
        MILLISECOND("millisecond"),
        MICROSECOND("microsecond");

        // Same value as type
        val unitType: String
            get() = type
    }
}
