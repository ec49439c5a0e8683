/*
 * Displays one saved discount card as a tappable row, with the card's firstFilteredFieldValue as
 * the title and its type name as the description, kept to two lines with an end ellipsis. It uses
 * the same card_type element as the type rows but sets its own accessibility labels.
 */
package com.dorrifen.menuwhite.adapters.discounts.discountcards

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView
import com.dorrifen.sdk.models.discountcards.DiscountCardType

class DiscountCardView(
    itemView: View,
    private val cardClickListener: (DiscountCardType) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    private val cardView = itemView.findViewById<SimpleItemView>(R.id.card_type).apply {
        descriptionMaxLines = 2
        descriptionEllipsize = TextUtils.TruncateAt.END
        itemView.contentDescription =
            AccessibilityHandler.get().callback.discountCardsListCardCell

        setTitleContentDescription(AccessibilityHandler.get().callback.discountCardsListCardTitle)
        setDescriptionContentDescription(AccessibilityHandler.get().callback.discountCardsListCardDescription)
    }

    fun bind(discountCard: DiscountCardType, lastItem: Boolean) {
        cardView.title = discountCard.firstFilteredFieldValue
        cardView.description = discountCard.name
        cardView.setDividerStyle(if (lastItem) 2 else 1)
        // Replaced on every bind so that a recycled row passes the card it currently shows to
        // cardClickListener.
        itemView.setOnClickListener { cardClickListener(discountCard) }
    }
}
