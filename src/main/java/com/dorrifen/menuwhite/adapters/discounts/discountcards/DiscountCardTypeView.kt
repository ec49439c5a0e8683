/*
 * Displays one discount card type as a tappable row, with its name as the title and a description
 * limited to two lines that ends in an ellipsis. The accessibility labels for the row, title and
 * description are set once, at creation.
 */
package com.dorrifen.menuwhite.adapters.discounts.discountcards

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView
import com.dorrifen.sdk.models.discountcards.DiscountCardType

class DiscountCardTypeView(
    itemView: View,
    private val typeClickListener: (DiscountCardType) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    private val cardType = itemView.findViewById<SimpleItemView>(R.id.card_type).apply {
        descriptionMaxLines = 2
        descriptionEllipsize = TextUtils.TruncateAt.END
        itemView.contentDescription =
            AccessibilityHandler.get().callback.discountCardTypeCell

        setTitleContentDescription(AccessibilityHandler.get().callback.discountCardTypesTitleLabel)
        setDescriptionContentDescription(AccessibilityHandler.get().callback.discountCardTypesDescriptionLabel)
    }

    fun bind(type: DiscountCardType, lastItem: Boolean) {
        cardType.title = type.name
        cardType.description = type.description
        cardType.setDividerStyle(if (lastItem) 2 else 1)
        // The click listener is replaced on every bind so that a recycled row reports the type it
        // now shows, not an earlier one.
        itemView.setOnClickListener { typeClickListener(type) }
    }
}
