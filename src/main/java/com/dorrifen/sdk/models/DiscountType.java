/*
 * Lists the kinds of discount. Gson reads three of them from the JSON codes 1 to 3, and toInt
 * turns each constant back into a number.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.modules.MenuCoreModule;

public enum DiscountType {
    @SerializedName(value = "1")
    COUPON,
    @SerializedName(value = "2")
    REWARD,
    @SerializedName(value = "3")
    PROMOTION,
    /**
     * Without a SerializedName value, Gson reads and writes this constant by its name PROMO_CODE,
     * yet toInt gives it 4.
     */
    PROMO_CODE;

    public int toInt() {
        if (this == COUPON) {
            return 1;
        } else if (this == REWARD) {
            return 2;
        } else if (this == PROMOTION) {
            return 3;
        } else if (this == PROMO_CODE) {
            return 4;
        }
        if (MenuCoreModule.get().isPunchLoyaltyProgram()) {
            return 3;
        } else {
            return 1;
        }
    }
}
