package com.dorrifen.menuwhite.fragments.challenges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.challenges.ChallengesTabAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager

/**
 * Challenges screen with two tabs: active challenges first, completed ones second.
 */
class ChallengesTabFragment : BaseFragment() {

    private lateinit var challengesTabLayout: TabLayout
    private lateinit var challengesViewPager: ViewPager2

    override fun getScreenName(): Int {
        return R.string.analytics_challenges
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_challenges_tab, container, false)
        return initView(view)
    }

    override fun onResume() {
        super.onResume()
        activeCoordinator.setToolbarTitle(getString("challenges"))
    }

    private fun initView(rootView: View): View {
        rootView.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))

        challengesTabLayout = rootView.findViewById(R.id.challenges_tab_layout)
        challengesTabLayout.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))
        challengesTabLayout.setSelectedTabIndicatorColor(ResourceManager.getAccentDefault(requireContext()))
        challengesTabLayout.setTabTextColors(
            ResourceManager.getFontDefaultColor60(requireContext()),
            ResourceManager.getAccentDefault(requireContext())
        )

        // The pages are child fragments, so they follow this fragment's lifecycle rather than the
        // activity's.
        challengesViewPager = rootView.findViewById(R.id.challenges_view_pager)
        challengesViewPager.adapter = ChallengesTabAdapter(childFragmentManager, lifecycle)

        // Tab order matches the adapter: position 0 lists active challenges, position 1 completed.
        TabLayoutMediator(challengesTabLayout, challengesViewPager) { tab, position ->
            tab.text = getString(if (position == 0) "active" else "completed")
        }.attach()

        return rootView
    }
}
