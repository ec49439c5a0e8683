/*
 * Holds Reward entries under the JSON key discounts, which the getter reads through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Reward;

import java.util.List;

public class RewardResponse extends BaseResponse<RewardResponse> {

    private List<Reward> discounts;

    public List<Reward> getDiscounts() {
        return getData().discounts;
    }
}
