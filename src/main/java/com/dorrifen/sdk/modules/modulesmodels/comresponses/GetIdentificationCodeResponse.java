/*
 * Returns the identification_code string from the data object, or null when the key is absent from
 * the answer.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;

public class GetIdentificationCodeResponse extends BaseResponse<GetIdentificationCodeResponse> {

    @SerializedName("identification_code")
    private String identificationCode;

    public String getIdentificationCode() {
        return getData().identificationCode;
    }
}
