/*
 * Returns the venues list of a directory search from the data object, or null.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.DirectoryVenue;

import java.util.List;

public class GetDirectorySearchResponse extends BaseResponse<GetDirectorySearchResponse> {

    private List<DirectoryVenue> venues;

    public List<DirectoryVenue> getVenues() {
        return getData().venues;
    }
}
