/*
 * Gson fills name and url from JSON keys of the same names; nothing else sets them, so an absent
 * key leaves null.
 */
package com.dorrifen.sdk.brandresources.socialnetworks;

import com.google.gson.annotations.SerializedName;

/**
 * One of the brand's social network pages.
 */
public class SocialNetwork {

    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
