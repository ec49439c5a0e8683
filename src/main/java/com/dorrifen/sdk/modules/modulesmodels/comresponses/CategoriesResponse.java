/*
 * Returns the category list from the data object, or null if the answer omits categories.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Category;

import java.util.List;

public class CategoriesResponse extends BaseResponse<CategoriesResponse> {

    private List<Category> categories;

    public List<Category> getCategories() {
        return getData().categories;
    }
}
