/*
 * Builds the home section of the customer's discounts, read from the offers loader's LiveData. The
 * resolver never fetches anything itself: updateAsync asks the loader to reload, and the result
 * comes back through the observer to showDiscounts. The companion object holds the five-card limit
 * and the list view factory, and the nested adapter renders discount cards. The news, promotions,
 * rewards and venue sections reuse all three.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.loaders.OffersListLoader
import com.dorrifen.menuwhite.models.home.MenuList
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.menuwhite.views.components.MediumImageListView
import com.dorrifen.menuwhite.views.components.VenueListView
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.LargeVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.VenueView
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Home section with the customer's offers, promotions and coupons together, as the offers loader
 * gathers them; hidden when there are none or the customer is not signed in.
 */
class OffersResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val rootView: ListView = createListView(context, config.type)
    /**
     * This LiveData belongs to the loader, not to this resolver, so its value can be set by other
     * users of the same loader.
     */
    private val offers = OffersListLoader.get(context).offers

    init {
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        rootView.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenOffersHeaderTitle)
        rootView.setLinkContentDescription(AccessibilityHandler.get().callback.homeScreenOffersViewAllLink)
        // The top padding is 16dp only when the heading is visible; the other sides are kept.
        rootView.setPaddingRelative(
            rootView.paddingStart,
            if (rootView.isHeadingVisible) context.resources.getDimensionPixelSize(R.dimen.margin_16) else 0,
            rootView.paddingEnd,
            rootView.paddingBottom
        )
        rootView.setOnLinkClickListener {
            (coordinator as? TabNavigationCoordinator)?.goToPromotions()
        }
        // The section stays hidden until the observer delivers a non-empty list.
        rootView.visibility = View.GONE
        // The loader keeps one LiveData; it is observed once for the lifetime of the home view.
        offers.observe(fragment.viewLifecycleOwner) { showDiscounts(it) }
    }

    override fun getView(): View = rootView

    /**
     * Shows the offers last loaded; signing out hides them at once.
     */
    override fun updateView() {
        // A signed-out customer passes null, which hides the section even though the loader still
        // holds the last list.
        showDiscounts(if (MenuCoreModule.get().isLoggedIn) offers.value else null)
    }

    override fun updateAsync() {
        // Nothing is drawn here; a fresh list reaches showDiscounts through the observer
        // registered in init.
        OffersListLoader.get(context).updateAsync()
    }

    private fun showDiscounts(offers: List<Discount>?) {
        rootView.visibility = if (offers.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (offers.isNullOrEmpty()) return
        // The link shows only above MAX_ITEMS. For example, 6 offers give 5 cards plus the link.
        rootView.setViewHeadingLinkVisibility(if (offers.size > MAX_ITEMS) View.VISIBLE else View.GONE)
        // The tap handler is passed in because the nested adapter has no reference to this
        // resolver or its coordinator.
        rootView.setAdapter(HomeDiscountsAdapter(offers.take(MAX_ITEMS), config.type, config.list) { discount ->
            coordinator.onGoToDiscountDetailsFragment(discount, fragment, false)
        })
    }

    /**
     * Discount cards of the home lists (offers, promotions, coupons, rewards): large cards for a
     * big image list, default cards otherwise; the list config decides which texts show.
     */
    class HomeDiscountsAdapter(
        private val discounts: List<Discount>,
        private val type: HomeConfig.Type?,
        private val menuList: MenuList?,
        private val onClick: (Discount) -> Unit
    ) : RecyclerView.Adapter<HomeDiscountsAdapter.DiscountViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountViewHolder {
            // Only BIG_IMAGE_LIST picks the large card; every other type, and null, gets the
            // default card.
            val view: VenueView = if (type == HomeConfig.Type.BIG_IMAGE_LIST) {
                LargeVenueView(parent.context)
            } else {
                DefaultVenueView(parent.context)
            }
            return DiscountViewHolder(view)
        }

        override fun onBindViewHolder(holder: DiscountViewHolder, position: Int) {
            holder.bind(discounts[position])
        }

        override fun getItemCount(): Int = discounts.size

        inner class DiscountViewHolder(private val view: VenueView) : RecyclerView.ViewHolder(view) {

            init {
                view.contentDescription = AccessibilityHandler.get().callback.homeScreenCoupons
            }

            fun bind(discount: Discount) {
                view.setImageUrl(discount.image?.thumbnailMedium)
                // The title and description are switched off independently by the list config.
                // With no config both show, and a missing text shows as empty.
                view.setTitle(if (menuList == null || menuList.hasTitle()) discount.name.orEmpty() else "")
                view.setDescription(if (menuList == null || menuList.hasDescription()) discount.description.orEmpty() else "")
                // The click runs the caller's onClick with the discount that is bound at that
                // moment.
                view.setOnClickListener { onClick(discount) }
            }
        }
    }

    companion object {
        /**
         * This is the card limit for every home list that reads it, and also the count above which
         * the "view all" link appears.
         */
        const val MAX_ITEMS = 5

        /**
         * Big image lists snap card by card; medium image lists keep a fixed gap between tiles.
         */
        fun createListView(context: Context, type: HomeConfig.Type?): ListView {
            // Only MEDIUM_IMAGE_LIST picks the medium view; every other type, null included, gets
            // VenueListView.
            return if (type == HomeConfig.Type.MEDIUM_IMAGE_LIST) {
                MediumImageListView(context)
            } else {
                VenueListView(context)
            }
        }
    }
}
