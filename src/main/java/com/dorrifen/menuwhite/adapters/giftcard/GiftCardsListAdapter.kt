/*
 * Shows a fixed list of gift cards as tappable full-width rows, each titled with the card's last
 * four digits. onCreateViewHolder builds an IconSelectView with a pressed-state background for
 * each row. onBindViewHolder passes the card at that position to ViewHolder.bind, which fills the
 * row and sends taps to the coordinator with that card's store payment method id.
 */
package com.dorrifen.menuwhite.adapters.giftcard

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.molecules.selectviews.IconSelectView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.models.gift_cards.GiftCard
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class GiftCardsListAdapter(private val giftCards: List<GiftCard>, val coordinator: BaseCoordinator) : RecyclerView.Adapter<GiftCardsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(IconSelectView(parent.context, 0).apply {
            background = ResourceManager.getBackgroundDefaultToColorPressed(parent.context)

            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

            setDividerStyle(2)
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(giftCards[position])
    }

    override fun getItemCount(): Int {
        return giftCards.size
    }

    inner class ViewHolder(var holder: IconSelectView) : RecyclerView.ViewHolder(holder) {

        fun bind(giftCard: GiftCard) {

            // The title comes from the gift_card_number string, with its giftCard_number parameter
            // filled by the card's last four digits.
            val title = StringResourceManager.get().getString("gift_card_number",
                    StringResourceParameter("giftCard_number", giftCard.lastFourDigits))

            holder.apply {
                setTitle(title)

                setIconDrawable(BrandResourceManager.get().getAsset(context, "gift_card"), DrawablesUtil.getIconGiftCard(context))
                // The listener is replaced on every bind, so a recycled row opens the card it now
                // shows rather than the one it showed before.
                setOnClickListener { coordinator.goToGiftCardDetails(giftCard.storePaymentMethodId) }
            }
        }
    }
}
