/*
 * Shows one challenge's details: a hero image, title, progress text, completion count, description
 * and a grid of progress icons. onCreate builds a ChallengeDetailsViewModel and passes it the
 * arguments bundle. onCreateView inflates the layout and binds every view. onViewCreated then asks
 * the view model for data and binds each LiveData to one view for as long as the view lives.
 * newInstance puts the Challenge into those arguments under "challenge_extra".
 */
package com.dorrifen.menuwhite.fragments.challenges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.challenges.ChallengeProgressAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.challenges.ChallengeDetailsViewModel
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.sdk.models.challenges.Challenge

class ChallengeDetailsFragment : BaseFragment() {

    /**
     * Column count of the progress grid; for example, 12 items lay out in rows of 5, 5 and 2.
     */
    private val SPAN_COUNT = 5

    private lateinit var challengeImage: MenuNetworkImageView
    private lateinit var tvProgress: MenuTextView
    private lateinit var tvCompletionNumber: MenuTextView
    private lateinit var tvTitle: DefaultHeadingView
    private lateinit var tvDescription: MenuTextView
    private lateinit var challengeDetailsViewModel: ChallengeDetailsViewModel
    private lateinit var rvProgress: RecyclerView
    /**
     * Read only in initView, where a non-null value seeds the progress grid from its first
     * progress entry.
     */
    private var challenge: Challenge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        challengeDetailsViewModel = ChallengeDetailsViewModel()
        // requireArguments throws IllegalStateException when the fragment has no arguments, so
        // instances should be made through newInstance.
        challengeDetailsViewModel.getArguments(requireArguments())
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_challenge_details, container, false)

        return initView(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are added after this call, but LiveData hands its latest value to each new
        // active observer, so values set during getData still reach the views.
        challengeDetailsViewModel.getData()

        observeViewModel()
    }

    private fun observeViewModel() {

        // Tying observers to the view's lifecycle removes them in onDestroyView, so they don't
        // pile up when the view is recreated from the back stack.
        val owner = viewLifecycleOwner

        challengeDetailsViewModel.challengeImageUrl.observe(owner) { challengeImage.setImageUrlCenterFit(it,false) }
        challengeDetailsViewModel.title.observe(owner) { tvTitle.setTitle(it) }
        challengeDetailsViewModel.progress.observe(owner) { tvProgress.text = it }
        challengeDetailsViewModel.description.observe(owner) { tvDescription.text = it }
        challengeDetailsViewModel.completionNumber.observe(owner) { tvCompletionNumber.text = it }
        challengeDetailsViewModel.challengeProgress.observe(owner) {
            challengeProgress ->

            // The adapter needs both icon URLs; without them the list is cleared
            rvProgress.adapter = if (challengeProgress.iconCompletedUrl != null && challengeProgress.iconUrl != null) {
                // The two !! reads are guarded by the null checks in the condition just above.
                ChallengeProgressAdapter(
                        challengeProgress,
                        challengeProgress.iconCompletedUrl!!,
                        challengeProgress.iconUrl!!
                )
            } else {
                null
            }
        }
        challengeDetailsViewModel.completionNumberVisibility.observe(owner) { tvCompletionNumber.visibility = it }
        challengeDetailsViewModel.completionNumber.observe(owner) { tvCompletionNumber.text = it }
    }


    private fun initView(rootView: View): View {

        // requireContext is available here because onCreateView runs only while the fragment is
        // attached.
        rootView.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))

        challengeImage = rootView.findViewById(R.id.challenge_image)
        challengeImage.setRectangleShapeImage()
        challengeImage.useHeroOverlay()

        tvTitle = rootView.findViewById(R.id.tv_title)
        tvTitle.setDividerStyle(3)

        tvProgress = rootView.findViewById(R.id.tv_progress)
        tvCompletionNumber = rootView.findViewById(R.id.tv_completion_number)
        tvDescription = rootView.findViewById(R.id.tv_description)
        rvProgress = rootView.findViewById(R.id.rv_progress)
        // Vertical grid that is not reversed, so items fill left to right, top to bottom.
        rvProgress.layoutManager = GridLayoutManager(rvProgress.context, SPAN_COUNT, GridLayoutManager.VERTICAL, false)
        // challengeProgress[0] throws IndexOutOfBoundsException when the list is empty; the
        // observer in observeViewModel later replaces this adapter.
        challenge?.let {
            rvProgress.adapter = ChallengeProgressAdapter(
                    it.challengeProgress[0], it.iconCompletedUrl, it.iconUrl
            )
        }

        return rootView
    }

    companion object {

        /**
         * The Challenge must be Parcelable to go into the bundle, and it is rebuilt from the
         * bundle when the fragment is restored.
         */
        fun newInstance(challenge: Challenge): ChallengeDetailsFragment {
            val fragment = ChallengeDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable("challenge_extra", challenge)
            fragment.arguments = bundle
            return fragment
        }
    }
}
