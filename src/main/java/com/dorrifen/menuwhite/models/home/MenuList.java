/*
 * Read with Gson from a home screen list entry. group takes its key by field name, and the has_
 * flags take their SerializedName keys. A flag missing from the JSON stays false, so its getter
 * reports false rather than failing.
 */
package com.dorrifen.menuwhite.models.home;

import com.google.gson.annotations.SerializedName;

/**
 * A home screen list: the group it shows and which texts its cells carry.
 */
public class MenuList {

    private MenuListGroup group;

    @SerializedName("has_title")
    private boolean hasTitle;

    @SerializedName("has_info")
    private boolean hasInfo;

    @SerializedName("has_description")
    private boolean hasDescription;

    @SerializedName("has_tag")
    private boolean hasTag;

    public MenuListGroup getGroup() {
        return group;
    }

    public boolean hasTitle() {
        return hasTitle;
    }

    public boolean hasInfo() {
        return hasInfo;
    }

    public boolean hasDescription() {
        return hasDescription;
    }

    public boolean hasTag() {
        return hasTag;
    }
}
