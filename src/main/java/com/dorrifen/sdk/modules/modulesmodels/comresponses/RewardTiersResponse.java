/*
 * Holds reward_tiers as a list of boxed Integers, read through getData(). A JSON null entry stays
 * null in the list.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardTiersResponse extends BaseResponse<RewardTiersResponse> {

    @SerializedName("reward_tiers")
    private List<Integer> rewardTiers;

    public List<Integer> getRewardTiers() {
        return getData().rewardTiers;
    }
}
