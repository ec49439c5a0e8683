/*
 * Gson model whose only field, name, comes from the JSON key "name" and stays null when that key
 * is absent.
 */
package com.dorrifen.sdk.brandresources.typography;

import com.google.gson.annotations.SerializedName;

/**
 * The brand's icon font.
 */
public class IconFont {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
