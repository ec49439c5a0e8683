/*
 * Shows home-screen gift card items in three view types chosen by each item's giftCardType: a
 * saved card with its balance, an add-new tile, and a tile for the non-logged-in case.
 * getItemViewType returns the type's ordinal, onCreateViewHolder maps that ordinal back to a
 * holder, and onBindViewHolder binds whichever holder it receives. A saved card's balance and
 * action button are fetched asynchronously from MenuCoreModule on each bind. After binding, each
 * item is remeasured on a posted callback and made taller if its content needs more height.
 */
package com.dorrifen.menuwhite.adapters.home

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.extensions.dpToPx
import com.dorrifen.menuwhite.models.Image
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.components.GiftCardAddNewItemHomeView
import com.dorrifen.menuwhite.views.components.GiftCardItemHomeView
import com.dorrifen.menuwhite.views.components.GiftCardNonLoggedInItemHomeView
import com.dorrifen.sdk.models.gift_cards.GiftCard
import com.dorrifen.sdk.models.gift_cards.GiftCardHomeAdapterType
import com.dorrifen.sdk.models.gift_cards.GiftCardItem
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class HomeGiftCardsAdapter(private val giftCards: List<GiftCardItem>, val coordinator: BaseCoordinator) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both singletons are fetched once, when the adapter is built, and all inner view holders
     * share them.
     */
    private val resources = StringResourceManager.get()
    private val coreModule = MenuCoreModule.get()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any ordinal other than GIFT_CARD or ADD_NEW_CARD falls through to the non-logged-in
        // tile.
        val viewHolder = if (viewType == GiftCardHomeAdapterType.GIFT_CARD.ordinal)
            GiftCardViewHolder(GiftCardItemHomeView(parent.context))
        else if (viewType == GiftCardHomeAdapterType.ADD_NEW_CARD.ordinal)
            GiftCardAddNewViewHolder(GiftCardAddNewItemHomeView(parent.context))
        else
            GiftCardNonLoggedInViewHolder(GiftCardNonLoggedInItemHomeView(parent.context))
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each bind is behind a safe cast, so only the one matching the holder's class runs; a
        // GIFT_CARD item whose giftCard is null leaves its holder unbound.
        val nonLoggedInViewHolder = holder as? GiftCardNonLoggedInViewHolder
        nonLoggedInViewHolder?.bind()
        val giftCard = (giftCards[position].giftCard)
        giftCard?.let { (holder as? GiftCardViewHolder)?.bind(it) }
        (holder as? GiftCardAddNewViewHolder)?.bind()


        //IN CASE GIFT CARDS CONTENT ON HOME SCREEN IS LONGER THAN THE HEIGHT OF THE RECYCLER VIEW, WE SHOULD MEASURE THE VIEWS AND EXPAND THE HEIGHT IN ORDER TO MAKE ALL CONTENT VISIBLE
        holder.itemView.post {

            // The item is measured at its laid-out width with unbounded height, and its height
            // only ever grows: an item laid out at 180 px that measures 220 px gets a height of
            // 220.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(holder.itemView.width, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            holder.itemView.measure(widthMeasureSpec, heightMeasureSpec)

            if (holder.itemView.measuredHeight > holder.itemView.height) {
                holder.itemView.layoutParams = holder.itemView.layoutParams.apply {
                    height = holder.itemView.measuredHeight
                }
            }
        }
    }

    /**
     * The ordinal is the view type, so it must match the ordinal comparisons in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return giftCards[position].giftCardType.ordinal
    }

    override fun getItemCount(): Int {
        return giftCards.size
    }

    inner class GiftCardViewHolder(var holder: GiftCardItemHomeView) : RecyclerView.ViewHolder(holder) {

        fun bind(giftCard: GiftCard) {
            // The amount and action button are set only in the success callback; the failure
            // callback does nothing, so after an error they keep whatever they last showed.
            coreModule.getOneGiftCard(giftCard.storePaymentMethodId, { response ->
                holder.setAmount(String.format("%.2f", response.getGiftCard()?.let { CurrencyUtils.getFormattedValue(it.balance, coreModule.brand.currency.roundingUnit) }))
                // A balance above zero offers pay now; a zero balance or a missing card falls
                // through to the add-funds check.
                if (response.getGiftCard() != null && response.getGiftCard()!!.balance > 0) {
                    holder.apply {
                        setBtnActionText(this@HomeGiftCardsAdapter.resources.getString("pay_now"))
                        setActionButtonVisibility(View.VISIBLE)
                        setOnActionButtonClickListener {
                            coordinator.goToGiftCardPayNow(giftCard.storePaymentMethodId)
                        }
                    }
                } else {
                    // Add funds is offered only when a non-empty add-funds URL is set; otherwise
                    // the action button is hidden.
                    if (coreModule.giftCardAddFundsUrl?.isNotEmpty() == true) {
                        holder.apply {
                            setActionButtonVisibility(View.VISIBLE)
                            setBtnActionText(this@HomeGiftCardsAdapter.resources.getString("add_funds"))
                            setOnActionButtonClickListener {
                                coordinator.goToGiftCardAddFund(coreModule.giftCardAddFundsUrl)
                            }
                        }
                    } else {
                        holder.setActionButtonVisibility(View.GONE)
                    }
                }
            }, {

            })

            // The currency symbol is set only when brand, currency and symbol are all non-null;
            // otherwise the view keeps its previous symbol.
            coreModule.brand?.currency?.symbol?.let { holder.setCurrency(it) }

            holder.apply {
                setImage(coreModule.giftCardImage)

                setCardNumber(giftCard.lastFourDigits)
            }

            // The card is the screen width minus 24 dp on each side: if 24.dpToPx is 72, a 1080 px
            // screen gives 1080 − 144 = 936 px.
            holder.layoutParams = RecyclerView.LayoutParams(Utils.getScreenWidth() - (24.dpToPx * 2), RecyclerView.LayoutParams.WRAP_CONTENT)
        }
    }

    inner class GiftCardNonLoggedInViewHolder(var holder: GiftCardNonLoggedInItemHomeView) : RecyclerView.ViewHolder(holder) {

        fun bind() {
            holder.apply {
                setDescription(this@HomeGiftCardsAdapter.resources.getString("gift_card_home_empty_state_desc"))
                setImage(Image("gift_card", R.attr.iconGiftCard))
                setAddCardText(this@HomeGiftCardsAdapter.resources.getString("add_gift_card"))
                setOnClickListener {
                    // isLoggedIn is checked at tap time, not at bind time, so a user who logs in
                    // later goes straight to adding a card.
                    if (coreModule.isLoggedIn)
                        coordinator.goToAddGiftCard()
                    else {
                        coordinator.startAuthProcess()
                    }
                }
            }

            holder.layoutParams = RecyclerView.LayoutParams(Utils.getScreenWidth() - (24.dpToPx * 2), RecyclerView.LayoutParams.WRAP_CONTENT)
        }
    }

    inner class GiftCardAddNewViewHolder(var holder: GiftCardAddNewItemHomeView) : RecyclerView.ViewHolder(holder) {

        fun bind() {
            holder.apply {
                setImage(Image("plus_button", R.attr.iconPlus))
                setAddNewText(this@HomeGiftCardsAdapter.resources.getString("add_gift_card"))
            }

            // Unlike the other two tiles, this one fills the parent's height instead of wrapping
            // its content.
            holder.layoutParams = RecyclerView.LayoutParams((Utils.getScreenWidth() - ((24.dpToPx) * 2)), RecyclerView.LayoutParams.MATCH_PARENT)
            holder.setOnClickListener {
                coordinator.goToAddGiftCard()
            }
        }
    }

}
