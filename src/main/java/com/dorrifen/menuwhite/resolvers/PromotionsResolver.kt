/*
 * Builds the home section of promotions, observed from the promotion loader's LiveData. Unlike the
 * news and rewards sections, it makes no request when it is built. It shows whatever the loader
 * holds once the view lifecycle is active, and a new load happens only when updateAsync is called.
 * Cards are drawn by the discount adapter shared with the offers section, and the "view all" link
 * goes to the same promotions screen.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.view.View
import androidx.lifecycle.LiveData
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.loaders.PromotionListLoader
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.sdk.models.Promotion
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Home section with the brand's promotions as the promotion loader holds them; hidden while there
 * are none.
 */
class PromotionsResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val rootView: ListView = OffersResolver.createListView(context, config.type)
    /**
     * The LiveData is owned by the loader, so any reload of that loader updates this section
     * through the observer.
     */
    private val promotions: LiveData<List<Promotion>> = PromotionListLoader.get(context).promotions

    init {
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        rootView.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenOffersHeaderTitle)
        rootView.setLinkContentDescription(AccessibilityHandler.get().callback.homeScreenOffersViewAllLink)
        // The 16dp top padding applies only when the heading is visible.
        rootView.setPaddingRelative(
            rootView.paddingStart,
            if (rootView.isHeadingVisible) context.resources.getDimensionPixelSize(R.dimen.margin_16) else 0,
            rootView.paddingEnd,
            rootView.paddingBottom
        )
        rootView.setOnLinkClickListener {
            (coordinator as? TabNavigationCoordinator)?.goToPromotions()
        }
        // The section stays hidden until a non-empty list arrives.
        rootView.visibility = View.GONE
        promotions.observe(fragment.viewLifecycleOwner) { showPromotions(it) }
    }

    override fun getView(): View = rootView

    override fun updateView() {
        // Unlike the offers section, this shows the loader's last list whether or not the customer
        // is signed in.
        showPromotions(promotions.value)
    }

    /**
     * The loader asks the server again only for a signed-in customer.
     */
    override fun updateAsync() {
        if (MenuCoreModule.get().isLoggedIn) {
            PromotionListLoader.get(context).updateAsync()
        }
    }

    /**
     * An empty or null list hides the section and leaves the old adapter in place. Otherwise at
     * most MAX_ITEMS cards are shown, and the link appears only when there are more.
     */
    private fun showPromotions(promotions: List<Promotion>?) {
        rootView.visibility = if (promotions.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (promotions.isNullOrEmpty()) return
        rootView.setViewHeadingLinkVisibility(if (promotions.size > OffersResolver.MAX_ITEMS) View.VISIBLE else View.GONE)
        // A tap opens the discount details screen with the promotion that was tapped.
        rootView.setAdapter(
            OffersResolver.HomeDiscountsAdapter(promotions.take(OffersResolver.MAX_ITEMS), config.type, config.list) { discount ->
                coordinator.onGoToDiscountDetailsFragment(discount, fragment, false)
            }
        )
    }
}
