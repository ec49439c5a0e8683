/*
 * Shows discount cards in a RecyclerView, with an optional "offers" heading row at position 0.
 * setDiscountList copies the given discounts and redraws. getItemViewType and getItemCount decide
 * whether the heading row exists, and onBindViewHolder shifts card positions down by one when it
 * does. Each DiscountHolder styles its views once when it is created. On every bind it fills the
 * image, text, validity date and primary tag, and routes a tap through the coordinator to either
 * the details screen or the adding screen.
 */
package com.dorrifen.menuwhite.adapters.discounts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.discount.PrimaryDiscountTagView
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.DateUtils

/**
 * Discount cards for a grid, optionally under a full-width heading row. A tap opens the
 * discount's details when openDetailsOnClick is set, otherwise the screen adding it to the order.
 */
class DiscountsAdapter(
    private val context: Context?,
    private val showHeader: Boolean,
    private val titleMaxLines: Int,
    private val coordinator: BaseCoordinator?,
    private val fragment: BaseFragment,
    private val openDetailsOnClick: Boolean,
    private val showValidity: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter: setDiscountList copies entries into it, not the caller's list.
     */
    private val discounts: MutableList<Discount> = mutableListOf()

    enum class ViewType {
        HEADER,
        DISCOUNT;

        companion object {
            /**
             * The int is an ordinal that getItemViewType produced, so it always maps back to a
             * constant. Any other value would throw.
             */
            fun fromInt(value: Int): ViewType = values()[value]
        }
    }

    /**
     * A null list just clears the cards.
     */
    fun setDiscountList(discountList: List<Discount>?) {
        discounts.clear()
        discountList?.let { discounts.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * When the list is empty, getItemCount is 0, so position 0 is never asked for and no header
     * appears on its own.
     */
    override fun getItemViewType(position: Int): Int =
        if (showHeader && position == 0) ViewType.HEADER.ordinal else ViewType.DISCOUNT.ordinal

    /**
     * For example, 3 discounts with showHeader gives 4 rows, and 3 without it gives 3. 0 discounts
     * gives 0 rows either way.
     */
    override fun getItemCount(): Int = discounts.size + if (showHeader && discounts.isNotEmpty()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (ViewType.fromInt(viewType) == ViewType.HEADER) {
            val sectionView = SectionView(parent.context, 0)
            // The view is built in code, so its layout params are set here to stretch it across
            // the row.
            sectionView.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
            HeaderHolder(sectionView)
        } else {
            DiscountHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_item_offer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderHolder -> holder.sectionView.setTitle(StringResourceManager.get().getString("offers"))
            is DiscountHolder -> holder.bind(discounts[if (showHeader) position - 1 else position])
        }
    }

    private class HeaderHolder(val sectionView: SectionView) : RecyclerView.ViewHolder(sectionView)

    /**
     * An inner class, so it can read titleMaxLines, showValidity and the click settings of the
     * adapter.
     */
    private inner class DiscountHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: MenuNetworkImageView = itemView.findViewById(R.id.offer_image)
        private val title: MenuTextView = itemView.findViewById(R.id.offer_title)
        private val description: MenuTextView = itemView.findViewById(R.id.offer_description)
        private val validity: MenuTextView = itemView.findViewById(R.id.offer_validity)
        private val tag: PrimaryDiscountTagView = itemView.findViewById(R.id.offer_tag)

        /**
         * Styles and the background are set once per holder, not on each bind.
         */
        init {
            itemView.background = ResourceManager.getCardBorderBackground(itemView.context)
            title.setTextViewStyle(6)
            title.maxLines = titleMaxLines
            description.setTextViewStyle(11)
            validity.setTextViewStyle(12)
        }

        fun bind(discount: Discount) {
            image.setImageUrl(discount.image?.thumbnailMedium)
            title.text = discount.name
            description.text = discount.description
            // Visibility is set in both directions on every bind, so a reused holder does not keep
            // the state of its last discount.
            description.visibility = if (discount.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            val dateTo = discount.dateTo
            // The date is shown only when showValidity is on and the discount has an end date.
            if (showValidity && dateTo != null) {
                validity.text = StringResourceManager.get().getString(
                    "valid_until",
                    StringResourceParameter(StringResourceParameter.DATE, DateUtils.formatDateWithSlash(dateTo))
                )
                validity.visibility = View.VISIBLE
            } else {
                validity.visibility = View.GONE
            }
            val primaryTag = discount.primaryDiscountTag
            if (primaryTag != null) {
                tag.setPrimaryTag(primaryTag)
                tag.visibility = View.VISIBLE
            } else {
                tag.visibility = View.GONE
            }
            // The listener is replaced on each bind so that it captures this row's discount. With
            // a null coordinator, a tap does nothing.
            itemView.setOnClickListener {
                if (openDetailsOnClick) {
                    coordinator?.onGoToDiscountDetailsFragment(discount, fragment, false)
                } else {
                    coordinator?.onGoToDiscountAddingScreen(discount)
                }
            }
        }
    }
}
