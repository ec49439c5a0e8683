/*
 * Reads the discount_tag_groups list from the data object. The field and getter use the name
 * discountTagGroupList, while the JSON key stays discount_tag_groups.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DiscountTagGroup;

import java.util.List;

public class GetDiscountTagGroupsResponse extends BaseResponse<GetDiscountTagGroupsResponse> {

    @SerializedName("discount_tag_groups")
    private List<DiscountTagGroup> discountTagGroupList;

    public List<DiscountTagGroup> getDiscountTagGroupList() {
        return getData().discountTagGroupList;
    }
}
