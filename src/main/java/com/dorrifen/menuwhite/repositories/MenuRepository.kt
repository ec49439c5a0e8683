/*
 * Loads a venue menu's categories through the core module's callbacks and returns them as
 * StateLiveData that gets filled in later. Before the list is posted, each subcategory gets its
 * serving flag, its parent category id and name, and ids on its combo meals. Its serving times are
 * also recorded in the module's shared map, and subcategories with neither menu items nor combo
 * meals are removed. getSubcategories builds a Pager whose source fetches one subcategory per page
 * from the same module.
 */
package com.dorrifen.menuwhite.repositories

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.dorrifen.menuwhite.common.StateLiveData
import com.dorrifen.menuwhite.repositories.source.SubcategoryPagingSource
import com.dorrifen.sdk.models.Category
import com.dorrifen.sdk.models.Subcategory
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.utils.ServingTimeUtil
import kotlinx.coroutines.flow.Flow

class MenuRepository(private val menuCoreModule: MenuCoreModule) {

    companion object {
        /**
         * One subcategory per page, so prefetch covers 10 subcategories and a jump happens after
         * 50.
         */
        private const val PAGE_SIZE = 1
    }

    fun getCategories(venueId: Int, menuId: Int): StateLiveData<List<Category>> {
        val categoriesData = StateLiveData<List<Category>>()

        // Only this version posts a loading state; getCategoriesV2 leaves observers with no value
        // until success or error.
        categoriesData.postLoading()

        menuCoreModule.getCategories(venueId, menuId, {
            val categories = it.categories

            // Marks which subcategories are currently being served and drops empty ones
            setServingTimeForCategories(categories)

            // it.categories is the same list just changed in place, so the posted list carries the
            // flags and removals.
            categoriesData.postSuccess(it.categories)
        }, {
            categoriesData.postError(it)
        })

        return categoriesData
    }

    fun getCategoriesV2(venueId: Int, menuId: Int): StateLiveData<List<Category>> {
        val categoriesData = StateLiveData<List<Category>>()

        menuCoreModule.getCategoriesV2(venueId, menuId, {
            val categories = it.categories

            // Marks which subcategories are currently being served and drops empty ones
            setServingTimeForCategories(categories)

            categoriesData.postSuccess(it.categories)
        }, {
            categoriesData.postError(it)
        })

        return categoriesData
    }

    fun getSubcategories(subcategories: List<Subcategory>): Flow<PagingData<Subcategory>> {
        return Pager(
            config = PagingConfig(
                pageSize = PAGE_SIZE,
                prefetchDistance = PAGE_SIZE * 10,
                enablePlaceholders = true,
                jumpThreshold = PAGE_SIZE * 50
            ),
            pagingSourceFactory = { SubcategoryPagingSource(menuCoreModule, menuCoreModule.menuId, subcategories) }
        ).flow
    }

    private fun setServingTimeForCategories(categories: List<Category>) {
        // Cleared first so that serving times from a previously loaded menu do not remain; entries
        // are keyed by subcategory id, so a repeated id keeps the last value.
        menuCoreModule.subcategoryServingTimes.clear()

        for (category in categories) {
            for (subcategory in category.subcategories) {
                subcategory.isServed = ServingTimeUtil.isInServingTimes(subcategory.servingTimes)

                subcategory.categoryId = category.id
                subcategory.categoryName = (category.name)
                // Must run after categoryId is set on the line above, because the combo meals copy
                // it.
                setIdsForCluster(subcategory)

                // Recorded before the empty subcategories are removed, so removed ones still have
                // entries.
                menuCoreModule.subcategoryServingTimes.put(subcategory.id, subcategory.servingTimes)
            }
            // removeIf needs a mutable list; a subcategory stays if it has menu items or combo
            // meals.
            category.subcategories.removeIf { it.menuItems.isEmpty() && it.menuComboMeals.isEmpty() }
        }
    }

    fun setIdsForCluster(subcategory: Subcategory){
        subcategory.menuComboMeals.forEach {
            it.categoryId = (subcategory.categoryId)
            it.subcategoryId = (subcategory.id)
        }
    }
}
