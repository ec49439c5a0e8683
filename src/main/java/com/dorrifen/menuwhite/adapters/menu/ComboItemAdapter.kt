/*
 * Shows a combo as a list of typed rows and keeps the group choices in the ComboGroup models
 * themselves. Views are created per row type, with the type's ordinal as view type, and binding
 * fills them from the row's data. Groups are rebuilt from scratch on every bind. A choice change
 * updates the models, clears the group's error mark, asks the listener to update the price and
 * redraws the group. Quantity changes and customize taps also go to the listener.
 */
package com.dorrifen.menuwhite.adapters.menu

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.data.ComboItemMenuAdapterItem
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.molecules.combo.CheckComboView
import com.dorrifen.menuwhite.views.molecules.counterview.QuantityView
import com.dorrifen.menuwhite.views.molecules.emptyitem.EmptyItem
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView
import com.dorrifen.sdk.models.ComboGroup
import com.dorrifen.sdk.models.items.Item

/**
 * The rows of the combo screen: image, header, one block per combo group with its choices, and
 * the quantity. Each group holds one choice; picking another replaces it. A group flagged through
 * updateGroupView shows its error until a choice is made in it.
 */
class ComboItemAdapter(
    private val items: List<ComboItemMenuAdapterItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Interaction {
        fun onCustomizeItem(item: Item)
        fun onQuantityChanged(quantity: Int)
        fun onPriceUpdate()
    }

    /**
     * Optional: until setInteractionListener is called, quantity, price and customize events are
     * dropped.
     */
    private var interaction: Interaction? = null
    /**
     * Keyed by group id rather than position, so the error mark survives rebinding and recycling.
     * bindGroup reads it and a new choice removes it.
     */
    private val groupsWithError: MutableSet<Long> = mutableSetOf()

    fun setInteractionListener(interaction: Interaction) {
        this.interaction = interaction
    }

    /**
     * Marks the group at the position as missing a choice and redraws it.
     */
    fun updateGroupView(position: Int) {
        // Positions outside the list, or rows without a combo group, are ignored.
        val group = items.getOrNull(position)?.comboGroup ?: return
        // A group is marked when it has no choice or its choice lacks required modifiers. A valid
        // group is still redrawn, and an existing mark is not removed here.
        if (!group.isComboItemSelected() || !group.areMandatoryModifiersInGroupSelected()) {
            groupsWithError.add(group.id)
        }
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // viewType is the ordinal returned by getItemViewType, so it maps back to the same Type.
        val view: View = when (ComboItemMenuAdapterItem.Type.values()[viewType]) {
            ComboItemMenuAdapterItem.Type.IMAGE -> MenuNetworkImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    context.resources.getDimensionPixelSize(R.dimen.item_header_image_height)
                )
            }
            ComboItemMenuAdapterItem.Type.HEADER -> DefaultHeadingView(context).apply { setDividerStyle(2) }
            ComboItemMenuAdapterItem.Type.COMBO_GROUP -> LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(ResourceManager.getBackgroundDefault(context))
            }
            ComboItemMenuAdapterItem.Type.QUANTITY -> QuantityView(context)
            ComboItemMenuAdapterItem.Type.PLACEHOLDER -> View(context).apply {
                background = ResourceManager.getSkeletonMenuItemJumboDrawable(context)
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    context.resources.getDimensionPixelSize(R.dimen.item_header_image_height)
                )
            }
            ComboItemMenuAdapterItem.Type.EMPTY_ITEM ->
                EmptyItem(context, context.resources.getDimensionPixelSize(R.dimen.margin_96))
        }
        // Views that set no size of their own fill the width and wrap their height.
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }
        // A plain holder is enough because binding works on itemView directly.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        when (item.type) {
            ComboItemMenuAdapterItem.Type.IMAGE ->
                (view as MenuNetworkImageView).setImageUrl(item.imageData?.imageUrl)
            ComboItemMenuAdapterItem.Type.HEADER -> item.headerData?.let { data ->
                (view as DefaultHeadingView).setTitle(data.title)
                view.setDescription(data.descriptionData.description)
                view.setInfo(data.infoData.info.toString())
                view.setTitleContentDescription(data.titleContentDescription)
                view.setDescriptionContentDescription(data.descriptionContentDescription)
            }
            ComboItemMenuAdapterItem.Type.COMBO_GROUP -> item.comboGroup?.let { group ->
                bindGroup(view as LinearLayout, holder, group)
            }
            ComboItemMenuAdapterItem.Type.QUANTITY -> item.quantityData?.let { data ->
                val quantityView = view as QuantityView
                // The old listener is cleared before the counter is set. This keeps a listener
                // from an earlier bind from reporting the restored value as a change.
                quantityView.setQuantityCounterListner(null)
                quantityView.setCounter(data.quantity)
                quantityView.setItemUpdate(data.isUpdate)
                quantityView.setDividerStyle(data.dividerStyle)
                quantityView.setCounterTitleContentDescription(data.labelContentDescription)
                quantityView.setPlusButtonContentDescription(data.plusContentDescription)
                quantityView.setMinusButtonContentDescription(data.minusContentDescription)
                quantityView.setQuantityCounterListner { newValue ->
                    if (newValue != data.quantity) {
                        // Only a real change is stored and reported. The stored quantity is
                        // updated first, so a repeated report of the same value is ignored.
                        data.quantity = newValue
                        interaction?.onQuantityChanged(newValue)
                    }
                }
            }
            else -> Unit
        }
    }

    private fun bindGroup(container: LinearLayout, holder: RecyclerView.ViewHolder, group: ComboGroup) {
        val context: Context = container.context
        // A recycled container may still hold another group's views, so the section and choices
        // are rebuilt on every bind.
        container.removeAllViews()
        val section = SectionView(context, 0)
        section.setTitle(group.getName())
        section.setError(groupsWithError.contains(group.id))
        container.addView(section)
        // Hidden combo items get no row at all.
        group.comboItems.filter { it.isVisible() }.forEach { comboItem ->
            val checkView = CheckComboView(context)
            checkView.setTitle(comboItem.getName())
            val price = comboItem.price
            // Example: a description and a positive price give two lines, the description then "+"
            // and the formatted price. A price of 0 or less adds nothing, and an empty description
            // leaves only the price line.
            checkView.setDescription(
                listOf(comboItem.getDescription(), if (price > 0) "+" + CurrencyUtils.getFormattedLocalizedCurrency(price) else "")
                    .filter { it.isNotEmpty() }
                    .joinToString("\n")
            )
            checkView.setImageUrl(comboItem.getImages().thumbnailSmall)
            checkView.setChecked(comboItem.isChecked)
            // Disabled items still show but cannot be checked.
            checkView.setCheckable(!comboItem.isDisabled())
            checkView.setDividerStyle(2)
            checkView.setOnCheckChanged { _, isChecked ->
                if (!isChecked) {
                    // One choice stays selected in a group; tapping it again keeps it.
                    checkView.setChecked(true)
                    return@setOnCheckChanged
                }
                // The identity comparison keeps only the tapped item checked, so every other item
                // in the group is unchecked.
                group.comboItems.forEach { it.isChecked = it === comboItem }
                groupsWithError.remove(group.id)
                interaction?.onPriceUpdate()
                // The holder's position is read at tap time. NO_POSITION means the row has left
                // the adapter, so no redraw is requested.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
            }
            checkView.setOnCustomizeClickListener {
                // Only combo items that carry a menu item can be customized; otherwise the tap
                // does nothing.
                comboItem.menuItem?.let { menuItem -> interaction?.onCustomizeItem(menuItem) }
            }
            container.addView(checkView)
        }
    }
}
