/*
 * Builds a Volley GET request for a brand's gift-card configuration, with Gson decoding the reply
 * into GiftCardConfigResponse.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GiftCardConfigResponse

/**
 * brandId is the one argument String.format puts into GET_GIFT_CARD_CONFIG, and the fourth
 * argument, the body, stays null.
 */
class GiftCardConfigRequest(
    context: Context,
    brandId: Long,
    responseListener: Response.Listener<GiftCardConfigResponse>,
    errorListener: Response.ErrorListener

) : GsonRequest<GiftCardConfigResponse>(
    context,
    Request.Method.GET,
    String.format(NetworkConstants.GET_GIFT_CARD_CONFIG, brandId),
    null,
    null,
    GiftCardConfigResponse::class.java,
    responseListener,
    errorListener
)
