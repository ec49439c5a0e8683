/*
 * Pairs a sign-in provider name with the user's id at that provider. The setters let callers build
 * one for a request, and Gson fills it from the "social_id" key.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * The social network a customer signs in with ("facebook") and their id there.
 */
public class Provider {

    private String type;
    @SerializedName("social_id")
    private String socialId;

    public Provider() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }
}
