/*
 * Holds the payment_id string and the additional_info object, and both getters read them through
 * getData(). The id is kept as a String, so whatever text the server sends stays as it is.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.InitAditionalInfo;

/**
 * additionalInfo carries what the processor needs next (approval URL, 3DS data, CVV recollection).
 */
public class PostInitPaymentResponse extends BaseResponse<PostInitPaymentResponse> {

    @SerializedName("payment_id")
    private String paymentId;
    @SerializedName("additional_info")
    private InitAditionalInfo additionalInfo;

    public String getPaymentId() {
        return getData().paymentId;
    }

    public InitAditionalInfo getAdditionalInfo() {
        return getData().additionalInfo;
    }
}
