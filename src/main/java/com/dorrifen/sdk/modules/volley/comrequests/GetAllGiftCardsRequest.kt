/*
 * Builds a Volley GET request for a customer's gift cards, with Gson decoding the reply into
 * GetAllGiftCardResponse for the response listener.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetAllGiftCardResponse

/**
 * customerId is the only argument given to String.format for the GET_ALL_GIFT_CARDS pattern, and a
 * null body is passed.
 */
class GetAllGiftCardsRequest(
    context: Context,
    customerId: Long,
    responseListener: Response.Listener<GetAllGiftCardResponse>,
    errorListener: Response.ErrorListener
    
) : GsonRequest<GetAllGiftCardResponse>(
    context,
    Request.Method.GET,
    String.format(NetworkConstants.GET_ALL_GIFT_CARDS, customerId),
    null,
    null,
    GetAllGiftCardResponse::class.java,
    responseListener,
    errorListener
)
