/*
 * An immutable wrapper around one flag that tells whether the referral content should be shown.
 */
package com.dorrifen.menuwhite.data;

public class ShowReferralData {

    private final boolean shouldShow;

    public ShowReferralData(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public boolean isShouldShow() {
        return shouldShow;
    }
}
