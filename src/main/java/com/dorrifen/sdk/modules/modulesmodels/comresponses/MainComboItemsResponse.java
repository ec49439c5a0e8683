/*
 * Maps main_combo_items onto MainComboItem entries, which the getter reads through getData(). An
 * absent key gives null, not an empty list.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.MainComboItem;

import java.util.List;

public class MainComboItemsResponse extends BaseResponse<MainComboItemsResponse> {

    @SerializedName("main_combo_items")
    private List<MainComboItem> mainComboItems;

    public List<MainComboItem> getMainComboItems() {
        return getData().mainComboItems;
    }
}
