/*
 * Holds one Referral under the key referral, which its getter returns through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Referral;

public class PostReferralCodeResponse extends BaseResponse<PostReferralCodeResponse> {

    private Referral referral;

    public Referral getReferral() {
        return getData().referral;
    }
}
