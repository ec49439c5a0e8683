/*
 * Keeps its own copy of the rows, maps each row to a view type in getItemViewType, builds a
 * matching view in code in onCreateViewHolder, and fills it in onBindViewHolder by checking the
 * view's class rather than the view type. Item rows read the menu layout config each time their
 * type is asked, so after a full refresh the same row can turn from a list row into a grid or
 * jumbo card. Taps are looked up in the row list when they happen and passed to the
 * OnMenuItemClick callback with the item and its position.
 */
package com.dorrifen.menuwhite.adapters.menu

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.data.MenuAdapterItem
import com.dorrifen.menuwhite.common.OnMenuItemClick
import com.dorrifen.menuwhite.common.customization.ItemHolder
import com.dorrifen.menuwhite.common.customization.ItemLayoutManager
import com.dorrifen.menuwhite.common.customization.ItemLayoutType
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.molecules.emptyitem.EmptyItem
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.item.ItemCardView
import com.dorrifen.menuwhite.views.molecules.item.ItemView
import com.dorrifen.sdk.models.items.ItemInterface

/**
 * The rows of a subcategory screen: the subcategory heading, its items and combos in the layout
 * the menu config asks for (list, grid or jumbo), skeleton rows while loading and a closing blank
 * row. View types are the ItemLayoutManager constants, which the layout manager and the
 * decoration read back.
 */
class SubcategoryMenuAdapter(
    items: List<MenuAdapterItem>,
    private val onItemClick: OnMenuItemClick<ItemInterface>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor's list is copied, so later changes to the caller's list do not reach the
     * adapter; only notifyCustomDataSetChanged replaces the rows.
     */
    private val items: MutableList<MenuAdapterItem> = items.toMutableList()

    /**
     * Replaces every row and redraws the whole list without a diff, so any position read before
     * this call may point at a different row afterwards.
     */
    fun notifyCustomDataSetChanged(newItems: List<MenuAdapterItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The checks run in order: a skeleton flag wins over any data the row carries, a heading
        // wins over item data, and a row with none of these becomes the closing blank row.
        return when {
            // Only the skeleton at position 0 is a heading placeholder; for skeleton rows at 0, 1
            // and 2 the types are PLACEHOLDER_HEADER, PLACEHOLDER, PLACEHOLDER.
            item.isShowSkeleton -> if (position == 0) ItemLayoutManager.PLACEHOLDER_HEADER else ItemLayoutManager.PLACEHOLDER
            item.subcategoryData != null || item.categoryData != null -> ItemLayoutManager.HEADER_TYPE
            // Any layout type other than GRID or JUMBO falls back to the plain list row.
            item.itemData != null -> when (ConfigUtils.getMenuLayoutConfig().getItemTypeInMenu()) {
                ItemLayoutType.GRID -> ItemLayoutManager.ITEM_GRID_TYPE
                ItemLayoutType.JUMBO -> ItemLayoutManager.ITEM_JUMBO_TYPE
                else -> ItemLayoutManager.ITEM_TYPE
            }
            else -> EMPTY_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val view: View = when (viewType) {
            ItemLayoutManager.HEADER_TYPE -> DefaultHeadingView(context).apply { setDividerStyle(1) }
            ItemLayoutManager.ITEM_TYPE -> ItemView(context).apply {
                setImageViewStyle(ConfigUtils.getMenuLayoutConfig().getItemImageStyleInMenu())
                setDividerStyle(2)
            }
            ItemLayoutManager.ITEM_GRID_TYPE -> ItemCardView(context).apply {
                setupByItemType(ItemLayoutType.GRID)
                setupClickableBackground()
            }
            ItemLayoutManager.ITEM_JUMBO_TYPE -> ItemCardView(context).apply {
                setupByItemType(ItemLayoutType.JUMBO)
                setupClickableBackground()
            }
            // Both placeholder types share one skeleton drawable and differ only in minimum
            // height: margin_48 for the header and item_view_image_standard for the others.
            ItemLayoutManager.PLACEHOLDER, ItemLayoutManager.PLACEHOLDER_HEADER -> View(context).apply {
                background = ResourceManager.getSkeletonMenuItemJumboDrawable(context)
                minimumHeight = context.resources.getDimensionPixelSize(
                    if (viewType == ItemLayoutManager.PLACEHOLDER_HEADER) R.dimen.margin_48 else R.dimen.item_view_image_standard
                )
            }
            else -> EmptyItem(context, context.resources.getDimensionPixelSize(R.dimen.margin_24))
        }
        // Every row spans the full width and takes its height from its content.
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        // The holder carries nothing but the view, because onBindViewHolder works out what to bind
        // from the view's class.
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Placeholder and blank rows match neither branch, so nothing is bound to them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        when {
            view is DefaultHeadingView -> {
                // A subcategory heading shows its translated name and introduction; otherwise the
                // category name is shown and the description is cleared, so a recycled heading
                // does not keep an older description.
                val subcategory = item.subcategoryData?.subcategory
                if (subcategory != null) {
                    view.setTitle(subcategory.getTranslatedName())
                    view.setDescription(subcategory.getTranslatedIntroduction())
                } else {
                    view.setTitle(item.categoryData?.category?.name)
                    view.setDescription(null)
                }
            }
            view is ItemHolder -> {
                // A row without item data returns here without touching the view.
                val itemData = item.itemData ?: return
                view.setImageUrl(itemData.item.images.thumbnailMedium, false)
                view.setTitle(itemData.item.name)
                view.setDescription(itemData.item.description)
                view.setInfo(itemData.price)
                // Clearing the tag on every bind stops a recycled view from keeping a tag set
                // elsewhere.
                view.setTagText(null)
                view.setCount(itemData.quantity)
                view.setEnabled(itemData.isAvailable)
                view.setOnClickListener {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so the callback gets the row that sits there now; NO_POSITION taps, for
                    // example on a row being removed, are dropped.
                    val clickedPosition = holder.bindingAdapterPosition
                    if (clickedPosition != RecyclerView.NO_POSITION) {
                        items[clickedPosition].itemData?.let { onItemClick.onItemClick(it.item, clickedPosition) }
                    }
                }
            }
        }
    }

    private companion object {
        /** The blank row that closes the list; full width, no decoration. */
        const val EMPTY_TYPE = 6
    }
}
