/*
 * Gson fills both language maps. getLinks hands out the links map as it is, null when the JSON has
 * none, while getAboutName never returns null.
 */
package com.dorrifen.sdk.brandresources.customtab;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A tab showing a brand web page: its address and its name, each per language code ("en").
 */
public class CustomTab {

    @SerializedName("links")
    private Map<String, String> links;
    @SerializedName("about_name")
    private Map<String, String> aboutNames;

    public Map<String, String> getLinks() {
        return links;
    }

    /**
     * The tab's name for the language code, or an empty string when there is none for it.
     */
    public String getAboutName(String language) {
        String name = aboutNames != null ? aboutNames.get(language) : null;
        return name != null ? name : "";
    }
}
