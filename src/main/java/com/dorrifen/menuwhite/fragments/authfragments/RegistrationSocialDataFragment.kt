/*
 * Shows a form for a phone number and an email to finish a registration that already carries a
 * Facebook response, then hands the entered values to a screen-scoped view model. onCreateView
 * binds every lateinit view through initView. onViewCreated subscribes to the view model's
 * LiveData, which drives field visibility, text, errors, the processing state and navigation.
 * onResume seeds the view model from the activity-scoped AuthViewModel and focuses the first
 * visible field. All observers use viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.dorrifen.menuwhite.fragments.authfragments

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationSocialDataViewModel
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationSocialDataViewModelFactory
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.resources.StringResourceParameter

class RegistrationSocialDataFragment : BaseRegistrationFragment() {

    /**
     * These views are assigned only in initView during onCreateView, so reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var phoneView: DefaultInputView
    private lateinit var emailView: DefaultInputView
    private lateinit var buttonContinue: MenuButton
    private lateinit var layoutContainer: LinearLayout
    private lateinit var viewTitle : DefaultHeadingView

    /**
     * This view model is scoped to the activity, so it keeps the same registerRequest and
     * fbResponse across every fragment of the auth flow in that activity.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(requireActivity(), AuthViewModelFactory())[AuthViewModel::class.java]
    }
    /**
     * This one is scoped to the fragment, and its factory takes authViewModel, so first access
     * also creates the shared model. Both need the fragment attached, because requireActivity
     * throws otherwise.
     */
    private val registrationDataViewModel: RegistrationSocialDataViewModel by lazy {
        ViewModelProvider(this,
            RegistrationSocialDataViewModelFactory(
                requireActivity().application,
                coreModule,
                authViewModel,
                analyticsCallback,
                optInCallback,
                crashlyticsLogCallback,
                stringResources
            )
        )[RegistrationSocialDataViewModel::class.java]
    }

    /**
     * Returns a string resource id, not resolved text.
     */
    override fun getScreenName(): Int {
        return R.string.analytics_first_last_name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View =
            inflater.inflate(
                R.layout.fragment_register_social_data,
                container,
                false
            )
        // initView binds the fields and returns the same inflated view.
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered after initView has assigned the views they touch.
        observeData()
    }

    override fun onUpdateView() {
        requestFocusAndKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first one, so the view model is reseeded each
        // time the fragment returns to the foreground.
        registrationDataViewModel.onInitData(
            authViewModel.registerRequest,
            authViewModel.fbResponse
        )
        // Focus is requested after seeding, so it follows whichever fields are visible at that
        // moment.
        requestFocusAndKeyboard()
    }

    private fun initView(view: View): View {
        val coordinator = activeCoordinator
        coordinator.setActionbarClose()
        view.findViewById<View>(R.id.register_data_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = view.findViewById(R.id.layout_container)

        val heading: DefaultHeadingView = view.findViewById(R.id.view_title)
        // The String overload looks the text up by key, such as "add_your_details", rather than by
        // resource id.
        heading.setTitle(getString("add_your_details"))
        heading.setBackgroundColor(ResourceManager.getBackgroundDefault(heading.getContext()))
        heading.setContentDescription(
            AccessibilityHandler.get()
            .callback
            .getAdditionalDataForSocialAuthHeadingCellTitle())

        viewTitle = heading
        initPhoneView(view)
        initEmailView(view)

        val button: MenuButton = view.findViewById(R.id.button_continue)

        button.setButtonContentDescription(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthSaveButton())
        // The click reads the current text of both fields, including one that is hidden, and
        // leaves validation to the view model.
        button.setOnClickListener(View.OnClickListener {
            registrationDataViewModel.onSocialDataAdded(
                phoneView.inputText, emailView.inputText
            )
        })
        // Kept as a field because the continueButtonText and showProcessing observers update this
        // button later.
        buttonContinue = button

        return view
    }

    private fun initEmailView(view: View) {
        val emailView: DefaultInputView = view.findViewById(R.id.input_email)
        // The flags are OR-ed into one value: text class plus the email-address variation.
        emailView.getInputMenu().setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        // The "required" placeholder in the "email" string is filled with the shared
        // required-field marker.
        emailView.setHintText(getString("email", StringResourceParameter("required", ResourceManager.getRequiredFieldString())))
        emailView.setBackgroundColor(ResourceManager.getBackgroundDefault(emailView.getContext()))
        emailView.setInputContentDescription(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthEmailInputField())
        emailView.setInputInfoContentDescription(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthEmailInputTopLabel())
        emailView.setErrorTextContentDescription(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthEmailInputBottomLabel())
        emailView.setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthEmailInputClearButton())
        this.emailView = emailView
    }

    private fun initPhoneView(view: View) {
        val phoneView: DefaultInputView = view.findViewById(R.id.input_phone)
        // The phone class gives a numeric keypad, so no text variation is added.
        phoneView.getInputMenu().setInputType(InputType.TYPE_CLASS_PHONE)
        phoneView.setHintText(getString("phone_number_required", StringResourceParameter("required", ResourceManager.getRequiredFieldString())))
        phoneView.setBackgroundColor(ResourceManager.getBackgroundDefault(phoneView.getContext()))
        phoneView.setInputContentDescription(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthPhoneNumberInputField())
        phoneView.setInputInfoContentDescription(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthPhoneNumberTopLabel())
        phoneView.setErrorTextContentDescription(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthPhoneNumberBottomLabel())
        phoneView.setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.getAdditionalDataForSocialAuthPhoneNumberClearButton())
        this.phoneView = phoneView
    }

    private fun observeData() {
        registrationDataViewModel.continueButtonText.observe(viewLifecycleOwner) { value ->
            buttonContinue.setTitle(
                value
            )
        }
        // The `!!` throws if the LiveData ever holds null. GONE also frees the field's layout
        // space.
        registrationDataViewModel.phoneNumberFieldVisible.observe(viewLifecycleOwner) { visible ->
            phoneView.setVisibility(if (visible!!) View.VISIBLE else View.GONE)
        }
        registrationDataViewModel.phoneNumberFieldText.observe(viewLifecycleOwner) { text ->
            phoneView.setInputText(
                text
            )
        }
        // showValidationError receives the emitted error together with the field it applies to,
        // and the same pattern is used for email below.
        registrationDataViewModel.phoneNumberValidationError.observe(viewLifecycleOwner) { errorString ->
            showValidationError(
                errorString,
                phoneView
            )
        }

        registrationDataViewModel.emailFieldVisible.observe(viewLifecycleOwner) { visible ->
            emailView.setVisibility(if (visible!!) View.VISIBLE else View.GONE)
        }
        registrationDataViewModel.emailFieldText.observe(viewLifecycleOwner) { text ->
            emailView.setInputText(
                text
            )
        }
        registrationDataViewModel.emailValidationError.observe(viewLifecycleOwner) { errorString ->
            showValidationError(
                errorString,
                emailView
            )
        }

        // The emitted value is ignored, because each event only hides the keyboard for the hosting
        // activity.
        registrationDataViewModel.hideKeyboard.observe(viewLifecycleOwner) {
            Utils.hideKeyboard(
                activity
            )
        }

        // The emitted pair is destructured, and both parts go to setProcessingBackground together
        // with the button and the container it styles.
        registrationDataViewModel.showProcessing.observe(viewLifecycleOwner) { (first, second) ->
            setProcessingBackground(buttonContinue, first, second, layoutContainer)
        }
        registrationDataViewModel.showError.observe(viewLifecycleOwner) { error ->
            ErrorHelper.handleError(context, error)
        }
        // There are two completion events. A plain login or registration finish goes to
        // onRegistrationComplete, and a social registration finish goes to
        // onRegisterWithFacebookCompleted.
        registrationDataViewModel.onLoginOrRegistrationComplete.observe(viewLifecycleOwner) {
            authCoordinator.onRegistrationComplete()
        }
        registrationDataViewModel.onSocialRegistrationComplete.observe(viewLifecycleOwner) {
            authCoordinator.onRegisterWithFacebookCompleted()
        }
    }

    /**
     * Phone takes priority. If both fields are visible, only phone gets the keyboard. If only
     * email is visible, email gets it. If neither is visible, nothing is requested.
     */
    private fun requestFocusAndKeyboard() {
        if (phoneView.getVisibility() == View.VISIBLE) {
            showKeyboard(phoneView.getInputMenu())
        } else if (emailView.getVisibility() == View.VISIBLE) {
            showKeyboard(emailView.getInputMenu())
        }
    }

    /**
     * Instead of leaving directly, this shows an abort confirmation. Only the lambda forwards the
     * back press to authCoordinator, and null is passed for the other action. The method returns
     * false whatever the user picks.
     */
    override fun onBackPressed(): Boolean {
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(context,
            getString("abort_registration_title"),
            getString("abort_registration_description"),
            getString("go_back"),
            getString("abort"), null
        ) { authCoordinator.onBackPress() }
        return false
    }
}
