package com.dorrifen.menuwhite.fragments.challenges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.challenges.ChallengesListAdapter
import com.dorrifen.menuwhite.adapters.challenges.ChallengesSkeletonAdapter
import com.dorrifen.menuwhite.coordinators.ChallengesCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.challenges.ChallengesListViewModel
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView

/**
 * One page of the challenges tabs: the active challenges, or the completed ones.
 */
class ChallengesListFragment() : BaseFragment() {

    /**
     * The flag is kept in the arguments, so a page the system recreates with the empty
     * constructor still lists the same challenges.
     */
    constructor(active: Boolean) : this() {
        arguments = Bundle().apply { putBoolean(BUNDLE_ACTIVE, active) }
    }

    private val active: Boolean
        get() = arguments?.getBoolean(BUNDLE_ACTIVE, true) ?: true

    private val viewModel: ChallengesListViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return ChallengesListViewModel(coreModule) as T
            }
        })[ChallengesListViewModel::class.java]
    }

    private lateinit var rvChallenges: RecyclerView
    private lateinit var tvEmptyState: MenuTextView

    override fun getScreenName(): Int {
        return R.string.analytics_challenges
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_challenges_list, container, false)
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        viewModel.getChallenges(active)
    }

    private fun initView(rootView: View): View {
        rootView.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))
        rvChallenges = rootView.findViewById(R.id.rvChallenges)
        rvChallenges.layoutManager = LinearLayoutManager(requireContext())
        // The skeleton rows stay until the first list or empty state arrives.
        rvChallenges.adapter = ChallengesSkeletonAdapter()

        tvEmptyState = rootView.findViewById(R.id.tvEmptyState)
        tvEmptyState.setTextViewStyle(16)
        tvEmptyState.text = getString(if (active) "no_active_challenges" else "no_completed_challenges")
        tvEmptyState.visibility = View.GONE
        return rootView
    }

    private fun observeViewModel() {
        viewModel.challengesList.observe(viewLifecycleOwner) { challenges ->
            // Rows report taps to the host, which opens the challenge details.
            rvChallenges.adapter = ChallengesListAdapter(challenges, requireActivity() as ChallengesCoordinator)
        }
        viewModel.emptyListVisibility.observe(viewLifecycleOwner) { visibility ->
            tvEmptyState.visibility = visibility
            if (visibility == View.VISIBLE) {
                rvChallenges.adapter = null
            }
        }
        viewModel.error.observe(viewLifecycleOwner) { ErrorHelper.handleError(context, it) }
    }

    companion object {
        private const val BUNDLE_ACTIVE = "bundle_challenges_active"
    }
}
