/*
 * Reads the discount_objects key into a list of DiscountGroup from the data object, so each list
 * entry is a group rather than a single discount.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DiscountGroup;

import java.util.List;

/**
 * The discount objects arrive grouped by their discount group.
 */
public class GetDiscountObjectsResponse extends BaseResponse<GetDiscountObjectsResponse> {

    @SerializedName("discount_objects")
    private List<DiscountGroup> discountObjects;

    public List<DiscountGroup> getDiscountObjects() {
        return getData().discountObjects;
    }
}
