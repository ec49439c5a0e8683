/*
 * Collects a registrant's first name, last name, phone and email and passes them to a
 * screen-scoped view model, which answers through LiveData with field texts, validation errors,
 * field visibility, progress state and navigation events. The registration request lives in an
 * activity-scoped AuthViewModel shared with other registration screens. onViewCreated may seed
 * that request from a pending deep link, and onResume then hands the request to the screen's view
 * model. initView runs from onCreateView before observeData, because every observer writes into
 * the lateinit views that initView assigns.
 */
package com.dorrifen.menuwhite.fragments.authfragments

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.DeepLinkUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationDataViewModel
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationDataViewModelFactory
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.Preferences

class RegistrationDataFragment : BaseRegistrationFragment() {

    /**
     * Scoped to the activity, so each fragment using the same ViewModelProvider store and factory
     * receives the same instance and the same registerRequest; lazy so requireActivity() is not
     * called before the fragment is attached.
     */
    private val authViewModel by lazy {
        ViewModelProvider(requireActivity(), AuthViewModelFactory())[AuthViewModel::class.java]
    }

    /**
     * Scoped to this fragment, so it is discarded with the fragment while authViewModel survives;
     * its first access also creates authViewModel, because the factory needs it.
     */
    private val viewModel by lazy {
        ViewModelProvider(
                this,
                RegistrationDataViewModelFactory(
                        requireActivity().application,
                        authViewModel,
                        coreModule,
                        analyticsCallback,
                        optInCallback,
                        crashlyticsLogCallback,
                        stringResources
                )
        )[RegistrationDataViewModel::class.java]
    }

    //region <----- Views ----->

    private lateinit var layoutContainer: LinearLayout

    /**
     * These views are assigned only in initView, so reading them before onCreateView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewTitle: DefaultHeadingView
    private lateinit var firstNameView: DefaultInputView
    private lateinit var lastNameView: DefaultInputView
    private lateinit var phoneView: DefaultInputView
    private lateinit var emailView: DefaultInputView

    private lateinit var buttonContinue: MenuButton

    //endregion

    //region <----- Lifecycle ----->
    override fun getScreenName(): Int {
        // Supplies a string resource id, not resolved text.
        return R.string.analytics_first_last_name
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // initView binds and configures the inflated views, then returns the same root view.
        return initView(inflater.inflate(R.layout.fragment_registration_data, container, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A pending deep link fills the shared request: its email goes to both email and
        // passwordlessEmail, and the opt-in flags are read from Preferences at this moment.
        DeepLinkUtils.getInstance().deepLink?.let { deepLink ->
            authViewModel.registerRequest.let { request ->
                request.email = deepLink.email
                request.passwordlessEmail = deepLink.email
                request.passwordlessCode = deepLink.passwordlessCode

                request.optinStatusEmail =
                        Preferences.getEmailOptInStatus(applicationContext)
                request.optinStatusPushNotifications =
                        Preferences.getPushNotificationOptInStatus(applicationContext)
            }
            // Clearing the link makes it apply once, so a later onViewCreated (for example, after
            // the view is recreated) will not write over the request again.
            DeepLinkUtils.getInstance().clearDeepLink()
        }

        // Observers use viewLifecycleOwner, so they are dropped when the view is destroyed and are
        // registered again on recreation.
        observeData()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only the first; because it comes after onViewCreated, any
        // deep-link values are already in the request.
        viewModel.onInitData(authViewModel.registerRequest)

        // Puts focus and the soft keyboard on the first field each time the screen becomes active.
        showKeyboard(firstNameView.inputMenu)
    }
    //endregion

    //region <----- View Methods ----->
    private fun initView(view: View): View {
        activeCoordinator.setActionbarClose()

        //Layout
        view.findViewById<View>(R.id.register_data_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = view.findViewById(R.id.layout_container)

        //Heading
        viewTitle = view.findViewById(R.id.view_title)
        viewTitle.setDividerStyle(2)

        //Views
        initFirstNameView(view)
        initLastNameView(view)
        initEmailView(view)
        initPhoneView(view)

        //Button
        buttonContinue = view.findViewById(R.id.button_continue)
        // Initial label only; continueButtonText replaces it when the view model posts a value.
        buttonContinue.title = getString("continue")
        buttonContinue.setButtonContentDescription(AccessibilityHandler.get().callback.registrationNameNextButton)
        buttonContinue.setOnClickListener {
            // Reads all four texts at click time, even from hidden fields; the argument order is
            // first, last, phone, email, which differs from the order in which the views are
            // initialised.
            viewModel.onDataAdded(
                    firstNameView.inputText,
                    lastNameView.inputText,
                    phoneView.inputText,
                    emailView.inputText
            )
        }

        return view
    }

    private fun initFirstNameView(view: View) {
        firstNameView = view.findViewById(R.id.input_first_name)
        firstNameView.inputMenu.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        firstNameView.setBackgroundColor(ResourceManager.getBackgroundDefault(firstNameView.context))
        // Next moves focus on to last name; the action for last name is chosen later by the
        // lastNameIsLastField observer.
        firstNameView.imeOptions = EditorInfo.IME_ACTION_NEXT
        // The "required" placeholder in the hint string is filled with the app's required-field
        // marker; the other three inputs do the same.
        firstNameView.setHintText(getString("first_name", StringResourceParameter(
                "required",
                ResourceManager.getRequiredFieldString()
        )))
        firstNameView.setInputContentDescription(AccessibilityHandler.get().callback.registrationFirstNameInputField)
        firstNameView.setErrorTextContentDescription(AccessibilityHandler.get().callback.registrationFirstNameBottomLabel)
        firstNameView.setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.registrationFirstNameClearButton)
    }

    private fun initLastNameView(view: View) {
        lastNameView = view.findViewById(R.id.input_last_name)
        lastNameView.inputMenu.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        lastNameView.setHintText(getString(
                "last_name",
                StringResourceParameter("required", ResourceManager.getRequiredFieldString())
        ))
        lastNameView.setBackgroundColor(ResourceManager.getBackgroundDefault(lastNameView.context))
        lastNameView.setInputContentDescription(AccessibilityHandler.get().callback.registrationLastNameInputField)
        lastNameView.setErrorTextContentDescription(AccessibilityHandler.get().callback.registrationLastNameBottomLabel)
        lastNameView.setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.registrationLastNameClearButton)
    }

    private fun initEmailView(view: View) {
        emailView = view.findViewById(R.id.input_email)
        // The email variation needs the text class ORed in for the keyboard to show its email
        // layout.
        emailView.inputMenu.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        emailView.setHintText(getString("email", StringResourceParameter(
                "required",
                ResourceManager.getRequiredFieldString()
        )))
        emailView.setBackgroundColor(ResourceManager.getBackgroundDefault(emailView.context))
        emailView.setInputContentDescription(AccessibilityHandler.get().callback.registrationEmailInputField)
        emailView.setInputInfoContentDescription(AccessibilityHandler.get().callback.registrationEmailTopLabel)
        emailView.setErrorTextContentDescription(AccessibilityHandler.get().callback.registrationEmailBottomLabel)
        emailView.setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.registrationEmailClearButton)
    }

    private fun initPhoneView(view: View) {
        phoneView = view.findViewById(R.id.input_phone)
        // Opens the numeric phone keypad instead of a text keyboard.
        phoneView.inputMenu.inputType = InputType.TYPE_CLASS_PHONE
        phoneView.setHintText(getString(
                "phone_number_required",
                StringResourceParameter("required", ResourceManager.getRequiredFieldString())
        ))
        phoneView.setBackgroundColor(ResourceManager.getBackgroundDefault(phoneView.context))
        phoneView.setInputContentDescription(AccessibilityHandler.get().callback.registrationPhoneInputField)
        phoneView.setInputInfoContentDescription(AccessibilityHandler.get().callback.registrationPhoneTopLabel)
        phoneView.setErrorTextContentDescription(AccessibilityHandler.get().callback.registrationPhoneBottomLabel)
        phoneView.setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.registrationPhoneClearButton)
    }
    //endregion

    //region <----- View Model Observers ----->
    private fun observeData() {
        // Each observer only mirrors a LiveData value onto a view, so display rules live in the
        // view model.
        viewModel.headerTitle.observe(viewLifecycleOwner) { viewTitle.title = it }
        viewModel.continueButtonText.observe(viewLifecycleOwner) { buttonContinue.title = it }

        viewModel.firstNameFieldText.observe(viewLifecycleOwner) { firstNameView.setInputText(it) }
        viewModel.firstNameValidationError.observe(viewLifecycleOwner) {
            showValidationError(it, firstNameView)
        }

        viewModel.lastNameFieldText.observe(viewLifecycleOwner) { lastNameView.setInputText(it) }
        viewModel.lastNameValidationError.observe(viewLifecycleOwner) {
            showValidationError(it, lastNameView)
        }
        // When phone and email are hidden, last name is the final input, and Done is shown instead
        // of Next.
        viewModel.lastNameIsLastField.observe(viewLifecycleOwner) {
            lastNameView.imeOptions = if (it) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        }

        viewModel.phoneNumberFieldVisible.observe(viewLifecycleOwner) {
            // GONE rather than INVISIBLE, so a hidden field takes no space in the layout.
            phoneView.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.phoneNumberFieldText.observe(viewLifecycleOwner) { phoneView.setInputText(it) }
        viewModel.phoneNumberValidationError.observe(viewLifecycleOwner) {
            showValidationError(it, phoneView)
        }

        viewModel.emailFieldVisible.observe(viewLifecycleOwner) {
            emailView.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.emailFieldText.observe(viewLifecycleOwner) { emailView.setInputText(it) }
        viewModel.emailValidationError.observe(viewLifecycleOwner) {
            showValidationError(it, emailView)
        }

        viewModel.hideKeyboard.observe(viewLifecycleOwner) {
            Utils.hideKeyboard(activity)
        }

        viewModel.showProcessing.observe(viewLifecycleOwner) {
            // The pair's two values are passed through unchanged, together with the continue
            // button and the container, to the base class's processing handler.
            setProcessingBackground(buttonContinue, it.first, it.second, layoutContainer)
        }

        viewModel.showError.observe(viewLifecycleOwner) {
            // Error values are passed as they are to ErrorHelper with the current context.
            ErrorHelper.handleError(context, it)
        }

        viewModel.onLoginOrRegistrationComplete.observe(viewLifecycleOwner) {
            // Completion is handed to the coordinator; this fragment does not navigate by itself.
            authCoordinator.onRegistrationComplete()
        }

        viewModel.goToInputReferralCode.observe(viewLifecycleOwner) {
            // Referral code input is not handled on this screen
        }
    }
    //endregion

    //region <----- Back Button Pressed ----->
    override fun onBackPressed(): Boolean {
        // The last two arguments are the dialog's button actions: only the second, abort, has one,
        // and it calls authCoordinator.onBackPress().
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                context,
                getString("abort_registration_title"),
                getString("abort_registration_description"),
                getString("go_back"),
                getString("abort"),
                null,
                { authCoordinator.onBackPress() }
        )

        // Returns false whichever button is chosen, so leaving the screen happens only through the
        // abort action above.
        return false
    }
    //endregion
}
