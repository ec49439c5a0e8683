/*
 * Shows discount actions in a RecyclerView, with one ButtonFAB row per DiscountButton that
 * displays its title and icon. A tap reads the row's buttonType at that moment and calls the
 * matching coordinator step. isOrderingFlow is a var that is read at tap time, so changing it
 * affects the next tap without a rebind.
 */
package com.dorrifen.menuwhite.adapters.discounts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.models.loyalty.DiscountButton
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.ButtonFAB

class DiscountButtonsAdapter(
    val list: ArrayList<DiscountButton>,
    val coordinator: BaseCoordinator,
    var isOrderingFlow: Boolean
) : RecyclerView.Adapter<DiscountButtonsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_discount_button, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val discountButton = list[position]
        holder.bind(discountButton)
    }

    override fun getItemCount(): Int = list.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val button: ButtonFAB = itemView.findViewById(R.id.button)

        /**
         * The listener is attached once per holder and reads the position on each tap, so bind
         * never has to replace it.
         */
        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // NO_POSITION means the holder no longer maps to an item, so the tap is dropped
                // instead of indexing the list with -1.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // A buttonType that matches none of the three constants falls through the when and
                // does nothing.
                when (list[position].buttonType) {
                    DiscountButton.BUTTON_USE_CREDIT -> coordinator.goToUseCredit(isOrderingFlow)
                    DiscountButton.BUTTON_COLLECT_POINTS -> coordinator.onStartLoyaltyCardOverlay()
                    DiscountButton.BUTTON_ENTER_PROMO_CODE -> coordinator.goToEnterPromoCode(
                        isOrderingFlow
                    )
                }
            }
        }

        fun bind(button: DiscountButton) {
            this.button.setButtonText(button.title)

            val drawable = ResourceManager.getDrawableResource(this.button.context, button.icon)
            this.button.setButtonImage(drawable)
        }
    }
}
