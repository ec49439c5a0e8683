/*
 * Collects the new password during registration and hands it to a fragment-scoped
 * RegistrationPasswordViewModel. That view model is built with the activity-scoped AuthViewModel
 * and the callbacks and resources inherited from BaseRegistrationFragment. initView, run from
 * onCreateView, sets the lateinit views and a continue button that forwards the text only when the
 * input reports it valid. onViewCreated then subscribes to the view model's LiveData, turning its
 * events into keyboard hiding, error display, a processing state and, on success, the
 * coordinator's registration-complete step.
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
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationPasswordViewModel
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationPasswordViewModelFactory
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputPasswordView
import com.dorrifen.menuwhite.views.molecules.paragraphview.ParagraphView

class RegistrationPasswordFragment : BaseRegistrationFragment() {

    /**
     * Activity-scoped, so the instance passed into the password view model below is the one other
     * fragments of the activity see.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(requireActivity(), AuthViewModelFactory()).get(AuthViewModel::class.java)
    }
    /**
     * Assigned in initView; observeData and onResume read these views, so both depend on
     * onCreateView having run first.
     */
    private lateinit var buttonContinue: MenuButton
    private lateinit var layoutContainer: LinearLayout
    private lateinit var passwordView: DefaultInputPasswordView

    /**
     * Scoped to this fragment, unlike authViewModel, so it lasts only as long as this fragment;
     * the factory supplies the shared AuthViewModel and the base class's module, callbacks and
     * string resources.
     */
    private val viewModel: RegistrationPasswordViewModel by lazy {
        ViewModelProvider(
            this, RegistrationPasswordViewModelFactory(
                requireActivity().application,
                authViewModel,
                coreModule,
                analyticsCallback,
                optInCallback,
                crashlyticsLogCallback,
                stringResources
            )
        )[RegistrationPasswordViewModel::class.java]
    }

    override fun getScreenName(): Int {
        return R.string.analytics_password
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_registration_password, container, false)
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are registered once the view exists so viewLifecycleOwner is available;
        // binding to it removes them when the view is destroyed.
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // Focus and keyboard return to the password field each time the screen resumes.
        showKeyboard(passwordView.inputMenu)
    }

    private fun initView(view: View): View {
        view.findViewById<View>(R.id.register_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = view.findViewById(R.id.layout_container)
        val headingView = view.findViewById<DefaultHeadingView>(R.id.view_title)
        headingView.title = getString("create_password")
        headingView.setDividerStyle(2)
        val passwordRule = view.findViewById<ParagraphView>(R.id.password_rule)
        passwordRule.title = getString("password_rule_description")
        passwordRule.setDividerStyle(2)
        passwordView = view.findViewById(R.id.view_password)
        // The keyboard's action key becomes Done, since this is the only input the screen sets up.
        passwordView.inputMenu.imeOptions = EditorInfo.IME_ACTION_DONE
        passwordView.inputContentDescription = AccessibilityHandler.get()
            .callback.registrationPasswordInputField
        passwordView.errorTextContentDescription = AccessibilityHandler.get()
            .callback.registrationPasswordBottomLabel
        passwordView.contentDescriptionForEditTextIcon = AccessibilityHandler.get()
            .callback.registrationPasswordShowHideButton
        buttonContinue = view.findViewById(R.id.button_continue)
        buttonContinue.title = getString("create_account")
        buttonContinue.buttonContentDescription = AccessibilityHandler.get().callback.registrationPasswordConfirmButton
        buttonContinue.setOnClickListener {
            // Input that fails isValidate is dropped here, so nothing reaches the view model.
            if (passwordView.isValidate) viewModel.onPasswordEntered(
                passwordView.inputText
            )
        }
        return view
    }

    private fun observeData() {
        viewModel.hideKeyboard.observe(viewLifecycleOwner) { Utils.hideKeyboard(activity) }
        viewModel.showError.observe(viewLifecycleOwner) { ErrorHelper.handleError(context, it) }
        // Each emission is a pair forwarded unchanged to setProcessingBackground, together with
        // the button and container it affects.
        viewModel.showProcessing.observe(viewLifecycleOwner) {
            setProcessingBackground(
                buttonContinue,
                it.first,
                it.second,
                layoutContainer
            )
        }
        // On success the screen is left through authCoordinator rather than by this fragment
        // itself.
        viewModel.onLoginOrRegistrationComplete.observe(viewLifecycleOwner) { authCoordinator.onRegistrationComplete() }
    }
}
