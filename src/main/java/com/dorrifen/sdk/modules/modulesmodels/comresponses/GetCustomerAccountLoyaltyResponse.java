/*
 * Reads the customer_account_loyalty object from the data payload. The getter returns null when
 * the answer omits it and throws NullPointerException if data itself is missing.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.CustomerAccountLoyalty;

public class GetCustomerAccountLoyaltyResponse extends BaseResponse<GetCustomerAccountLoyaltyResponse> {

    @SerializedName("customer_account_loyalty")
    private CustomerAccountLoyalty customerAccountLoyalty;

    public CustomerAccountLoyalty getCustomerAccountLoyalty() {
        return getData().customerAccountLoyalty;
    }
}
