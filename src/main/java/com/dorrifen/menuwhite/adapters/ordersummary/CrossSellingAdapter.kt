/*
 * Shows suggested items as horizontal cards in a RecyclerView and reports taps through
 * OnItemSelected with the item and its current index. setListOfSuggestedItems diffs the held list
 * against the incoming one, swaps the contents, then dispatches the changes so only affected rows
 * are redrawn. The menu layout config is read each time a view is created: itemTypeInCrossSell
 * picks the card kind, and itemImageStyleInCrossSell sets the plain card's image style and height.
 * onBindItem fills any of the card kinds through the ItemHolder interface.
 */
package com.dorrifen.menuwhite.adapters.ordersummary

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler.get
import com.dorrifen.menuwhite.common.customization.ImageStyle
import com.dorrifen.menuwhite.common.customization.ItemHolder
import com.dorrifen.menuwhite.common.customization.ItemLayoutType
import com.dorrifen.menuwhite.extensions.getDpToPx
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.molecules.base.BaseLinearLayout
import com.dorrifen.menuwhite.views.molecules.item.ItemCardView
import com.dorrifen.menuwhite.views.molecules.item.ItemView
import com.dorrifen.sdk.models.PriceLevel
import com.dorrifen.sdk.models.items.Item

class CrossSellingAdapter(
    private val onItemSelected: OnItemSelected
) : RecyclerView.Adapter<CrossSellingAdapter.Holder>() {

    private val listOfSuggestedItems: MutableList<Item> = mutableListOf()

    fun setListOfSuggestedItems(items: List<Item>) {
        // The callback holds a reference to listOfSuggestedItems itself, not a copy, so the diff
        // must be computed before clear(); dispatching only after the swap keeps getItemCount
        // consistent with the updates RecyclerView receives.
        DiffUtil.calculateDiff(ItemDiffUtilCallback(listOfSuggestedItems, items)).also {
            listOfSuggestedItems.clear()
            // Adding the flag sets isCrossSell to true on the caller's own Item objects, because
            // the same instances are stored here.
            listOfSuggestedItems.addAll(items.addCrossSellFlag())
            it.dispatchUpdatesTo(this)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): Holder {
        val context = viewGroup.context
        // Any item type other than GRID or JUMBO falls back to the plain ItemView.
        val layout: BaseLinearLayout = when (ConfigUtils.getMenuLayoutConfig().itemTypeInCrossSell) {
            ItemLayoutType.GRID -> createItemGridView(context)
            ItemLayoutType.JUMBO -> createItemJumboView(context)
            else -> createItemView(context)
        }
        return Holder(layout)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The cast relies on every view made in onCreateViewHolder implementing ItemHolder; any
        // other view would throw ClassCastException here.
        onBindItem(holder.itemView as ItemHolder, listOfSuggestedItems[position])
    }

    private fun createItemView(context: Context): ItemView = ItemView(context).apply {
        setTitleContentDescription(get().callback.summarySuggestionNameLabel)
        contentDescription = get().callback.summarySuggestionCell
        setInfoContentDescription(get().callback.summarySuggestionPriceLabel)
        // The width is 76% of the screen, truncated by toInt(): for example, 1080 px gives 820.8,
        // which becomes 820.
        layoutParams = RecyclerView.LayoutParams(Utils.getScreenWidth().times(0.76).toInt(), getItemViewHeight(context))
        setImageViewStyle(ConfigUtils.getMenuLayoutConfig().itemImageStyleInCrossSell)
        setTitleMaxNumberOfTextLines(2)
        setTitleEllipsize(TextUtils.TruncateAt.END)
        background = ResourceManager.getBackdropDefault(context)
        setDividerStyle(2)
        ViewCompat.setElevation(this, getDpToPx(2).toFloat())
    }

    private fun createItemGridView(context: Context): ItemCardView = ItemCardView(context).apply {
        setTitleContentDescription(get().callback.summarySuggestionNameLabel)
        contentDescription = get().callback.summarySuggestionCell
        setInfoContentDescription(get().callback.summarySuggestionPriceLabel)
        // Grid cards are 36% of the screen wide, so 1080 px gives 388, and they fill the parent's
        // height.
        layoutParams = RecyclerView.LayoutParams(Utils.getScreenWidth().times(0.36).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        background = ColorDrawable(ResourceManager.getBackgroundPoop(context))
        setupByItemType(ConfigUtils.getMenuLayoutConfig().itemTypeInCrossSell)
        setupClickableBackground()
    }

    private fun createItemJumboView(context: Context): ItemCardView = ItemCardView(context).apply {
        setTitleContentDescription(get().callback.summarySuggestionNameLabel)
        contentDescription = get().callback.summarySuggestionCell
        setInfoContentDescription(get().callback.summarySuggestionPriceLabel)
        layoutParams = RecyclerView.LayoutParams(Utils.getScreenWidth().times(0.76).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        background = ColorDrawable(ResourceManager.getBackgroundPoop(context))
        setupByItemType(ConfigUtils.getMenuLayoutConfig().itemTypeInCrossSell)
        setInfoTexViewStyle(11)
        setupClickableBackground()
    }

    /**
     * Used as an expression with no else branch, this when must cover every ImageStyle value;
     * LARGE picks the taller dimension.
     */
    private fun getItemViewHeight(context: Context) = when (ConfigUtils.getMenuLayoutConfig().itemImageStyleInCrossSell) {
        ImageStyle.LARGE -> context.resources.getDimensionPixelOffset(R.dimen.cross_selling_item_height_large)
        ImageStyle.STANDARD -> context.resources.getDimensionPixelOffset(R.dimen.cross_selling_item_height)
    }

    override fun getItemCount(): Int = listOfSuggestedItems.size

    private fun onBindItem(view: ItemHolder, item: Item) {
        view.setTitle(item.name)
        view.setInfo(item.priceLevels.getPriceLevelsString())
        view.setImageUrl(item.images.thumbnailMedium, true)
        // The index is looked up at tap time, so it follows later list updates. indexOf uses
        // equals, so it returns the first equal item, or -1 if the item has since been removed.
        view.setOnClickListener { onItemSelected.onItemSelected(item, listOfSuggestedItems.indexOf(item)) }
    }

    /**
     * Two levels give "A • B" from their formatted prices, and an empty list gives an empty
     * string.
     */
    private fun List<PriceLevel>.getPriceLevelsString(): String =
        joinToString(" • ") { CurrencyUtils.getFormattedLocalizedCurrency(it.price) }

    /**
     * also returns the same list, so the flagged items are the ones passed in.
     */
    private fun List<Item>.addCrossSellFlag() = also {
        onEach { it.isCrossSell = true }
    }

    interface OnItemSelected {
        fun onItemSelected(item: Item, position: Int)
    }

    /**
     * It is inner so it can call the outer class's private getPriceLevelsString extension when
     * comparing contents.
     */
    inner class ItemDiffUtilCallback(private val oldList: List<Item>, private val newList: List<Item>) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].component1() == newList[newItemPosition].component1()

        /**
         * Only the name, the formatted price text and the medium thumbnail are compared, the same
         * fields onBindItem shows; changes to anything else do not cause a rebind.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.name == newItem.name &&
                    oldItem.priceLevels.getPriceLevelsString() == newItem.priceLevels.getPriceLevelsString() &&
                    oldItem.images.thumbnailMedium == newItem.images.thumbnailMedium
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
