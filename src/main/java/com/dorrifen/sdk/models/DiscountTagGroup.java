/*
 * Gson fills the group from JSON. getDiscountTagList returns an empty list instead of null when
 * the group has no tags.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of discount tags offered as filters.
 */
public class DiscountTagGroup {

    private int id;
    private String name;
    @SerializedName("is_visible")
    private boolean isVisible;
    @SerializedName("discount_tags")
    private List<DiscountTag> discountTagList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public List<DiscountTag> getDiscountTagList() {
        // Returns a new empty list on each call when the field is null, so adding to it never
        // changes the group.
        return discountTagList != null ? discountTagList : new ArrayList<>();
    }
}
