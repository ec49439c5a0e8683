/*
 * Predicate that keeps only discount card types reporting themselves visible, usable wherever a
 * Predicate of DiscountCardType is accepted.
 */
package com.dorrifen.sdk.modules;

import com.dorrifen.sdk.models.discountcards.DiscountCardType;

import java.util.function.Predicate;

public final class MenuCoreModuleDiscountCardVisiblePredicate implements Predicate<DiscountCardType> {

    @Override
    public final boolean test(DiscountCardType discountCardType) {
        return discountCardType.isVisible();
    }

}
