/*
 * Returns the discount carried in the data object of the answer.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Discount;

public class AddPromotionResponse extends BaseResponse<AddPromotionResponse> {

    private Discount discount;

    public Discount getDiscount() {
        return getData().discount;
    }
}
