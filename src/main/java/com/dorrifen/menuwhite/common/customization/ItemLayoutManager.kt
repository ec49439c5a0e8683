/*
 * Builds the layout manager and the spacing for a menu RecyclerView from the configured
 * ItemLayoutType, which each public method reads on its own. Both methods take a callback that
 * maps an adapter position to one of the view type codes below. In GRID mode, placeholders and
 * grid items sit two to a row and other types fill the row, while LIST and JUMBO use one column.
 * The grid decoration needs the RecyclerView's manager to be the GridLayoutManager from
 * createLayoutManager.
 */
package com.dorrifen.menuwhite.common.customization

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.utils.ConfigUtils

class ItemLayoutManager {

    companion object {
        /**
         * Column count in GRID mode, also passed to getSpanIndex by the grid decoration.
         */
        const val GRID_SPAN_COUNT = 2
        /**
         * View type codes the itemViewType callbacks should return.
         */
        const val PLACEHOLDER = 0
        const val PLACEHOLDER_HEADER = 1
        const val HEADER_TYPE = 2
        const val ITEM_TYPE = 3
        const val ITEM_GRID_TYPE = 4
        const val ITEM_JUMBO_TYPE = 5
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the return type covers GRID and the
     * LinearLayoutManager used for LIST and JUMBO.
     */
    fun createLayoutManager(context: Context, itemViewType: Function1<Int, Int>): LinearLayoutManager {
        return when (ConfigUtils.getMenuLayoutConfig().getItemTypeInMenu()) {
            ItemLayoutType.GRID -> {
                GridLayoutManager(context, GRID_SPAN_COUNT).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        // Placeholders and grid items take one column, everything else spans the full row
                        override fun getSpanSize(position: Int): Int {
                            val viewType = itemViewType(position)
                            return if (viewType == PLACEHOLDER || viewType == ITEM_GRID_TYPE)
                                1
                            else
                                GRID_SPAN_COUNT
                        }
                    }
                }
            }
            else -> LinearLayoutManager(context)
        }
    }

    /**
     * Adds one decoration for GRID or JUMBO and none for LIST, and each call adds another.
     * itemCount is read on every offset pass, so it sees the current size.
     */
    fun setupDecoration(
        recyclerView: RecyclerView,
        itemViewType: Function1<Int, Int>,
        itemCount: () -> Int
    ) {
        when (ConfigUtils.getMenuLayoutConfig().getItemTypeInMenu()) {
            ItemLayoutType.GRID -> recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val horizontalPadding = getDpToPx(24)
                    val horizontalAdditionalPadding = getDpToPx(12)
                    val verticalPadding = getDpToPx(12)
                    val verticalAdditionalPadding = getDpToPx(16)

                    val childAdapterPosition = parent.getChildAdapterPosition(view)
                    // Every view type not matched here gets zero offsets.
                    when (itemViewType(childAdapterPosition)) {
                        PLACEHOLDER, ITEM_GRID_TYPE -> {
                            val itemCountLocal = itemCount()
                            // Throws ClassCastException if the manager is not a GridLayoutManager,
                            // for example when it was built while the setting was not GRID.
                            val layoutParams = parent.layoutManager as GridLayoutManager
                            val currentSpanIndex = layoutParams.spanSizeLookup.getSpanIndex(
                                childAdapterPosition,
                                GRID_SPAN_COUNT
                            )
                            // The last item gets 16dp below it, and so does the second-to-last
                            // when it is in the first column and so shares the last row. With 5
                            // items, position 4 gets 16dp, while position 3 gets 16dp at span
                            // index 0 and 12dp at span index 1.
                            val bottomPadding =
                                if (childAdapterPosition == itemCountLocal - 1 ||
                                    currentSpanIndex == 0 && childAdapterPosition == itemCountLocal - 2
                                )
                                    verticalAdditionalPadding
                                else verticalPadding
                            // Outer edges get 24dp and inner edges get half of 12dp each, by
                            // integer division on pixels, so neighbouring columns are 12dp apart.
                            val leftPadding =
                                if (currentSpanIndex == 0)
                                    horizontalPadding
                                else
                                    horizontalAdditionalPadding / 2
                            val rightPadding =
                                if (currentSpanIndex == 0)
                                    horizontalAdditionalPadding / 2
                                else
                                    horizontalPadding
                            // Puts the spacing into the child's relative padding and keeps its top
                            // padding, while outRect is not set for these types.
                            view.setPaddingRelative(
                                leftPadding,
                                view.paddingTop,
                                rightPadding,
                                bottomPadding
                            )
                        }
                        else -> outRect.set(0, 0, 0, 0)
                    }
                }
            })
            // JUMBO items and placeholders get 24dp at start and end, plus 12dp below, or 16dp
            // below the last position.
            ItemLayoutType.JUMBO -> recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val horizontalPadding = getDpToPx(24)
                    val verticalPadding = getDpToPx(12)
                    val verticalAdditionalPadding = getDpToPx(16)

                    val childAdapterPosition = parent.getChildAdapterPosition(view)
                    when (itemViewType(childAdapterPosition)) {
                        PLACEHOLDER, ITEM_JUMBO_TYPE -> {
                            val bottomPadding = if (childAdapterPosition == itemCount() - 1)
                                verticalAdditionalPadding
                            else verticalPadding

                            view.setPaddingRelative(
                                horizontalPadding,
                                view.paddingTop,
                                horizontalPadding,
                                bottomPadding
                            )
                        }
                        else -> outRect.set(0, 0, 0, 0)
                    }
                }
            })
            else -> Unit
        }
    }

}
