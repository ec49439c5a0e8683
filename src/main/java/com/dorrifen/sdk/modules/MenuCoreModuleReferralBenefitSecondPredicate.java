/*
 * Accepts a referral program benefit exactly when MenuCoreModule.isBenefitTypeOne holds for it,
 * leaving the whole decision to that static check.
 */
package com.dorrifen.sdk.modules;

import com.dorrifen.sdk.models.ReferralProgramBenefit;

import java.util.function.Predicate;

public final class MenuCoreModuleReferralBenefitSecondPredicate implements Predicate<ReferralProgramBenefit> {

    @Override
    public final boolean test(ReferralProgramBenefit referralProgramBenefit) {
        return MenuCoreModule.isBenefitTypeOne(referralProgramBenefit);
    }

}
