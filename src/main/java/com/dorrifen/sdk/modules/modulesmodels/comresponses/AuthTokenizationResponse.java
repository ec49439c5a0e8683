/*
 * Both getters read from the data object, so a caller checks getApprovalAction() for null first
 * and uses getToken() only when no further round is asked for.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;

/**
 * approvalAction is set when another 3DS round is needed; otherwise token holds the processor token.
 */
public class AuthTokenizationResponse extends BaseResponse<AuthTokenizationResponse> {

    @SerializedName("approval_action")
    private String approvalAction;
    private String token;

    public String getApprovalAction() {
        return getData().approvalAction;
    }

    public String getToken() {
        return getData().token;
    }
}
