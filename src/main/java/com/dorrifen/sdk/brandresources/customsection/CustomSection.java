/*
 * getLinks never returns null: when the JSON sets links to null, the caller gets an empty list.
 */
package com.dorrifen.sdk.brandresources.customsection;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of links the brand adds to the profile screen.
 */
public class CustomSection {

    @SerializedName("links")
    private List<Link> links = new ArrayList<>();

    public List<Link> getLinks() {
        return links != null ? links : new ArrayList<>();
    }
}
