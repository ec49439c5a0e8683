/*
 * Exposes the combo meal, read from the combo_meal key of the data object rather than from this
 * envelope's own field.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.MainComboItem;

public class ComboMealResponse extends BaseResponse<ComboMealResponse> {

    @SerializedName("combo_meal")
    private MainComboItem comboMeal;

    public MainComboItem getComboMeal() {
        return getData().comboMeal;
    }
}
