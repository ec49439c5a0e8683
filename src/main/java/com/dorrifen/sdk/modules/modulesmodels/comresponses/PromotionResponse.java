/*
 * Holds Promotion entries under the JSON key discounts, not promotions. The getter reads them
 * through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Promotion;

import java.util.List;

public class PromotionResponse extends BaseResponse<PromotionResponse> {

    private List<Promotion> discounts;

    public List<Promotion> getDiscounts() {
        return getData().discounts;
    }
}
