/*
 * Returns the foodspots list from the data object, or null when the answer omits it.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Foodspot;

import java.util.List;

public class GetFoodspotsResponse extends BaseResponse<GetFoodspotsResponse> {

    private List<Foodspot> foodspots;

    public List<Foodspot> getFoodspots() {
        return getData().foodspots;
    }
}
