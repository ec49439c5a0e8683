/*
 * Holds one CustomerAccount under customer_account, returned from the object getData() returns. A
 * missing key gives null rather than an error.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.auth;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.CustomerAccount;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

public class VerifyDataUpdateResponse extends BaseResponse<VerifyDataUpdateResponse> {

    @SerializedName("customer_account")
    private CustomerAccount customerAccount;

    public CustomerAccount getCustomerAccount() {
        return getData().customerAccount;
    }
}
