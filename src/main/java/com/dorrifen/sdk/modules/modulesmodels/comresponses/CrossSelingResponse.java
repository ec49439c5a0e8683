/*
 * Carries recommended items as an array from cross_selling_items, plus a recommendation_from
 * string. Both getters read the data object and return null when a key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.items.Item;

public class CrossSelingResponse extends BaseResponse<CrossSelingResponse> {

    @SerializedName("recommendation_from")
    private String recommendationFrom;
    @SerializedName("cross_selling_items")
    private Item[] crosselingItems;

    public String getRecommendationFrom() {
        return getData().recommendationFrom;
    }

    public Item[] getCrosselingItems() {
        return getData().crosselingItems;
    }
}
