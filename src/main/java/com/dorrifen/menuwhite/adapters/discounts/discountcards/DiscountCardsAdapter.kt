/*
 * Backs the list of saved discount cards, building DiscountCardView rows from the
 * view_item_discount_card layout that the type list also uses. Assigning discountCards keeps the
 * given list as is and refreshes all rows, and taps go straight to cardClickListener.
 */
package com.dorrifen.menuwhite.adapters.discounts.discountcards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.sdk.models.discountcards.DiscountCardType

class DiscountCardsAdapter(
    private val cardClickListener: (DiscountCardType) -> Unit
) : RecyclerView.Adapter<DiscountCardView>() {

    var discountCards: List<DiscountCardType> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountCardView {
        return DiscountCardView(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_item_discount_card,
                parent,
                false
            ),
            cardClickListener = cardClickListener
        )
    }

    override fun getItemCount(): Int = discountCards.size

    override fun onBindViewHolder(holder: DiscountCardView, position: Int) {
        // Comparing the position with the list size marks only the final card as last. An empty
        // list binds nothing.
        holder.bind(
            discountCard = discountCards[position],
            lastItem = position == discountCards.size - 1
        )
    }

}
