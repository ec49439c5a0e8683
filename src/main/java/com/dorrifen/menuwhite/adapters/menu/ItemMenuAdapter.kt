/*
 * Shows a menu item as a list of typed rows and keeps every choice in the rows' data objects,
 * which are the shared state between bind calls. onCreateViewHolder maps each row type's ordinal
 * to a view. onBindViewHolder first sets the row's visibility from its modifier group's collapsed
 * state, then fills the view and installs listeners. Price level and modifier taps update the data
 * of all affected rows, ask the callback to redraw unchecked rows, and report the full list of
 * levels or modifiers. Group errors are cleared here once enough modifiers are chosen.
 */
package com.dorrifen.menuwhite.adapters.menu

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.data.ItemMenuAdapterItem
import com.dorrifen.menuwhite.adapters.data.ItemType
import com.dorrifen.menuwhite.adapters.data.ModifierItem
import com.dorrifen.menuwhite.adapters.data.PriceLevelItem
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.molecules.counterview.QuantityView
import com.dorrifen.menuwhite.views.molecules.edit.EditableFieldView
import com.dorrifen.menuwhite.views.molecules.emptyitem.EmptyItem
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.paragraphview.ParagraphView
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView

/**
 * The rows of the item screen: image, header, quantity, price levels, modifier groups with their
 * modifiers, comment and allergen disclaimer. Choices are kept in the rows' data and reported
 * through the callback. While a venue notification is shown the item cannot be ordered, so the
 * choice rows are disabled.
 */
class ItemMenuAdapter(
    private val callback: MenuItemCallback,
    items: List<ItemMenuAdapterItem>?,
    private val isNotificationShown: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list becomes an empty one, so every position-based method works on a non-null list.
     */
    private val items: List<ItemMenuAdapterItem> = items ?: emptyList()

    interface MenuItemCallback {
        fun onQuantityChanged(count: Int)
        fun updatePriceLevel(items: List<PriceLevelItem>)
        fun updateModifiers(modifierItems: List<ModifierItem>)
        // Receives the position of a row whose data was unchecked by another row's tap. This
        // adapter does not redraw that row itself.
        fun uncheckItemView(position: Int)
        fun onCommentClick()
    }

    /**
     * Redraws a modifier group row, e.g. after it was flagged for too few selections.
     */
    fun updateGroupView(position: Int) {
        // Out-of-range positions are ignored instead of reaching notifyItemChanged.
        if (position in items.indices) {
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // viewType is the ordinal from getItemViewType, so it maps back to the same ItemType.
        val view: View = when (ItemType.values()[viewType]) {
            ItemType.IMAGE -> MenuNetworkImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    context.resources.getDimensionPixelSize(R.dimen.item_header_image_height)
                )
            }
            ItemType.HEADER -> DefaultHeadingView(context).apply { setDividerStyle(2) }
            ItemType.QUANTITY -> QuantityView(context)
            // Price levels and modifiers share one view class, and so one pool of recycled views.
            ItemType.PRICE_LVL, ItemType.MODIFIER_ITEM -> CheckboxSelectView(context).apply {
                background = ResourceManager.getBackgroundDefaultToColorPressed(context)
            }
            ItemType.MODIFIER_GROUP -> SectionView(context, 0)
            ItemType.COMMENT -> EditableFieldView(context)
            ItemType.DISCLAIMER -> ParagraphView(context, 0)
            ItemType.EMPTY_ITEM -> EmptyItem(context, context.resources.getDimensionPixelSize(R.dimen.margin_96))
            ItemType.PLACEHOLDER -> skeleton(context, R.dimen.item_header_image_height)
            ItemType.PLACEHOLDER_QUANTITY -> skeleton(context, R.dimen.button_size_56)
        }
        // Views that set no size of their own fill the width and wrap their height.
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * A skeleton block as wide as the list and as high as the given dimension.
     */
    private fun skeleton(context: Context, heightRes: Int): View = View(context).apply {
        background = ResourceManager.getSkeletonMenuItemJumboDrawable(context)
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            context.resources.getDimensionPixelSize(heightRes)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // Runs for every row first, because a recycled view may still be hidden from a modifier
        // row of a collapsed group.
        setRowVisible(view, !isHiddenByCollapsedGroup(item))
        when (item.type) {
            ItemType.IMAGE -> (view as MenuNetworkImageView).setImageUrl(item.imageData?.imageUrl)
            ItemType.HEADER -> bindHeader(view as DefaultHeadingView, item)
            ItemType.QUANTITY -> bindQuantity(view as QuantityView, item)
            ItemType.PRICE_LVL -> bindPriceLevel(view as CheckboxSelectView, holder, item)
            ItemType.MODIFIER_GROUP -> bindModifierGroup(view as SectionView, holder, item)
            ItemType.MODIFIER_ITEM -> bindModifier(view as CheckboxSelectView, holder, item)
            ItemType.COMMENT -> bindComment(view as EditableFieldView, item)
            ItemType.DISCLAIMER -> {
                val data = item.disclaimerData
                (view as ParagraphView).setTitle(data?.text)
                view.setTitleContentDescription(data?.textContentDescription)
                view.contentDescription = data?.cellContentDescription
                // The disclaimer overrides the visibility set above. It shows only when its data
                // says visible, and hides when there is no data.
                setRowVisible(view, data?.visible == true)
            }
            else -> Unit
        }
    }

    private fun bindHeader(view: DefaultHeadingView, item: ItemMenuAdapterItem) {
        val data = item.headerData ?: return
        view.setTitle(data.title)
        view.setDescription(data.descriptionData.description)
        view.setInfo(data.infoData.info.toString())
        view.setTitleContentDescription(data.titleContentDescription)
        view.setDescriptionContentDescription(data.descriptionContentDescription)
    }

    private fun bindQuantity(view: QuantityView, item: ItemMenuAdapterItem) {
        val data = item.quantityData ?: return
        view.setQuantityCounterListner(null)
        view.setCounter(data.quantity)
        view.setItemUpdate(data.isUpdate)
        view.setDividerStyle(data.dividerStyle)
        view.setCounterTitleContentDescription(data.labelContentDescription)
        view.setPlusButtonContentDescription(data.plusContentDescription)
        view.setMinusButtonContentDescription(data.minusContentDescription)
        // Quantity is locked when the row says so or while a venue notification is shown; a locked
        // view is dimmed to DISABLED_ALPHA.
        val enabled = !data.isDisabled && !isNotificationShown
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else DISABLED_ALPHA
        view.setQuantityCounterListner { newValue ->
            if (newValue != data.quantity) {
                // A new value is stored before it is reported, so the same value coming back is
                // not reported again.
                data.quantity = newValue
                callback.onQuantityChanged(newValue)
            }
        }
    }

    /**
     * Price levels are a single required choice: picking one clears the others, and the chosen
     * one cannot be unchecked.
     */
    private fun bindPriceLevel(view: CheckboxSelectView, holder: RecyclerView.ViewHolder, item: ItemMenuAdapterItem) {
        val data = item.priceLevelItem ?: return
        // The old listener is cleared first. This keeps a listener from an earlier bind from
        // reporting the restored check state.
        view.setOnCheckChangedListener(null)
        view.setTitle(data.name)
        view.setInfoText(CurrencyUtils.getFormattedLocalizedCurrency(data.price))
        view.setChecked(data.isSelected)
        view.setDividerStyle(data.dividerStyle)
        view.setEnabled(!isNotificationShown, !isNotificationShown)
        view.setOnCheckChangedListener { _, isChecked ->
            if (!isChecked) {
                // Unchecking the chosen level is undone, so the chosen level stays chosen.
                view.setChecked(true)
                return@setOnCheckChangedListener
            }
            val position = holder.bindingAdapterPosition
            // Example: levels sit in rows 3, 4 and 5 with row 4 chosen, and row 5 is tapped. Row 4
            // is set false and the callback is asked to uncheck it. Row 5 is set true without a
            // callback, since its view already shows the check. Row 3 is untouched.
            items.forEachIndexed { index, row ->
                val level = row.priceLevelItem ?: return@forEachIndexed
                val selected = index == position
                if (level.isSelected != selected) {
                    level.isSelected = selected
                    if (index != position) {
                        callback.uncheckItemView(index)
                    }
                }
            }
            // The callback gets every price level in row order, not only the changed ones.
            callback.updatePriceLevel(items.mapNotNull { it.priceLevelItem })
        }
    }

    private fun bindModifierGroup(view: SectionView, holder: RecyclerView.ViewHolder, item: ItemMenuAdapterItem) {
        val data = item.modifierGroupItem ?: return
        view.setTitle(data.name)
        view.setDescription(data.description)
        view.setError(data.error)
        if (data.isExpandableGroupsEnabled) {
            view.setOnClickListener {
                // The flag lives in the group's data. Redrawing each modifier row of the group
                // lets onBindViewHolder hide or show it, and the group row is redrawn too.
                data.collapsed = !data.collapsed
                val position = holder.bindingAdapterPosition
                items.forEachIndexed { index, row ->
                    if (row.modifierItem?.groupId == data.id) notifyItemChanged(index)
                }
                if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
            }
        } else {
            // A recycled section may carry another group's toggle, so it is removed when this
            // group cannot collapse.
            view.setOnClickListener(null)
            view.isClickable = false
        }
    }

    /**
     * A group with one choice behaves like radio buttons (a required one keeps its choice); any
     * other group refuses a selection beyond its maximum.
     */
    private fun bindModifier(view: CheckboxSelectView, holder: RecyclerView.ViewHolder, item: ItemMenuAdapterItem) {
        val data = item.modifierItem ?: return
        view.setOnCheckChangedListener(null)
        view.setTitle(data.name)
        // Free modifiers show no price text.
        view.setInfoText(if (data.price > 0) "+" + CurrencyUtils.getFormattedLocalizedCurrency(data.price) else null)
        view.setChecked(data.isSelected)
        view.setDividerStyle(2)
        view.setEnabled(!isNotificationShown, !isNotificationShown)
        view.setOnCheckChangedListener { _, isChecked ->
            val position = holder.bindingAdapterPosition
            val group = findGroup(data.groupId)
            val isSingleChoice = data.isSingleRequiredChoice || data.isSingleOptionalChoice
            when {
                // A required single choice cannot be unchecked; the tap is reverted and nothing is
                // stored or reported.
                !isChecked && data.isSingleRequiredChoice -> {
                    view.setChecked(true)
                    return@setOnCheckChangedListener
                }
                // Radio behaviour: every other selected modifier of the same group is unchecked in
                // data and redrawn through the callback. The tapped row is skipped by its position
                // read at tap time.
                isChecked && isSingleChoice -> items.forEachIndexed { index, row ->
                    val other = row.modifierItem ?: return@forEachIndexed
                    if (index != position && other.groupId == data.groupId && other.isSelected) {
                        other.isSelected = false
                        callback.uncheckItemView(index)
                    }
                }
                // Only multi-choice groups reach this check. The count excludes the tapped row,
                // whose data is not yet selected. With a maximum of 2 and two already chosen, a
                // third tap counts 2 and is reverted. A maximum of 0 or less means no limit.
                isChecked && group != null && group.maxSelected > 0 &&
                        selectedCount(data.groupId) >= group.maxSelected -> {
                    view.setChecked(false)
                    return@setOnCheckChangedListener
                }
            }
            // Also reached when an optional or multi-choice modifier is unchecked, which only
            // clears its flag.
            data.isSelected = isChecked
            clearGroupErrorIfValid(data.groupId)
            // The callback gets every modifier of every group, in row order.
            callback.updateModifiers(items.mapNotNull { it.modifierItem })
        }
    }

    private fun bindComment(view: EditableFieldView, item: ItemMenuAdapterItem) {
        val data = item.commentData ?: return
        view.hintText = data.label
        view.fieldText = data.comment.orEmpty()
        view.contentDescription = data.cellContentDescription
        view.hintContentDescription = data.titleContentDescription
        view.fieldContentDescription = data.messageContentDescription
        view.setOnClickListener { callback.onCommentClick() }
    }

    /**
     * The first group row with the id wins; the result is null when the group has no row.
     */
    private fun findGroup(groupId: Long) = items.firstOrNull { it.modifierGroupItem?.id == groupId }?.modifierGroupItem

    /**
     * Counts the selected flags in the data, not the views' check state.
     */
    private fun selectedCount(groupId: Long) =
        items.count { it.modifierItem?.groupId == groupId && it.modifierItem.isSelected }

    private fun clearGroupErrorIfValid(groupId: Long) {
        val groupIndex = items.indexOfFirst { it.modifierGroupItem?.id == groupId }
        val group = items.getOrNull(groupIndex)?.modifierGroupItem ?: return
        // This adapter only clears the flag and never sets it. Example: a group with a minimum of
        // 1 and its error shown clears as soon as one modifier is chosen.
        if (group.error && selectedCount(groupId) >= group.minSelected) {
            group.error = false
            notifyItemChanged(groupIndex)
        }
    }

    private fun isHiddenByCollapsedGroup(item: ItemMenuAdapterItem): Boolean {
        val modifier = item.modifierItem ?: return false
        val group = findGroup(modifier.groupId) ?: return false
        // Only modifier rows can be hidden, and only when their group allows collapsing and is
        // collapsed.
        return group.isExpandableGroupsEnabled && group.collapsed
    }

    private fun setRowVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
        val params = view.layoutParams ?: return
        // A GONE row is also given height 0. On showing, only a zeroed height is reset to wrap
        // content, so any other height is kept.
        if (!visible) {
            params.height = 0
        } else if (params.height == 0) {
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT
        }
        view.layoutParams = params
    }

    private companion object {
        /**
         * Alpha of the quantity row while it is locked.
         */
        const val DISABLED_ALPHA = 0.4f
    }
}
