/*
 * Shows a list of rewards from a view model and keeps it current. Every resume reloads it, using
 * the loyalty-account request for a logged-in user and the plain rewards request otherwise. The
 * view model answers through LiveData, which the page observes for the view's lifetime to fill the
 * adapter, toggle the empty text and hand navigation to the active coordinator. Scrolling is
 * reported to an optional OnScrollListener, and the ordering-flow flag set from outside goes along
 * with each load.
 */
package com.dorrifen.menuwhite.fragments.discounts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.adapters.discounts.DiscountsAdapter
import com.dorrifen.menuwhite.callbacks.TabPositionListner
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.viewmodels.RewardsViewModel
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

/**
 * The rewards page of the rewards tab: the rewards a customer can swap points for. Its floating
 * button collects points.
 */
class RewardsListFragment : BaseFragment(), TabPositionListner {
    private lateinit var viewModel: RewardsViewModel
    private lateinit var rewardsAdapter: DiscountsAdapter
    private lateinit var tvEmpty: MenuTextView
    /**
     * Optional; with none set, scroll events are simply dropped.
     */
    private var onScrollListener: OnScrollListener? = null
    /**
     * Read on every load, so setOrderingFlow takes effect from the next resume or refresh.
     */
    private var isOrderingFlow = false

    fun setOnScrollListener(listener: OnScrollListener?) {
        onScrollListener = listener
    }

    fun setOrderingFlow(orderingFlow: Boolean) {
        isOrderingFlow = orderingFlow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider only calls this factory when this fragment has no view model yet, so a
        // configuration change keeps the same instance and its data.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                RewardsViewModel(requireActivity().application, coreModule, analyticsCallback) as T
        }).get(RewardsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_rewards_list, container, false)
        tvEmpty = view.findViewById(R.id.tvRewardsEmpty)
        tvEmpty.text = getString("no_rewards_available")
        // In a popup (the order's rewards and offers) a tapped reward is added to the order, as an
        // offer is; on the rewards tab it opens its details.
        rewardsAdapter = DiscountsAdapter(context, false, 2, activeCoordinator, this, activity !is PopupActivity, false)
        view.findViewById<RecyclerView>(R.id.rvRewards).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = rewardsAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Reaching the top reports onScrollToTop even on an upward scroll. Away from
                    // the top, only a downward move (dy > 0) reports onScrollDown, and upward
                    // moves report nothing.
                    if (!recyclerView.canScrollVertically(-1)) onScrollListener?.onScrollToTop()
                    else if (dy > 0) onScrollListener?.onScrollDown()
                }
            })
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.rewards.observe(viewLifecycleOwner) { rewards ->
            rewardsAdapter.setDiscountList(rewards)
            // A null or empty list shows the empty text, and any reward hides it again.
            tvEmpty.visibility = if (rewards.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        // This signal only ever shows the empty text and leaves the adapter's list untouched.
        viewModel.showEmptyList.observe(viewLifecycleOwner) { tvEmpty.visibility = View.VISIBLE }
        // Loads only the rewards, never the loyalty-account request that loadRewards picks for a
        // logged-in user.
        viewModel.handleLoggedInUser.observe(viewLifecycleOwner) { viewModel.getRewards(isOrderingFlow) }
        viewModel.refreshRewards.observe(viewLifecycleOwner) { loadRewards() }
        viewModel.onStartLoyaltyCardOverlay.observe(viewLifecycleOwner) { activeCoordinator.onStartLoyaltyCardOverlay() }
        viewModel.goToLoyaltyProgramFragment.observe(viewLifecycleOwner) { activeCoordinator.goToLoyaltyProgramFragment() }
    }

    override fun onResume() {
        super.onResume()
        loadRewards()
    }

    /**
     * The login state is checked at call time, so a login between two resumes switches the request
     * used.
     */
    private fun loadRewards() {
        if (coreModule.isLoggedIn) viewModel.getCustomerAccountLoyalty(isOrderingFlow) else viewModel.getRewards(isOrderingFlow)
    }

    override fun onFloatingButtonClick() {
        viewModel.onFloatingButtonClick()
    }
}
