/*
 * Carries the values for the credits row of an order: a flag and two preformatted strings, all set
 * by the caller. Unlike the loyalty cell classes, it has no constructor and no defaults, so the
 * flag starts false and both strings start null until set.
 */
package com.dorrifen.menuwhite.models.loyalty;

/**
 * Credits the customer chose to spend on the current order, with the formatted amount.
 */
public class CreditsToBeUsed {

    private boolean showCreditsToBeUsed;
    private String creditsToBeUsedTitle;
    private String creditsToBeUsedAmount;

    public boolean getShowCreditsToBeUsed() {
        return showCreditsToBeUsed;
    }

    public void setShowCreditsToBeUsed(boolean showCreditsToBeUsed) {
        this.showCreditsToBeUsed = showCreditsToBeUsed;
    }

    public String getCreditsToBeUsedTitle() {
        return creditsToBeUsedTitle;
    }

    public void setCreditsToBeUsedTitle(String creditsToBeUsedTitle) {
        this.creditsToBeUsedTitle = creditsToBeUsedTitle;
    }

    public String getCreditsToBeUsedAmount() {
        return creditsToBeUsedAmount;
    }

    public void setCreditsToBeUsedAmount(String creditsToBeUsedAmount) {
        this.creditsToBeUsedAmount = creditsToBeUsedAmount;
    }
}
