package com.dorrifen.menuwhite.repositories.source

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.android.volley.Response
import com.dorrifen.sdk.models.Subcategory
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comresponses.SubcategoryResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SubcategoryPagingSource(
    private val coreModule: MenuCoreModule,
    private val menuId: Int,
    private val subcategories: List<Subcategory>
) : PagingSource<String, Subcategory>() {

    override suspend fun load(params: LoadParams<String>): LoadResult<String, Subcategory> {
        // Keys are list indexes as strings; a null key starts at the first subcategory.
        return suspendCoroutine { continuation ->
            val key = params.key?.toInt() ?: 0
            // An index past the list end throws here, outside both listeners.
            val subcategory = subcategories[key]
            coreModule.getSubcategoryById(menuId, subcategory.categoryId, subcategory.id, object :
                Response.Listener<SubcategoryResponse> {
                override fun onResponse(response: SubcategoryResponse) {
                    // Index of the loaded subcategory within the full list
                    val position = subcategories.indexOfFirst { it.id == response.subcategory.id }

                    val loadResult = LoadResult.Page(
                        data = listOf(response.subcategory),
                        prevKey = if (position <= 0) null else (position - 1).toString(),
                        nextKey = if (position < subcategories.lastIndex) (position + 1).toString() else null,
                        itemsBefore = getItemsBefore(position),
                        itemsAfter = getItemsAfter(position)
                    )

                    // Counts the request's subcategory from the list, not the response, with one
                    // slot added for the header.
                    val count = subcategory.menuItems.size + subcategory.menuComboMeals.size + 1
                    Log.d("Paging", "Loaded date for key: $position, subcategory name: ${response.subcategory.name} with a count: $count")

                    continuation.resume(loadResult)
                }
            }, Response.ErrorListener { continuation.resume(LoadResult.Error(it)) })
            Log.d("Paging", "Start request for key: ${key} and subcategory name: ${subcategory.name}")
        }
    }

    override fun getRefreshKey(state: PagingState<String, Subcategory>): String? {
        Log.d("Paging", "Refresh Key for anchor position: ${state.anchorPosition}")
        return state.anchorPosition?.let { anchorPosition ->
            var sumItems = 0
            // Walks cumulative slot ranges; e.g. sizes 3 and 5 items give ranges 0..3 and 4..9, so
            // anchor 6 maps to key "1".
            subcategories.forEachIndexed { index, subcategory ->
                // Each subcategory takes its items plus one extra slot
                val currentSubCategoryItemsCount = subcategory.menuItems.size + subcategory.menuComboMeals.size + 1
                if (sumItems <= anchorPosition && anchorPosition < sumItems + currentSubCategoryItemsCount) {
                    return@let index.toString()
                }

                sumItems += currentSubCategoryItemsCount
            }

            // Anchor past the last range yields null, so refresh starts again from key 0.
            null
        }
    }

    /**
     * Lets the pager jump straight to a far index using the placeholder counts from itemsBefore
     * and itemsAfter.
     */
    override val jumpingSupported: Boolean
        get() = true

    /**
     * Slots occupied by subcategories before index, each counting items, combo meals and one
     * header slot.
     */
    private fun getItemsBefore(index: Int): Int {
        var sumItems = 0

        for (i in 0 until index) {
            val subcategory = subcategories[i]
            sumItems += subcategory.menuItems.size + subcategory.menuComboMeals.size + 1
        }

        return sumItems
    }

    private fun getItemsAfter(index: Int): Int {
        var sumItems = 0

        // Empty range when index is the last one, giving zero.
        for (it in (index + 1)..subcategories.lastIndex) {
            val subcategory = subcategories[it]
            sumItems += subcategory.menuItems.size + subcategory.menuComboMeals.size + 1
        }

        return sumItems
    }
}
