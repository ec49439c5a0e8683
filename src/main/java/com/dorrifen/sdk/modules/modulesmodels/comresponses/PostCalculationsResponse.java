/*
 * Holds the Calculations object under the JSON key calculations; getCalculations reads it through
 * getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Calculations;

public class PostCalculationsResponse extends BaseResponse<PostCalculationsResponse> {

    private Calculations calculations;

    public Calculations getCalculations() {
        return getData().calculations;
    }
}
