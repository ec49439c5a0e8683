/*
 * Accepts a referral program benefit exactly when MenuCoreModule.isBenefitTypeTwo holds for it,
 * leaving the whole decision to that static check.
 */
package com.dorrifen.sdk.modules;

import com.dorrifen.sdk.models.ReferralProgramBenefit;

import java.util.function.Predicate;

public final class MenuCoreModuleReferralBenefitFirstPredicate implements Predicate<ReferralProgramBenefit> {

    @Override
    public final boolean test(ReferralProgramBenefit referralProgramBenefit) {
        return MenuCoreModule.isBenefitTypeTwo(referralProgramBenefit);
    }

}
