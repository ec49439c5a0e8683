/*
 * Reads the discount_card_types list from the data object. The getter hands back the list held by
 * the response, so changing it changes the response.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.discountcards.DiscountCardType;

import java.util.List;

/**
 * The discount cards (student, senior and the like) the brand accepts.
 */
public class GetDiscountCardTypesResponse extends BaseResponse<GetDiscountCardTypesResponse> {

    @SerializedName("discount_card_types")
    private List<DiscountCardType> discountCardTypes;

    public List<DiscountCardType> getDiscountCardTypes() {
        return getData().discountCardTypes;
    }
}
