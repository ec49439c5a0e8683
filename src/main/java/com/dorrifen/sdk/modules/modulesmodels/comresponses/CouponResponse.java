/*
 * Reads coupons from the discounts key of the data object, and the list is null when that key is
 * absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Coupon;

import java.util.List;

public class CouponResponse extends BaseResponse<CouponResponse> {

    private List<Coupon> discounts;

    public List<Coupon> getDiscounts() {
        return getData().discounts;
    }
}
