/*
 * Holds a Referral list under the JSON key referrals. getReferrals reads it through getData(), so
 * the null case reaches the caller unchanged.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Referral;

import java.util.List;

/**
 * referrals stays null while no referral is attached to the account.
 */
public class GetReferralStatusResponse extends BaseResponse<GetReferralStatusResponse> {

    private List<Referral> referrals;

    public List<Referral> getReferrals() {
        return getData().referrals;
    }
}
