/*
 * Maps the JSON key menu_item onto one Item, which getMenuItem returns through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.items.Item;

public class MenuItemResponse extends BaseResponse<MenuItemResponse> {

    @SerializedName("menu_item")
    private Item menuItem;

    public Item getMenuItem() {
        return getData().menuItem;
    }
}
