/*
 * Maps the JSON key referral_code onto a ReferralsCode. getReferralCode returns that field from
 * the object getData() returns, not from this one.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.ReferralsCode;

public class GetReferralCodeResponse extends BaseResponse<GetReferralCodeResponse> {

    @SerializedName("referral_code")
    private ReferralsCode referralCode;

    public ReferralsCode getReferralCode() {
        return getData().referralCode;
    }
}
