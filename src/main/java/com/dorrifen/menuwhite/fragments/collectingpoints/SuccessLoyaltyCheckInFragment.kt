/*
 * Shows the result screen after a loyalty check-in. onCreate restyles the coordinator's bars and
 * builds the view model, and onCreateView inflates the layout and binds the views in initViews.
 * onViewCreated then subscribes to the view model's LiveData and asks it to load text and points
 * from the fragment arguments. Each update is written straight into a bound view. Continue clicks
 * are only forwarded to the view model, and navigation happens solely in the feedbackUrl and
 * onFinish observers.
 */
package com.dorrifen.menuwhite.fragments.collectingpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.collectpoints.SuccessLoyaltyCheckInViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class SuccessLoyaltyCheckInFragment : BaseFragment() {

    /**
     * Built directly in onCreate rather than through a provider, so every new fragment instance
     * gets a fresh view model.
     */
    private lateinit var viewModel: SuccessLoyaltyCheckInViewModel
    /**
     * Assigned only in initViews, so reading any of these views before onCreateView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var image: MenuImageView
    private lateinit var tvTitle: MenuTextView
    private lateinit var tvPoints: MenuTextView
    private lateinit var tvPointsEarned: MenuTextView
    private lateinit var tvDescription: MenuTextView
    private lateinit var btnContinue: MenuButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activeCoordinator.setActionbarStyle(1)
        // Status bar and action bar take the same default background that initViews gives the root
        // view, so they match it.
        activeCoordinator.setStatusbarColor(ResourceManager.getBackgroundDefault(context))
        activeCoordinator.setActionbarColor(ResourceManager.getBackgroundDefault(context))
        activeCoordinator.setToolbarDividerVisibility(View.GONE)

        val stringResourceManager = StringResourceManager.get()
        val moduleMenuCore = MenuCoreModule.get()
        viewModel = SuccessLoyaltyCheckInViewModel(stringResourceManager, moduleMenuCore)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = layoutInflater.inflate(R.layout.fragment_loyalty_check_in, container, false)
        return initViews(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers go on before initData and fetchPoints. They are tied to viewLifecycleOwner, so
        // they are removed when the view is destroyed and are not stacked when it is recreated.
        observeViewModel()
        viewModel.initData()
        // arguments may be null here; it is passed on unchanged, and the view model decides how to
        // handle it.
        viewModel.fetchPoints(arguments)
    }

    private fun observeViewModel() {
        viewModel.titleText.observe(viewLifecycleOwner) { title ->
            tvTitle.text = title
        }
        viewModel.descriptionText.observe(viewLifecycleOwner) { description ->
            tvDescription.text = description
        }
        viewModel.pointsEarnedText.observe(viewLifecycleOwner) { pointsEarned ->
            tvPointsEarned.text = pointsEarned
        }
        viewModel.points.observe(viewLifecycleOwner) { points ->
            tvPoints.text = points
        }
        viewModel.buttonText.observe(viewLifecycleOwner) { buttonText ->
            btnContinue.setTitle(buttonText)
        }
        viewModel.feedbackUrl.observe(viewLifecycleOwner) { url ->
            activeCoordinator.goToFeedback(url)
        }
        viewModel.onFinish.observe(viewLifecycleOwner) {
            activeCoordinator.finishActivity()
        }
    }

    private fun initViews(view: View) : View {
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        image = view.findViewById(R.id.image)
        // Passes both a brand asset looked up by key and a drawable from DrawablesUtil; setImage
        // decides which one is shown.
        image.setImage(
            BrandResourceManager.get().getAsset(context, "referral_instructions"),
            DrawablesUtil.getIllustrationReferralInstructions(context)
        )

        tvTitle = view.findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(22)
        tvPoints = view.findViewById(R.id.tvPoints)
        tvPoints.setTextViewStyle(29)
        tvPointsEarned = view.findViewById(R.id.tvPointsEarned)
        tvPointsEarned.setTextViewStyle(4)
        tvDescription = view.findViewById(R.id.tvDescription)
        tvDescription.setTextViewStyle(7)

        btnContinue = view.findViewById(R.id.btnContinue)
        btnContinue.setStyle(0)
        // The click only notifies the view model; any outcome reaches the screen through the
        // observers above.
        btnContinue.setOnClickListener { viewModel.onClickContinue() }

        return view
    }
}
