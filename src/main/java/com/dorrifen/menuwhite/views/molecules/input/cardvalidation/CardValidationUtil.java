/*
 * Finds the card brand for a typed number by stripping spaces and dashes and testing each known
 * brand's pattern against the whole digit string.
 */
package com.dorrifen.menuwhite.views.molecules.input.cardvalidation;

import androidx.annotation.NonNull;

/**
 * Card number checks used by the add-card form.
 */
public final class CardValidationUtil {

    private CardValidationUtil() {
    }

    /**
     * The brand whose number prefix matches, ignoring spaces and dashes; unknown numbers give the
     * generic credit card type, never null.
     */
    @NonNull
    public static CardType findCardType(String cardNumber) {
        // A null number is treated as an empty string instead of throwing, and characters other
        // than whitespace and dashes are kept for the pattern test.
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("[\\s-]", "");
        // KNOWN_TYPES is walked in order and matches() must cover the full string, so the first
        // brand whose pattern fits the whole number wins.
        for (CardType cardType : CardType.KNOWN_TYPES) {
            if (cardType.pattern.matcher(digits).matches()) {
                return cardType;
            }
        }
        return CardType.UNKNOWN;
    }
}
