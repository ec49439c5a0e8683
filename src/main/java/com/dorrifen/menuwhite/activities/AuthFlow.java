/*
 * attachTo writes the constant's ordinal into the intent extra, and detachFrom reads it back
 * through values()[ordinal]. The number is only meaningful for this declaration order. A null
 * intent or a missing extra yields -1 and so REGISTER.
 */
package com.dorrifen.menuwhite.activities;

import android.content.Intent;

/**
 * The first screen AuthActivity shows; the flow travels to it as its ordinal inside an Intent.
 */
public enum AuthFlow {
    REGISTER,
    REGISTER_WITH_PAYMENT_METHOD_ADD,
    SOCIAL_REGISTER_DATA_ADD,
    SOCIAL_REGISTRATION_REFERRAL,
    ACCOUNT,
    PAYMENT_METHODS,
    PAYMENT_METHOD_SELECTION,
    CVV_RECOLLECTION,
    ADD_GIFTCARD;

    private static final String INTENT_AUTH_FLOW = "intent_auth_flow";

    public void attachTo(Intent intent) {
        intent.putExtra(INTENT_AUTH_FLOW, ordinal());
    }

    /**
     * An intent without the extra starts the registration flow.
     */
    public static AuthFlow detachFrom(Intent intent) {
        int ordinal = intent != null ? intent.getIntExtra(INTENT_AUTH_FLOW, -1) : -1;
        return ordinal > -1 ? values()[ordinal] : REGISTER;
    }
}
