/*
 * Builds a Volley DELETE request for one rich message, with the id of that message substituted
 * into NetworkConstants.DELETE_RICH_MESSAGES through String.format.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse

/**
 * Sends a null body and parses the reply into the raw BaseResponse class, so the listener receives
 * a BaseResponse<*> with no specific payload type.
 */
class DeleteRichMessagesRequest(
                                context: Context,
                                messageId: Long,
                                responseListener: Response.Listener<BaseResponse<*>>,
                                errorListener: Response.ErrorListener
) : GsonRequest<BaseResponse<*>>(
    context,
    Request.Method.DELETE,
    String.format(NetworkConstants.DELETE_RICH_MESSAGES, messageId),
    null,
    null,
    BaseResponse::class.java,
    responseListener,
    errorListener
)
