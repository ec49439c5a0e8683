package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.sdk.models.Coupon
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Home section with the signed-in customer's coupons, loaded from the server when the section is
 * built and on every refresh; hidden when the brand has no coupons or the customer has none.
 */
class CouponsResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val coreModule: MenuCoreModule = MenuCoreModule.get()
    private val rootView: ListView = OffersResolver.createListView(context, config.type)
    private val coupons = MutableLiveData<List<Coupon>>()

    init {
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        rootView.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenCouponsHeaderTitle)
        rootView.setLinkContentDescription(AccessibilityHandler.get().callback.homeScreenCouponsViewAllLink)
        rootView.setPaddingRelative(
            rootView.paddingStart,
            if (rootView.isHeadingVisible) context.resources.getDimensionPixelSize(R.dimen.margin_16) else 0,
            rootView.paddingEnd,
            rootView.paddingBottom
        )
        rootView.setOnLinkClickListener {
            (coordinator as? TabNavigationCoordinator)?.onGoToCouponsList()
        }
        rootView.visibility = View.GONE
        coupons.observe(fragment.viewLifecycleOwner) { showCoupons(it) }
        updateAsync()
    }

    override fun getView(): View = rootView

    override fun updateView() {
        showCoupons(if (shouldShowCoupons()) coupons.value else null)
    }

    override fun updateAsync() {
        if (!shouldShowCoupons()) {
            coupons.postValue(emptyList())
            return
        }
        coreModule.postCouponDiscounts({ response ->
            coupons.postValue(response.discounts ?: emptyList())
        }, { error ->
            // A failed load keeps the coupons shown before.
            Log.w(TAG, "Coupons could not be loaded", error)
        })
    }

    private fun shouldShowCoupons(): Boolean = coreModule.isLoggedIn && coreModule.hasCoupons()

    private fun showCoupons(coupons: List<Coupon>?) {
        rootView.visibility = if (coupons.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (coupons.isNullOrEmpty()) return
        rootView.setViewHeadingLinkVisibility(if (coupons.size > OffersResolver.MAX_ITEMS) View.VISIBLE else View.GONE)
        rootView.setAdapter(
            OffersResolver.HomeDiscountsAdapter(coupons.take(OffersResolver.MAX_ITEMS), config.type, config.list) { discount ->
                coordinator.onGoToDiscountDetailsFragment(discount, fragment, false)
            }
        )
    }

    private companion object {
        const val TAG = "CouponsResolver"
    }
}
