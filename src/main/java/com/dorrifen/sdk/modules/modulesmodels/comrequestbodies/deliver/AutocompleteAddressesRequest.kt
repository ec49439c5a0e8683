package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.deliver

import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody

/**
 * The text typed so far; the position, when known, ranks nearby addresses first.
 */
data class AutocompleteAddressesRequest(var input: String,
                                        var latitude: Double?,
                                        var longitude: Double?) : RequestBody()
