/*
 * Holds one 3-D Secure result string, which Gson writes under "three_ds_result"; the value is set
 * once in the constructor and never changed.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a 3-D Secure step, sent back to the payment processor as Base64 encoded JSON.
 */
public class AuthInfo {

    @SerializedName("three_ds_result")
    private String threeDsResult;

    public AuthInfo(String threeDsResult) {
        this.threeDsResult = threeDsResult;
    }

    public String getThreeDsResult() {
        return threeDsResult;
    }
}
