/*
 * Builds a request for a customer's identification codes, with Gson parsing the reply into
 * GetIdentificationCodeResponse.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetIdentificationCodeResponse

/**
 * Although the class name begins with Get, this request uses POST with a null body, and customerId
 * is the only value filled into GET_IDENTIFICATION_CODES.
 */
class GetIdentificationCodeRequest(context: Context, customerId: Long,
                                   responseListener: Response.Listener<GetIdentificationCodeResponse>, errorListener: Response.ErrorListener) : GsonRequest<GetIdentificationCodeResponse>(
    context,
    Request.Method.POST,
    String.format(NetworkConstants.GET_IDENTIFICATION_CODES, customerId),
    null,
    null,
    GetIdentificationCodeResponse::class.java,
    responseListener,
    errorListener
)
