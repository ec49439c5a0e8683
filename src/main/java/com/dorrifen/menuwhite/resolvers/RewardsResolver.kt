/*
 * Builds the home section of loyalty rewards, kept in its own LiveData. updateAsync fetches the
 * reward discounts from the server when the brand has rewards, or otherwise posts an empty list.
 * Every list passes through the observer to showRewards, which hides the section or draws at most
 * five cards with the discount adapter shared with the offers section. updateView checks the
 * rewards setting again before drawing.
 */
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
import com.dorrifen.sdk.models.Reward
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Home section with the loyalty rewards, loaded from the server when the section is built and on
 * every refresh; hidden when the brand has no rewards or none are offered.
 */
class RewardsResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val coreModule: MenuCoreModule = MenuCoreModule.get()
    private val rootView: ListView = OffersResolver.createListView(context, config.type)
    /**
     * Empty until the first request answers. Nothing is seeded from a cache, so the section stays
     * hidden until then.
     */
    private val rewards = MutableLiveData<List<Reward>>()

    init {
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        // The heading and "view all" link get their own accessibility texts.
        rootView.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenRewardsHeaderTitle)
        rootView.setLinkContentDescription(AccessibilityHandler.get().callback.homeScreenRewardsViewAllLink)
        rootView.setPaddingRelative(
            rootView.paddingStart,
            if (rootView.isHeadingVisible) context.resources.getDimensionPixelSize(R.dimen.margin_16) else 0,
            rootView.paddingEnd,
            rootView.paddingBottom
        )
        rootView.setOnLinkClickListener {
            (coordinator as? TabNavigationCoordinator)?.goToLoyalty()
        }
        rootView.visibility = View.GONE
        rewards.observe(fragment.viewLifecycleOwner) { showRewards(it) }
        // The request is made right after the observer is registered, so its answer is drawn as
        // soon as the view is active.
        updateAsync()
    }

    override fun getView(): View = rootView

    override fun updateView() {
        // When the brand has no rewards, null is passed, which hides the section even if an old
        // list is still held.
        showRewards(if (coreModule.hasRewards()) rewards.value else null)
    }

    override fun updateAsync() {
        if (!coreModule.hasRewards()) {
            // Posting an empty list hides the section through the observer instead of leaving old
            // rewards on screen.
            rewards.postValue(emptyList())
            return
        }
        // A null response list becomes empty and hides the section. On error only a warning is
        // logged, and the current rewards stay.
        coreModule.postRewardDiscounts({ response ->
            rewards.postValue(response.discounts ?: emptyList())
        }, { error ->
            Log.w(TAG, "Rewards could not be loaded", error)
        })
    }

    private fun showRewards(rewards: List<Reward>?) {
        rootView.visibility = if (rewards.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (rewards.isNullOrEmpty()) return
        // The link appears only when there are more than MAX_ITEMS rewards.
        rootView.setViewHeadingLinkVisibility(if (rewards.size > OffersResolver.MAX_ITEMS) View.VISIBLE else View.GONE)
        // A tap opens the discount details screen with the reward that was tapped.
        rootView.setAdapter(
            OffersResolver.HomeDiscountsAdapter(rewards.take(OffersResolver.MAX_ITEMS), config.type, config.list) { discount ->
                coordinator.onGoToDiscountDetailsFragment(discount, fragment, false)
            }
        )
    }

    private companion object {
        const val TAG = "RewardsResolver"
    }
}
