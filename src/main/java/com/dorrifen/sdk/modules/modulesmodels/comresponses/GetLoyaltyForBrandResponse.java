package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Loyalty;

public class GetLoyaltyForBrandResponse extends BaseResponse<GetLoyaltyForBrandResponse> {

    private Loyalty loyalty;

    public Loyalty getLoyalty() {
        return getData().loyalty;
    }
}
