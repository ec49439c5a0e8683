/*
 * Holds one discount card row in the order summary. The init block runs once per holder: it sets
 * the accessibility descriptions and limits the description to two lines, ending in an ellipsis.
 * bind then fills the title from firstFilteredFieldValue and the description from the card name.
 */
package com.dorrifen.menuwhite.adapters.ordersummary

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler.get
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView
import com.dorrifen.sdk.models.discountcards.DiscountCardType

internal class DiscountCardSummaryView(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private var cardView: SimpleItemView = itemView.findViewById(R.id.card_type)

    init {
        itemView.contentDescription = get().callback.discountCardsListCardCell
        cardView.apply {
            descriptionMaxLines = 2
            setDescriptionEllipsize(TextUtils.TruncateAt.END)
            titleContentDescription = get().callback.discountCardsListCardTitle
            descriptionContentDescription = get().callback.discountCardsListCardDescription
        }
    }

    fun bind(discountCard: DiscountCardType, lastItem: Boolean) {
        cardView.apply {
            title = discountCard.firstFilteredFieldValue
            description = discountCard.name
            // The caller passes lastItem, so the final row gets divider style 2 and every other
            // row gets style 1.
            setDividerStyle(if (lastItem) 2 else 1)
        }
    }
}
