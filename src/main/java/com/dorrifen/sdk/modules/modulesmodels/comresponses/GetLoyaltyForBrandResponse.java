/*
 * Returns the loyalty object, as a PunchLoyalty, from the data payload, or null.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.PunchLoyalty;

public class GetLoyaltyForBrandResponse extends BaseResponse<GetLoyaltyForBrandResponse> {

    private PunchLoyalty loyalty;

    public PunchLoyalty getLoyalty() {
        return getData().loyalty;
    }
}
