/*
 * Holds plain Items under items and combos under combo_meals, and each getter reads its list
 * through getData(). Either list is null, not empty, when its key is absent from the JSON.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.MainComboItem;
import com.dorrifen.sdk.models.items.Item;

import java.util.List;

/**
 * The items of a past order as they can be ordered again today.
 */
public class ReorderingResponse extends BaseResponse<ReorderingResponse> {

    private List<Item> items;
    @SerializedName("combo_meals")
    private List<MainComboItem> comboMeals;

    public List<Item> getItems() {
        return getData().items;
    }

    public List<MainComboItem> getComboMeals() {
        return getData().comboMeals;
    }
}
