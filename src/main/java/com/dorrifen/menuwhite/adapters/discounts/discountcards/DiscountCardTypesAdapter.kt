/*
 * Feeds a list of DiscountCardType into DiscountCardTypeView rows and forwards each row's tap to
 * typeClickListener unchanged. Assigning discountCardTypes keeps the given list as is and redraws
 * every row.
 */
package com.dorrifen.menuwhite.adapters.discounts.discountcards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.sdk.models.discountcards.DiscountCardType

class DiscountCardTypesAdapter(
    private val typeClickListener: (DiscountCardType) -> Unit
) : RecyclerView.Adapter<DiscountCardTypeView>() {

    var discountCardTypes: List<DiscountCardType> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountCardTypeView {
        return DiscountCardTypeView(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_item_discount_card,
                parent,
                false
            ),
            typeClickListener = typeClickListener
        )
    }

    override fun getItemCount(): Int = discountCardTypes.size

    override fun onBindViewHolder(holder: DiscountCardTypeView, position: Int) {
        // Only the final index is flagged as last, so that row alone gets the other divider style.
        // An empty list binds nothing.
        holder.bind(
            type = discountCardTypes[position],
            lastItem = position == discountCardTypes.size - 1
        )
    }
}
