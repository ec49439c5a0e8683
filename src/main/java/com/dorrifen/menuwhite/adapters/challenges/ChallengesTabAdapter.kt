/*
 * Supplies a pager with exactly two `ChallengesListFragment` pages, one built with `true` and one
 * with `false`. The list is built once when the adapter is constructed, and page creation returns
 * those same instances by index.
 */
package com.dorrifen.menuwhite.adapters.challenges

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.fragments.challenges.ChallengesListFragment

class ChallengesTabAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Built at construction, so the page count is fixed at 2.
     */
    private var listOfFragments: List<BaseFragment> = getFragments()

    override fun getItemCount() = listOfFragments.size

    override fun createFragment(position: Int) = getFragmentByPosition(position)

    private fun getFragments(): List<BaseFragment> = ArrayList<BaseFragment>().apply {
        add(ChallengesListFragment(true))
        add(ChallengesListFragment(false))
    }

    /**
     * Returns the stored instance rather than a new one; any position other than 0 or 1 throws.
     */
    private fun getFragmentByPosition(position: Int): BaseFragment = listOfFragments[position]
}
