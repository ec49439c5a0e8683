/*
 * Supplies the pages of a ViewPager2 rewards tab, creating a fresh list fragment for each page.
 * Each fragment gets the shared scroll listener, and the rewards page also gets the ordering flag.
 */
package com.dorrifen.menuwhite.adapters.discounts

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dorrifen.menuwhite.fragments.discounts.OffersListFragment
import com.dorrifen.menuwhite.fragments.discounts.OnScrollListener
import com.dorrifen.menuwhite.fragments.discounts.RewardsListFragment
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Pages of the rewards tab: the rewards list first when the brand has rewards, then the offers
 * list. In the ordering flow the rewards page filters its rewards for the order being built.
 */
class RewardTabAdapter(
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val isOrderingFlow: Boolean,
    private val onScrollListener: OnScrollListener?
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Read once at construction, so the page count and page order stay fixed for this adapter even
     * if the module's answer changes later.
     */
    private val hasRewards = MenuCoreModule.get().hasRewards()

    override fun getItemCount(): Int = if (hasRewards) 2 else 1

    override fun createFragment(position: Int): Fragment {
        if (hasRewards && position == 0) {
            return RewardsListFragment().also {
                it.setOnScrollListener(onScrollListener)
                it.setOrderingFlow(isOrderingFlow)
            }
        }
        // Without rewards, the single page at position 0 is the offers list.
        return OffersListFragment().also { it.setOnScrollListener(onScrollListener) }
    }

    /**
     * The page fragment currently attached for the position, found by the tag FragmentStateAdapter
     * gives it ("f" + item id); null before the page is created.
     */
    fun getFragmentByPosition(position: Int): Fragment? {
        // Clamps out-of-range positions to the first or last page; e.g. 5 with two pages looks up
        // page 1.
        val page = position.coerceIn(0, itemCount - 1)
        return fragmentManager.findFragmentByTag("f" + getItemId(page))
    }
}
