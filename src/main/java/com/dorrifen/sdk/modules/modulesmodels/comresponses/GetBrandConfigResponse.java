/*
 * Keeps brand icons and images in two maps and joins them when asked.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Brand assets keyed by name; each value is an object with internal_name, path and optional
 * path_rtl.
 */
public class GetBrandConfigResponse extends BaseResponse<GetBrandConfigResponse> {

    private Map<String, JsonElement> icons;
    private Map<String, JsonElement> images;

    /**
     * Icons and images in one map. An image stored under the same key as an icon replaces it.
     */
    public Map<String, JsonElement> getAllAssets() {
        // A new LinkedHashMap on each call keeps icons first and leaves the response maps
        // untouched. With icons {a, b} and images {b, c}, the result is a, b (image value), c,
        // because an overwritten key keeps its place.
        Map<String, JsonElement> assets = new LinkedHashMap<>();
        if (getData().icons != null) {
            assets.putAll(getData().icons);
        }
        if (getData().images != null) {
            assets.putAll(getData().images);
        }
        return assets;
    }
}
