/*
 * Wraps the referral_program object, which holds an enabled flag and a list of benefits. The outer
 * getter reads through getData(), while ReferralProgram's getters read their own fields. Callers
 * must therefore null-check the program before asking for isEnabled or the benefits.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.ReferralProgramBenefit;

import java.util.List;

/**
 * referralProgram is null when the brand has no referral program.
 */
public class GetReferralsForBrandResponse extends BaseResponse<GetReferralsForBrandResponse> {

    @SerializedName("referral_program")
    private ReferralProgram referralProgram;

    public ReferralProgram getReferralProgram() {
        return getData().referralProgram;
    }

    public static class ReferralProgram {

        /**
         * A missing is_enabled key leaves this false, the default for a primitive boolean.
         */
        @SerializedName("is_enabled")
        private boolean enabled;
        @SerializedName("referral_program_benefits")
        private List<ReferralProgramBenefit> referralProgramBenefits;

        public boolean isEnabled() {
            return enabled;
        }

        public List<ReferralProgramBenefit> getReferralProgramBenefits() {
            return referralProgramBenefits;
        }
    }
}
