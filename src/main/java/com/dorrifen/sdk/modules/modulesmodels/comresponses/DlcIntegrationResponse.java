/*
 * Exposes the dlc_integration object read from the data payload, or null when the answer lacks
 * that key.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DlcIntegration;

public class DlcIntegrationResponse extends BaseResponse<DlcIntegrationResponse> {

    @SerializedName("dlc_integration")
    private DlcIntegration dlcIntegration;

    public DlcIntegration getDlcIntegration() {
        return getData().dlcIntegration;
    }
}
