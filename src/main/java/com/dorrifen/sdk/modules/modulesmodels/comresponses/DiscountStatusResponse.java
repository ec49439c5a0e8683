/*
 * Reads is_redeemed from the data object as a primitive boolean, so a missing key reads as false.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;

/**
 * Tells whether the redemption code of a discount has been used at the venue.
 */
public class DiscountStatusResponse extends BaseResponse<DiscountStatusResponse> {

    @SerializedName("is_redeemed")
    private boolean redeemed;

    public boolean isRedeemed() {
        return getData().redeemed;
    }
}
