/*
 * Builds a Volley GET request for a brand's Dlc integration, with Gson parsing the reply into
 * DlcIntegrationResponse.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DlcIntegrationResponse

/**
 * brandId is the one argument that String.format fills into GET_DLC_INTEGRATION, and no request
 * body is sent.
 */
class GetDlcIntegrationRequest(context: Context, brandId: Long, responseListener: Response.Listener<DlcIntegrationResponse>,
                               errorListener: Response.ErrorListener) : GsonRequest<DlcIntegrationResponse>(
    context,
    Request.Method.GET,
    String.format(NetworkConstants.GET_DLC_INTEGRATION, brandId),
    null,
    null,
    DlcIntegrationResponse::class.java,
    responseListener,
    errorListener
)
