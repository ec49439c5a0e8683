/*
 * Holds a PaymentToken list under the key tokens. getTokens reads it through getData(), so it
 * returns null when tokens is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.auth;

import com.dorrifen.sdk.models.payment_processors.PaymentToken;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

import java.util.List;

public class GetGenerateTokensResponse extends BaseResponse<GetGenerateTokensResponse> {

    private List<PaymentToken> tokens;

    public List<PaymentToken> getTokens() {
        return getData().tokens;
    }
}
