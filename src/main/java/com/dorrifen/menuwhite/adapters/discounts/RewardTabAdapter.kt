package com.dorrifen.menuwhite.adapters.discounts

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dorrifen.menuwhite.fragments.discounts.OffersListFragment
import com.dorrifen.menuwhite.fragments.discounts.OnScrollListener

/**
 * Pages of the rewards tab. The offers list is the only page class the app has, so it is the one
 * page shown; every tab position maps to it. isOrderingFlow is kept for a rewards page, which
 * would filter its rewards for the order being built.
 */
class RewardTabAdapter(
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val isOrderingFlow: Boolean,
    private val onScrollListener: OnScrollListener?
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = PAGE_COUNT

    override fun createFragment(position: Int): Fragment {
        return OffersListFragment().also { it.setOnScrollListener(onScrollListener) }
    }

    /**
     * The page fragment currently attached for the position, found by the tag FragmentStateAdapter
     * gives it ("f" + item id); null before the page is created.
     */
    fun getFragmentByPosition(position: Int): Fragment? {
        val page = position.coerceIn(0, itemCount - 1)
        return fragmentManager.findFragmentByTag("f" + getItemId(page))
    }

    private companion object {
        const val PAGE_COUNT = 1
    }
}
