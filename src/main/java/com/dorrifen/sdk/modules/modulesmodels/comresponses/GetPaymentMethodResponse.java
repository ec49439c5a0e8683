/*
 * Reads the payment_methods key into a list of PaymentMethod from the data object. The getter
 * returns that list itself rather than a copy, or null when the key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.PaymentMethod;

import java.util.List;

public class GetPaymentMethodResponse extends BaseResponse<GetPaymentMethodResponse> {

    @SerializedName("payment_methods")
    private List<PaymentMethod> storedPaymentMethod;

    public List<PaymentMethod> getStoredPaymentMethod() {
        return getData().storedPaymentMethod;
    }
}
