/*
 * Shows one referral-code input with Continue and Skip, and leaves every decision to
 * RegistrationReferralsViewModel. That view model is built from the activity-scoped AuthViewModel,
 * the core module and callbacks from the base fragment. Button clicks call into it, and its
 * LiveData drive errors, the keyboard, the processing state and the final coordinator call.
 */
package com.dorrifen.menuwhite.fragments.authfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProvider

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationReferralsViewModel
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationReferralsViewModelFactory
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView

/**
 * Sign-up step where a friend's referral code can be entered or skipped. The view model ends in
 * register or socialSignUp, depending on whether the flow started from a social login.
 */
class RegistrationReferralsFragment : BaseRegistrationFragment() {

    /**
     * Scoped to the activity, so the same instance is shared with other fragments of that
     * activity.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(requireActivity(), AuthViewModelFactory())[AuthViewModel::class.java]
    }

    /**
     * Scoped to this fragment and built lazily, so the first access must come after attachment.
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

    private lateinit var layoutContainer: LinearLayout
    private lateinit var referralCodeView: DefaultInputView
    private lateinit var buttonContinue: MenuButton
    private lateinit var buttonSkip: MenuButton

    override fun getScreenName(): Int {
        return R.string.analytics_referral_code
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_registration_referral, container, false)
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The social id is only passed by the social referral flow; the email flow has no
        // arguments.
        arguments?.let { viewModel.getArguments(it) }
        // Observing starts after the arguments are read, so the view model already knows its flow
        // before it emits anything.
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is raised on every resume and targets the inner edit field.
        showKeyboard(referralCodeView.inputMenu)
    }

    private fun initView(view: View): View {
        view.findViewById<View>(R.id.register_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = view.findViewById(R.id.layout_container)

        val headingView = view.findViewById<DefaultHeadingView>(R.id.view_title)
        headingView.title = getString("referral_code_title")
        headingView.description = getString("referral_code_description")
        headingView.setDividerStyle(2)

        referralCodeView = view.findViewById(R.id.view_referral_code_input)
        referralCodeView.hintText = getString("referral_code")
        referralCodeView.inputMenu.imeOptions = EditorInfo.IME_ACTION_DONE
        referralCodeView.inputContentDescription = AccessibilityHandler.get().callback.enterReferralCodeInput

        buttonContinue = view.findViewById(R.id.button_continue)
        // The label comes from the view model rather than from a string key.
        buttonContinue.title = viewModel.continueButtonLabel
        buttonContinue.buttonContentDescription = AccessibilityHandler.get().callback.enterReferralCodeConfirmButton
        buttonContinue.setOnClickListener {
            // The code is trimmed before it is passed on; deciding what an empty or invalid code
            // means is left to the view model.
            viewModel.onEnterReferralCode(referralCodeView.inputText.trim())
        }

        buttonSkip = view.findViewById(R.id.btnSkip)
        buttonSkip.setButtonSecondary()
        buttonSkip.title = getString("skip")
        buttonSkip.setOnClickListener {
            // Skipping does not validate, so any error left from an earlier attempt is cleared
            // first.
            referralCodeView.removeError(null)
            viewModel.onSkipReferral()
        }
        return view
    }

    private fun observeData() {
        viewModel.showError.observe(viewLifecycleOwner) { showValidationError(it, referralCodeView) }
        viewModel.showApiError.observe(viewLifecycleOwner) { ErrorHelper.handleError(context, it) }
        viewModel.showApiErrorSocial.observe(viewLifecycleOwner) { ErrorHelper.handleError(context, it) }
        viewModel.hideKeyboard.observe(viewLifecycleOwner) { Utils.hideKeyboard(activity) }
        // The pair holds the busy flag first and the button label second. Skip is disabled while
        // busy so both actions cannot run at once.
        viewModel.showProcessing.observe(viewLifecycleOwner) {
            buttonSkip.isEnabled = !it.first
            setProcessingBackground(buttonContinue, it.first, it.second, layoutContainer)
        }
        // Email registration and social registration end in different coordinator calls, one
        // observer for each.
        viewModel.onLoginOrRegistrationComplete.observe(viewLifecycleOwner) {
            authCoordinator.onRegistrationComplete()
        }
        viewModel.onSocialRegistrationComplete.observe(viewLifecycleOwner) {
            authCoordinator.onRegisterWithFacebookCompleted()
        }
    }
}
