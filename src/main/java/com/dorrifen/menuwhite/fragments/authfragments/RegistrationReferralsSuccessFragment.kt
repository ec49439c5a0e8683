/*
 * Shows the success screen after a referral registration and hands completion back to the auth
 * flow. `onCreateView` inflates the layout, and `initView` binds and fills the image, title,
 * description and button. A click on the button goes to the fragment-scoped view model. When that
 * view model's completion event fires, `authCoordinator.onRegistrationComplete()` is called.
 */
package com.dorrifen.menuwhite.fragments.authfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationReferralsViewModel
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationReferralsViewModelFactory
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.brandresources.BrandResourceManager

class RegistrationReferralsSuccessFragment : BaseRegistrationFragment() {

    /**
     * Scoped to the activity, so this fragment gets the same `AuthViewModel` instance as other
     * fragments hosted by that activity, and it outlives this fragment.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(requireActivity(), AuthViewModelFactory())[AuthViewModel::class.java]
    }
    /**
     * Scoped to this fragment and built lazily on first access, which happens in
     * `observeViewModel`. By then `requireActivity()` and the injected callbacks are available;
     * accessing it before attachment would throw from `requireActivity()`.
     */
    private val viewModel: RegistrationReferralsViewModel by lazy {
        ViewModelProvider(
            this, RegistrationReferralsViewModelFactory(
                requireActivity().application,
                authViewModel,
                coreModule,
                analyticsCallback,
                optInCallback,
                crashlyticsLogCallback,
                stringResources
            )
        )[RegistrationReferralsViewModel::class.java]
    }

    private lateinit var successImage: MenuImageView
    private lateinit var btnGotIt: MenuButton
    private lateinit var tvTitle: MenuTextView
    private lateinit var tvDescription: MenuTextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_registration_referral_success, container, false)
        // `initView` is an `apply` block, so it returns the inflated root view itself.
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    private fun observeViewModel() {
        // Observing with `viewLifecycleOwner` drops the observer when the view is destroyed, so a
        // recreated view does not stack a second observer.
        viewModel.onLoginOrRegistrationComplete.observe(viewLifecycleOwner) {
            authCoordinator.onRegistrationComplete()
        }
    }

    // Uses the fragment's context, not the view's
    private fun initView(rootView: View) = rootView.apply {
        // Inside `apply` the receiver is the root `View`, whose own `context` property would
        // shadow the fragment's. The qualified `this` avoids that.
        val fragmentContext = this@RegistrationReferralsSuccessFragment.context
        setBackgroundColor(ResourceManager.getBackgroundDefault(fragmentContext))
        successImage = findViewById(R.id.successImage)
        successImage.setImage(
            BrandResourceManager.get().getAsset(fragmentContext, "referral_instructions"),
            DrawablesUtil.getIllustrationReferralInstructions(fragmentContext)
        )
        btnGotIt = findViewById(R.id.btnGotIt)
        btnGotIt.setTitle(getString("got_it_button"))
        tvTitle = findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(0)
        tvTitle.text = getString("hooray")
        tvDescription = findViewById(R.id.tvDescription)
        tvDescription.setTextViewStyle(16)
        tvDescription.text = getString("referral_account_created")

        // The click only notifies the view model; navigation happens later through the observed
        // completion event.
        btnGotIt.setOnClickListener {
            viewModel.onClickGotIt()
        }
    }
}
