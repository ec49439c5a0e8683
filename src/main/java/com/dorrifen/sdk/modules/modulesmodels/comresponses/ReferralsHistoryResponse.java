/*
 * Holds the Referral list under referrals, the same shape GetReferralStatusResponse holds, and the
 * getter reads it through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Referral;

import java.util.List;

public class ReferralsHistoryResponse extends BaseResponse<ReferralsHistoryResponse> {

    private List<Referral> referrals;

    public List<Referral> getReferrals() {
        return getData().referrals;
    }
}
