/*
 * Reads payment_status into the PaymentStatus enum. Callers must handle null as well as every enum
 * constant, because the getter returns null for absent and unrecognized values.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.PaymentStatus;

/**
 * An unknown status value from the server is read as null.
 */
public class GetInitPaymentStatusResponse extends BaseResponse<GetInitPaymentStatusResponse> {

    @SerializedName("payment_status")
    private PaymentStatus paymentStatus;

    public PaymentStatus getPaymentStatus() {
        return getData().paymentStatus;
    }
}
