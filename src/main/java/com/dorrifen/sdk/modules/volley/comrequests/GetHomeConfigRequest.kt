/*
 * Overrides GsonRequest.parseJson to cut the answer down by hand with JsonParser instead of
 * mapping it onto a class. Every failed shape check yields null rather than an error.
 */
package com.dorrifen.sdk.modules.volley.comrequests

import android.app.Application
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.JsonParser
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants

/**
 * Loads the home screen layout of one customization set. The listener gets the sections as JSON
 * text (the array under data.home_config), ready to be stored, or null when the answer has none.
 */
class GetHomeConfigRequest(
    application: Application,
    customizationSetId: String,
    responseListener: Response.Listener<String?>,
    errorListener: Response.ErrorListener
) : GsonRequest<String>(
    application,
    Request.Method.GET,
    String.format(NetworkConstants.GET_HOME_CONFIG, customizationSetId),
    null,
    null,
    String::class.java,
    responseListener,
    errorListener
) {

    override fun parseJson(json: String): String? {
        if (json.isBlank()) return null
        // Malformed text throws JsonSyntaxException, a JsonParseException, which
        // GsonRequest.parseNetworkResponse turns into a ParseError.
        val root = JsonParser.parseString(json)
        if (!root.isJsonObject) return null
        val data = root.asJsonObject.get(DATA_KEY)
        // An answer whose data is missing, null or an array stops here with null.
        if (data == null || !data.isJsonObject) return null
        val homeConfig = data.asJsonObject.get(HOME_CONFIG_KEY)
        // toString gives the element back as compact JSON text: for {"data":{"home_config":[]}} it
        // returns "[]", and an explicit JSON null returns null.
        return if (homeConfig == null || homeConfig.isJsonNull) null else homeConfig.toString()
    }

    private companion object {
        const val DATA_KEY = "data"
        const val HOME_CONFIG_KEY = "home_config"
    }
}
