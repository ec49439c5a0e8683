/*
 * Predicate over discount card types that accepts those matching a fixed card type id, delegating
 * the comparison to CustomerModule.matchesDiscountCardType.
 */
package com.dorrifen.sdk.modules;

import com.dorrifen.sdk.models.discountcards.DiscountCardType;

import java.util.function.Predicate;

public final class CustomerModuleDiscountCardPredicate implements Predicate<DiscountCardType> {
    public final int cardTypeId;

    public CustomerModuleDiscountCardPredicate(int cardTypeId) {
        this.cardTypeId = cardTypeId;
    }

    @Override
    public final boolean test(DiscountCardType discountCardType) {
        return CustomerModule.matchesDiscountCardType(cardTypeId, discountCardType);
    }
}
