/*
 * A Paging source that loads one subcategory per page, keyed by its index in the given list as a
 * string. load turns the core module's response and error callbacks into a suspend result. The
 * itemsBefore and itemsAfter counts let Paging size the whole list with placeholders. With jumping
 * enabled, getRefreshKey maps the anchor position straight back to an index.
 */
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
        return suspendCoroutine { continuation ->
            val key = params.key?.toInt() ?: 0
            // A menu with no subcategories gives one empty page.
            val subcategory = subcategories.getOrNull(key)
                ?: return@suspendCoroutine continuation.resume(LoadResult.Page(emptyList(), null, null))
            // Uses the categoryId set by MenuRepository on each subcategory in the list.
            coreModule.getSubcategoryById(menuId, subcategory.categoryId, subcategory.id, object :
                Response.Listener<SubcategoryResponse> {
                override fun onResponse(response: SubcategoryResponse) {
                    // Index of the loaded subcategory within the full list
                    val position = subcategories.indexOfFirst { it.id == response.subcategory.id }

                    // With 5 subcategories and position 2: prevKey "1", nextKey "3", itemsBefore
                    // 2, itemsAfter 2.
                    val loadResult = LoadResult.Page(
                        data = listOf(response.subcategory),
                        prevKey = if (position <= 0) null else (position - 1).toString(),
                        nextKey = if (position < subcategories.lastIndex) (position + 1).toString() else null,
                        itemsBefore = getItemsBefore(position),
                        itemsAfter = getItemsAfter(position)
                    )

                    // Counted from the list's own copy, not the response, and used only in the log
                    // line.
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
            // Each page holds one subcategory, so the anchor is the key; one past the list end
            // yields null, so refresh starts again from key 0.
            if (anchorPosition <= subcategories.lastIndex) anchorPosition.toString() else null
        }
    }

    /**
     * Together with jumpThreshold in the Pager config, scrolling far past loaded pages starts a
     * refresh at getRefreshKey instead of loading each page in between.
     */
    override val jumpingSupported: Boolean
        get() = true

    /**
     * Subcategories before index; each is one item of the paged list.
     */
    private fun getItemsBefore(index: Int): Int = index

    /**
     * For 5 subcategories at index 1: 4 − 1 = 3 items after.
     */
    private fun getItemsAfter(index: Int): Int = subcategories.lastIndex - index
}
