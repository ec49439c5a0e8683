/*
 * Lists the discount cards in the order summary, inflating one DiscountCardSummaryView per row.
 * Assigning discountCards swaps the whole list and calls notifyDataSetChanged, so every row is
 * rebound.
 */
package com.dorrifen.menuwhite.adapters.ordersummary

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.sdk.models.discountcards.DiscountCardType

internal class DiscountCardsSummaryAdapter : RecyclerView.Adapter<DiscountCardSummaryView>() {

    var discountCards: List<DiscountCardType> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DiscountCardSummaryView(
            LayoutInflater.from(parent.context).inflate(R.layout.view_item_discount_card_summary, parent, false)
    )

    override fun onBindViewHolder(holder: DiscountCardSummaryView, position: Int) {
        // The last-row flag is true only at position size − 1. For example, with three cards it is
        // true only at position 2. An empty list reports zero items, so bind is never reached.
        holder.bind(discountCards[position], position == discountCards.size - 1)
    }

    override fun getItemCount(): Int {
        return discountCards.size
    }

}
