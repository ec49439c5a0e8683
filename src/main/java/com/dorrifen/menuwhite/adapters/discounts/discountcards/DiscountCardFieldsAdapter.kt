/*
 * Lists the fields of a discount card as editable rows and records which input was focused last.
 * Setting discountCardFields stores value.clone() and refreshes every row. The holders then write
 * typed text into the elements of that stored list, which is where the edited values can be read
 * back.
 */
package com.dorrifen.menuwhite.adapters.discounts.discountcards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.models.discountcards.DiscountCardField
import com.dorrifen.sdk.models.discountcards.clone

class DiscountCardFieldsAdapter(
    private val onFieldFocusedListener: (DefaultInputView) -> Unit
) : RecyclerView.Adapter<DiscountCardFieldView>() {

    var discountCardFields: List<DiscountCardField> = listOf()
        set(value) {
            field = value.clone()
            notifyDataSetChanged()
        }
    /**
     * Set whenever an input gains focus, before the outer listener runs. It is never cleared on
     * focus loss, so it holds the most recently focused input.
     */
    var focusedInputView: DefaultInputView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountCardFieldView {
        // ViewHolder instance for the input field view observing its focus
        return DiscountCardFieldView(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_item_discount_card_field,
                parent,
                false
            ),
            onFieldFocusedListener = {
                focusedInputView = it
                onFieldFocusedListener(it)
            }
        )
    }

    override fun getItemCount(): Int = discountCardFields.size

    override fun onBindViewHolder(holder: DiscountCardFieldView, position: Int) {
        holder.bind(
            field = discountCardFields[position],
            lastField = position == itemCount - 1
        )
    }
}
