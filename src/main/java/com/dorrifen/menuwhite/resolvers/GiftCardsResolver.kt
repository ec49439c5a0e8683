/*
 * Fills the home screen's gift-card section, which is visible only when gift cards are accepted as
 * a payment method. At construction it builds the list view, its heading and padding, and shows a
 * single placeholder item. updateView subscribes to the loader's gift-card LiveData for the
 * fragment's view lifecycle. Each emission either restores the placeholder or shows up to three
 * cards followed by an "add new card" entry.
 */
package com.dorrifen.menuwhite.resolvers

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.common.util.CollectionUtils
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.home.HomeGiftCardsAdapter
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.loaders.GiftCardsListLoader
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.menuwhite.views.components.VenueListView
import com.dorrifen.sdk.models.gift_cards.GiftCard
import com.dorrifen.sdk.models.gift_cards.GiftCardHomeAdapterType
import com.dorrifen.sdk.models.gift_cards.GiftCardItem
import com.dorrifen.sdk.modules.MenuCoreModule

class GiftCardsResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private lateinit var rootView: ListView
    private val context = fragment.requireContext()
    /**
     * Caps how many cards are listed. It is also the count above which the heading link appears.
     */
    private val MAX_GIFT_CARDS = 3

    init {
        initViewsAndFetchData()
    }

    override fun getView(): View = rootView
   
    override fun updateView() {
        updateData()
    }

    fun initViewsAndFetchData() {
        rootView = VenueListView(context)
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        // Top padding is the 16 dimension only when a heading is shown; otherwise it is zero, so
        // the list sits flush at the top.
        rootView.setPaddingRelative(
            rootView.paddingStart,
            if (rootView.isHeadingVisible) context.resources.getDimensionPixelSize(
                R.dimen.margin_16
            ) else 0,
            rootView.paddingEnd,
            rootView.paddingBottom
        )

        initiateEmptyState()
    }

    private fun shouldShowGiftCards(): Boolean {
        return MenuCoreModule.get().hasGiftCardAsPaymentMethod()
    }

    /**
     * Visibility is set only here, so the non-empty path keeps whatever this last applied.
     */
    private fun initiateEmptyState() {
        rootView.visibility = if (shouldShowGiftCards()) View.VISIBLE else View.GONE

        val giftCards = mutableListOf<GiftCardItem>()
        rootView.setViewHeadingLinkVisibility(View.GONE)
        giftCards.add(GiftCardItem(GiftCardHomeAdapterType.NON_LOGGED_IN_CARD))
        val adapter = HomeGiftCardsAdapter(giftCards, coordinator)
        rootView.setAdapter(adapter)
    }

    private fun updateData() {
        // viewLifecycleOwner throws if the fragment has no view, so this must run while the view
        // exists.
        val viewLifecycleOwner: LifecycleOwner = fragment.viewLifecycleOwner
        val listLiveData = GiftCardsListLoader.get().getHomeGiftCards()
        if (listLiveData != null) {
            listLiveData.observe(viewLifecycleOwner) { giftCards ->
                if (CollectionUtils.isEmpty(giftCards)) {
                    initiateEmptyState()
                } else {
                    val adapter = HomeGiftCardsAdapter(prepareGiftCards(giftCards), coordinator)
                    rootView.setAdapter(adapter)

                    //Link visibility
                    rootView.setViewHeadingLinkVisibility(if (giftCards.size > MAX_GIFT_CARDS) View.VISIBLE else View.GONE)
                }
            }
        }
    }

    /**
     * Builds the adapter items, with the "add new card" entry always last, after at most
     * MAX_GIFT_CARDS real cards.
     */
    private fun prepareGiftCards(giftCards: List<GiftCard>): List<GiftCardItem> {
        val items = mutableListOf<GiftCardItem>()

        giftCards.asSequence().take(MAX_GIFT_CARDS)
            .forEach { items.add(GiftCardItem(it)) }

        //add always Add new Card option
        items.add(GiftCardItem(GiftCardHomeAdapterType.ADD_NEW_CARD))
        return items
    }
}
