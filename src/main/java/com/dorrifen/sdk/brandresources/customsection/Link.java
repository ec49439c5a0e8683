/*
 * Holds one link as two Gson-filled maps keyed by language code, one for titles and one for
 * addresses. They are looked up on their own, so a language can have a title without an address.
 */
package com.dorrifen.sdk.brandresources.customsection;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A link of a custom section, with its title and address per language code ("en").
 */
public class Link {

    @SerializedName("title")
    private Map<String, String> titles;
    @SerializedName("link")
    private Map<String, String> links;

    /**
     * The title for the language code, or null when there is none for it.
     */
    public String getTitle(String language) {
        return titles != null ? titles.get(language) : null;
    }

    /**
     * The address for the language code, or null when there is none for it.
     */
    public String getLink(String language) {
        return links != null ? links.get(language) : null;
    }
}
