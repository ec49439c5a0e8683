/*
 * Reads the foodspot_times list from the data object. The getter returns null, not an empty list,
 * when the key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.FoodspotTime;

import java.util.List;

public class FoodspotTimeResponse extends BaseResponse<FoodspotTimeResponse> {

    @SerializedName("foodspot_times")
    private List<FoodspotTime> foodspotTimes;

    public List<FoodspotTime> getFoodspotTimes() {
        return getData().foodspotTimes;
    }
}
