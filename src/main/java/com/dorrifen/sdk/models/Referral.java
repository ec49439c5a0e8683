/*
 * Holds the status string of one referral exactly as the server sends it.
 */
package com.dorrifen.sdk.models;

/**
 * A friend the customer referred, with the status of the referral ("success" once it paid out).
 */
public class Referral {

    private String status;

    public String getStatus() {
        return status;
    }
}
