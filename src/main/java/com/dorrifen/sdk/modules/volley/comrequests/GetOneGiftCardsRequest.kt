/*
 * Builds a Volley GET request for one gift card of one customer, with the reply parsed into
 * GetOneGiftCardResponse.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetOneGiftCardResponse

/**
 * String.format gets customerId first and giftCardId second, so GET_ONE_GIFT_CARD's placeholders
 * must follow that order, or the two ids land in the wrong places.
 */
class GetOneGiftCardsRequest(
    context: Context,
    customerId: Long,
    giftCardId:Long,
    responseListener: Response.Listener<GetOneGiftCardResponse>,
    errorListener: Response.ErrorListener

) : GsonRequest<GetOneGiftCardResponse>(
    context,
    Request.Method.GET,
    String.format(NetworkConstants.GET_ONE_GIFT_CARD, customerId, giftCardId),
    null,
    null,
    GetOneGiftCardResponse::class.java,
    responseListener,
    errorListener
)
