package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetStringResourcesResponse

/**
 * Loads every text of one customization set, in all of its languages.
 */
class GetStringResourcesRequest(
    context: Context,
    customizationSetId: String,
    responseListener: Response.Listener<GetStringResourcesResponse>?,
    errorListener: Response.ErrorListener?
) : GsonRequest<GetStringResourcesResponse>(
    context,
    Request.Method.GET,
    String.format(NetworkConstants.GET_STRING_RESOURCES, customizationSetId),
    null,
    null,
    GetStringResourcesResponse::class.java,
    responseListener,
    errorListener
)
