/*
 * Carries a CustomerAccount under customer_account and a Token under token, and both getters read
 * them through getData(). The JSON shape matches PostLoginResponse field for field.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.auth;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.CustomerAccount;
import com.dorrifen.sdk.models.Token;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

public class PostRegisterResponse extends BaseResponse<PostRegisterResponse> {

    @SerializedName("customer_account")
    private CustomerAccount customerAccount;
    private Token token;

    public CustomerAccount getCustomerAccount() {
        return getData().customerAccount;
    }

    public Token getToken() {
        return getData().token;
    }
}
