/*
 * Holds one Foodspot under the JSON key foodspot, which its getter returns through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Foodspot;

public class PostFoodspotCodeResponse extends BaseResponse<PostFoodspotCodeResponse> {

    private Foodspot foodspot;

    public Foodspot getFoodspot() {
        return getData().foodspot;
    }
}
