/*
 * Reads the manual_locations list into ManualLocation objects from the data payload. The getter
 * returns that list itself, or null when the key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.ManualLocation;

import java.util.List;

public class GetManualLocationResponse extends BaseResponse<GetManualLocationResponse> {

    @SerializedName("manual_locations")
    private List<ManualLocation> manualLocations;

    public List<ManualLocation> getManualLocations() {
        return getData().manualLocations;
    }
}
