package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

/**
 * The customer's estimated time of arrival at the venue, in minutes.
 */
data class ETARequestBody(var eta: Double?) : RequestBody()
