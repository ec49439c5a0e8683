/*
 * Maps string_resources onto StringResource entries. GetStringResourcesRequest parses its answer
 * into this class, and the getter reads the list through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.data.local.StringResource;

import java.util.List;

public class GetStringResourcesResponse extends BaseResponse<GetStringResourcesResponse> {

    @SerializedName("string_resources")
    private List<StringResource> stringResources;

    public List<StringResource> getStringResources() {
        return getData().stringResources;
    }
}
