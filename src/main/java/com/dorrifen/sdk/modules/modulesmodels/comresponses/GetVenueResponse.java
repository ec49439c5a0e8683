/*
 * Holds one Venue under the JSON key venue, which its getter reads through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Venue;

public class GetVenueResponse extends BaseResponse<GetVenueResponse> {

    private Venue venue;

    public Venue getVenue() {
        return getData().venue;
    }
}
