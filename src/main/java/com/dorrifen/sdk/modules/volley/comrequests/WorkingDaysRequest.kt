/*
 * Builds a Volley POST request for working dates, sending a FoodspotTimesRequestBody and parsing
 * the reply into WorkingDaysResponse.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.FoodspotTimesRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comresponses.WorkingDaysResponse

/**
 * id and orderTypeId go into GET_WORKING_DATES in that order, and body is the only non-null fourth
 * argument in these requests; it may still be null, because its type is nullable.
 */
class WorkingDaysRequest(context: Context,
                         id: Int,
                         orderTypeId: Int,
                         body: FoodspotTimesRequestBody?,
                         responseListener: Response.Listener<WorkingDaysResponse>, errorListener: Response.ErrorListener) : GsonRequest<WorkingDaysResponse>(
    context,
    Request.Method.POST,
    String.format(NetworkConstants.GET_WORKING_DATES, id, orderTypeId),
    body,
    null,
    WorkingDaysResponse::class.java,
    responseListener,
    errorListener
)
