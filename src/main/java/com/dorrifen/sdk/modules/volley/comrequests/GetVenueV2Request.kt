/*
 * Builds a Volley GET request for one venue from GET_VENUE_V2, with the reply decoded into
 * GetVenueResponse.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetVenueResponse

/**
 * Unlike the other requests here, both listeners are nullable, and they are handed to GsonRequest
 * unchanged.
 */
class GetVenueV2Request(context: Context, venueId: Long,
                        responseListener: Response.Listener<GetVenueResponse>?, errorListener: Response.ErrorListener?) : GsonRequest<GetVenueResponse>(
    context,
    Request.Method.GET,
    String.format(NetworkConstants.GET_VENUE_V2, venueId),
    null,
    null,
    GetVenueResponse::class.java,
    responseListener,
    errorListener
)
