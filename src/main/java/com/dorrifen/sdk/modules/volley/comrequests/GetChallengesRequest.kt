/*
 * Builds a Volley GET request for challenges, decoded by Gson into GetChallengesResponse and
 * passed to the listener.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetChallengesResponse

/**
 * No id goes into this URL: NetworkConstants.GET_CHALLENGES is used as it is, with no
 * String.format step.
 */
class GetChallengesRequest(context: Context, responseListener: Response.Listener<GetChallengesResponse>, errorListener: Response.ErrorListener) : GsonRequest<GetChallengesResponse>(
    context,
    Request.Method.GET,
    NetworkConstants.GET_CHALLENGES,
    null,
    null,
    GetChallengesResponse::class.java,
    responseListener,
    errorListener
)
