/*
 * Holds the access token, its ttl and the refresh token as decoded, with no setters. No expiry
 * moment is computed from ttl here.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * An access token issued by the server and its lifetime (ttl) in minutes; the refresh token gets a
 * new one.
 */
public class Token {

    private String value;
    private int ttl;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getValue() {
        return value;
    }

    public int getTtl() {
        return ttl;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
