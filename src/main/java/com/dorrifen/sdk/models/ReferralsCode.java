/*
 * Holds the referral code string as the server returns it; nothing here formats or checks it.
 */
package com.dorrifen.sdk.models;

/**
 * The customer's own referral code, to share with friends.
 */
public class ReferralsCode {

    private String code;

    public String getCode() {
        return code;
    }
}
