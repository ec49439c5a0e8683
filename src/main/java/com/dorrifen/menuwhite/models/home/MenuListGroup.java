/*
 * Read with Gson: type, use and items take their keys by field name, and the enum strings map
 * through each constant's SerializedName. A string that matches no constant, or a missing key,
 * reads as null. Nothing here checks that items and use agree with type; both getters return
 * whatever was read.
 */
package com.dorrifen.menuwhite.models.home;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What a home list shows: a server resource (use says which) or custom items from the
 * configuration itself.
 */
public class MenuListGroup {

    private Type type;
    private Use use;
    private List<MenuCustomItem> items;

    public Type getType() {
        return type;
    }

    public Use getUse() {
        return use;
    }

    public List<MenuCustomItem> getItems() {
        return items;
    }

    public enum Type {
        @SerializedName("resource")
        RESOURCE,
        @SerializedName("custom")
        CUSTOM
    }

    public enum Use {
        @SerializedName("venues")
        VENUES,
        @SerializedName("coupons")
        COUPONS,
        @SerializedName("rewards")
        REWARDS,
        @SerializedName("news")
        NEWS,
        @SerializedName("promotions")
        PROMOTIONS,
        @SerializedName("offers")
        OFFERS,
        @SerializedName("rich_messages")
        RICH_MESSAGES,
        @SerializedName("challenges")
        CHALLENGES
    }
}
