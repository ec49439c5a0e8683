package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

/**
 * The vehicle description staff use to find the customer at curbside pickup.
 */
data class SaveCustomerVehicleRequestBody(var info: String?) : RequestBody()
