/*
 * Holds one Subcategory under the key subcategory, which its getter reads through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Subcategory;

public class SubcategoryResponse extends BaseResponse<SubcategoryResponse> {

    private Subcategory subcategory;

    public Subcategory getSubcategory() {
        return getData().subcategory;
    }
}
