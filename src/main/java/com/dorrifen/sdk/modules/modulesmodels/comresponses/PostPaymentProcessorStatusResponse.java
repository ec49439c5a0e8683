/*
 * Maps payment_processor onto a single PaymentProcessor, the type InitApplicationResponse lists.
 * The getter reads it through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.PaymentProcessor;

public class PostPaymentProcessorStatusResponse extends BaseResponse<PostPaymentProcessorStatusResponse> {

    @SerializedName("payment_processor")
    private PaymentProcessor paymentProcessor;

    public PaymentProcessor getPaymentProcessor() {
        return getData().paymentProcessor;
    }
}
