package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

/**
 * The customer's position, used to sort the venues a discount is valid at by distance.
 */
data class DiscountVenuesRequestBody(
        var latitude: Double?,
        var longitude: Double?) : RequestBody()
