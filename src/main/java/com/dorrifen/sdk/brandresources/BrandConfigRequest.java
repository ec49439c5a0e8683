/*
 * Sends a GET to the brand config address for one customization set, parsed by GsonRequest into
 * GetBrandConfigResponse. parseJson also keeps the raw data object, which BrandResourceManager
 * stores and later wraps back into a response.
 */
package com.dorrifen.sdk.brandresources;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetBrandConfigResponse;
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest;

/**
 * Reads the brand config of a customization set. Besides the parsed response it keeps the
 * config as JSON (the answer's "data" object) so that it can be stored as it came.
 */
class BrandConfigRequest extends GsonRequest<GetBrandConfigResponse> {

    /**
     * Volatile because it is written in parseJson and read from the response listener, which can
     * run on another thread; null until a parse succeeds.
     */
    private volatile String brandConfigJson;

    BrandConfigRequest(Context context, String customizationSetId,
                       Response.Listener<GetBrandConfigResponse> responseListener,
                       Response.ErrorListener errorListener) {
        super(context, Request.Method.GET, String.format(NetworkConstants.GET_BRAND_CONFIG, customizationSetId),
                null, null, GetBrandConfigResponse.class, responseListener, errorListener);
    }

    String getBrandConfigJson() {
        return brandConfigJson;
    }

    @Override
    protected GetBrandConfigResponse parseJson(String json) {
        GetBrandConfigResponse response = super.parseJson(json);
        if (response != null) {
            JsonElement data = JsonParser.parseString(json).getAsJsonObject().get("data");
            // Stays null when the answer has no data member or it is not an object, and the caller
            // then stores nothing.
            brandConfigJson = data != null && data.isJsonObject() ? data.toString() : null;
        }
        return response;
    }
}
