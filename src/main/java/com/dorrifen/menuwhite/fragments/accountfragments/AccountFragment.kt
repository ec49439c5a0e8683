/*
 * Builds the account screen from one layout, ties each row to a coordinator action and keeps only
 * the first and last name editable and savable. The fragment-scoped view model supplies email,
 * phone and demographic values through LiveData that observeData binds to the views.
 * initAccountFields pushes fresh values into those streams and sets visibility from the stored
 * account. Views are looked up in onCreateView, so they exist before onViewCreated subscribes and
 * fills them. Saving checks the two names, sends an update request and passes the outcome to
 * analytics and the coordinator, or to ErrorHelper on failure.
 */
package com.dorrifen.menuwhite.fragments.accountfragments

import android.app.Application
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.callbacks.UpdateViewCallback
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.account.AccountFragmentViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.edit.EditableFieldView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.menuwhite.views.molecules.link.LinkView
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.UpdateAccountRequestBody
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.Preferences

/**
 * The signed-in customer's account: first and last name can be edited and saved here; email and
 * phone open their own verification flows; the demographic answers are shown read-only. It also
 * leads to changing the password, deleting the account and signing out.
 */
class AccountFragment : BaseFragment(), UpdateViewCallback {

    /**
     * Created on first access by a factory that hands over the application and the core module. It
     * is scoped to this fragment, so it outlives a configuration change but not the screen. First
     * access must come after attachment, because requireActivity throws before that.
     */
    private val viewModel: AccountFragmentViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The cast is unchecked because the factory returns an AccountFragmentViewModel
                // whatever modelClass asks for.
                @Suppress("UNCHECKED_CAST")
                return AccountFragmentViewModel(requireActivity().application as Application, coreModule) as T
            }
        })[AccountFragmentViewModel::class.java]
    }

    /**
     * Parent of the form; it is handed to setProcessingBackground together with the save button
     * while a save is running.
     */
    private lateinit var layoutContainer: LinearLayout
    private lateinit var firstNameView: DefaultInputView
    private lateinit var lastNameView: DefaultInputView
    private lateinit var emailView: EditableFieldView
    private lateinit var phoneView: EditableFieldView
    private lateinit var birthdayView: DefaultInputView
    private lateinit var companyNameView: DefaultInputView
    private lateinit var identificationNumberView: DefaultInputView
    /**
     * Row shown only when the core module holds a saved vehicle; see initAccountFields.
     */
    private lateinit var vehicleDetailsView: SimpleItemView
    private lateinit var saveButton: MenuButton

    override fun getScreenName(): Int {
        return R.string.analytics_account
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initView assigns every lateinit view from the inflated root and returns that root, so
        // all of them are set before onViewCreated or any observer touches them.
        return initView(inflater.inflate(R.layout.fragment_account, container, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so each new view gets its own subscriptions.
        // The fill calls below then set values that reach these views.
        observeData()
        // The typed names survive recreation through the inputs' own state, so the account values
        // are only filled in on a fresh view.
        if (savedInstanceState == null) {
            initData()
        } else {
            initAccountFields()
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume, so it is restored when this screen comes back from a
        // child screen.
        authCoordinator.setToolbarTitle(getString("account"))
        // Email and phone may have been changed in their verification flows meanwhile.
        initAccountFields()
    }

    /**
     * Called by the host when the account changed elsewhere, for example after a verified email
     * change, so the email and phone fields show the new values.
     */
    override fun onUpdateView() {
        // The host may call this when no view exists; the lateinit views could then be unset, so
        // the refresh is skipped.
        if (view != null) {
            initAccountFields()
        }
    }

    private fun initView(root: View): View {
        // The background colour comes from the brand theme in ResourceManager, not from the
        // layout.
        root.findViewById<View>(R.id.account_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = root.findViewById(R.id.layout_container)

        root.findViewById<DefaultHeadingView>(R.id.header).apply {
            title = getString("account")
            setDividerStyle(2)
        }

        firstNameView = root.findViewById<DefaultInputView>(R.id.input_first_name).apply {
            // The hint is the "first_name" template with its "required" parameter filled by the
            // required-field marker; the last name and email hints are built the same way.
            hintText = getString("first_name", StringResourceParameter("required", ResourceManager.getRequiredFieldString()))
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            inputContentDescription = AccessibilityHandler.get().callback.accountFirstNameInputField
            inputInfoContentDescription = AccessibilityHandler.get().callback.accountFirstNameTopLabel
            errorTextContentDescription = AccessibilityHandler.get().callback.accountFirstNameBottomLabel
            contentDescriptionForEditTextIcon = AccessibilityHandler.get().callback.accountFirstNameClearButton
        }
        lastNameView = root.findViewById<DefaultInputView>(R.id.input_last_name).apply {
            hintText = getString("last_name", StringResourceParameter("required", ResourceManager.getRequiredFieldString()))
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            inputContentDescription = AccessibilityHandler.get().callback.accountLastNameInputField
            inputInfoContentDescription = AccessibilityHandler.get().callback.accountLastNameTopLabel
            errorTextContentDescription = AccessibilityHandler.get().callback.accountLastNameBottomLabel
            contentDescriptionForEditTextIcon = AccessibilityHandler.get().callback.accountLastNameClearButton
        }

        // Email and phone are changed through their verification flows, never typed here.
        emailView = root.findViewById<EditableFieldView>(R.id.edit_email).apply {
            hintText = getString("email", StringResourceParameter("required", ResourceManager.getRequiredFieldString()))
            fieldContentDescription = AccessibilityHandler.get().callback.accountEmailInputField
            hintContentDescription = AccessibilityHandler.get().callback.accountEmailTopLabel
            editIconContentDescription = AccessibilityHandler.get().callback.accountEmailClearButton
            // The whole field is the click target. A new value comes back through onResume or
            // onUpdateView, never through typing here.
            setOnClickListener { activeCoordinator.onGoToVerifyEmail() }
        }
        phoneView = root.findViewById<EditableFieldView>(R.id.edit_phone).apply {
            hintText = getString("phone_number")
            fieldContentDescription = AccessibilityHandler.get().callback.accountPhoneInputField
            hintContentDescription = AccessibilityHandler.get().callback.accountPhoneTopLabel
            editIconContentDescription = AccessibilityHandler.get().callback.accountPhoneClearButton
            setOnClickListener { activeCoordinator.onGoToVerifyPhone() }
        }

        birthdayView = root.findViewById<DefaultInputView>(R.id.account_fragment_birthday_date).apply {
            hintText = getString("birthday")
            // The birthday is display-only; its value and visibility are set in initAccountFields.
            disableInput(this)
        }
        // Company name and identification number are read-only too; observers control their
        // visibility, hints and input type.
        companyNameView = root.findViewById(R.id.account_fragment_company_name)
        disableInput(companyNameView)
        identificationNumberView = root.findViewById(R.id.account_fragment_identification_number)
        disableInput(identificationNumberView)

        vehicleDetailsView = root.findViewById<SimpleItemView>(R.id.view_vehicle_details).apply {
            title = getString("vehicle_details")
            background = ResourceManager.getBackgroundDefaultToColorPressed(context)
            setOnClickListener { activeCoordinator.onGoToVehicleDetails() }
        }

        root.findViewById<LinkView>(R.id.change_password_button).apply {
            setTitle(getString("change_password"))
            contentDescription = AccessibilityHandler.get().callback.accountChangePasswordButton
            // Passwordless and phone brands have no password to change.
            visibility = if (coreModule.isEmailLogin()) View.VISIBLE else View.GONE
            setOnClickListener { authCoordinator.onGoToChangePassword() }
        }
        root.findViewById<LinkView>(R.id.log_out_button).apply {
            setTitle(getString("sign_out"))
            contentDescription = AccessibilityHandler.get().callback.accountSignOutButton
            // Sign-out has no confirmation step here; it goes straight to the core module.
            setOnClickListener { logout() }
        }
        root.findViewById<LinkView>(R.id.button_delete_account).apply {
            setTitle(getString("delete_account"))
            contentDescription = AccessibilityHandler.get().callback.settingsDeleteAccountCell
            setOnClickListener { activeCoordinator.onGoToDeleteAccountScreen() }
        }

        saveButton = root.findViewById<MenuButton>(R.id.save_button).apply {
            title = getString("save")
            buttonContentDescription = AccessibilityHandler.get().callback.accountSaveButton
            setOnClickListener { onSaveClicked() }
        }
        return root
    }

    /**
     * Makes a row display-only: the clear icon is removed and the inner edit field stops taking
     * input, while the row can still be shown.
     */
    private fun disableInput(inputView: DefaultInputView) {
        inputView.hideClearIcon()
        inputView.inputMenu.isEnabled = false
    }

    /**
     * Each observer writes one view property; for the two boolean streams, true maps to VISIBLE
     * and false to GONE.
     */
    private fun observeData() {
        viewModel.email.observe(viewLifecycleOwner) { emailView.fieldText = it }
        viewModel.phone.observe(viewLifecycleOwner) { phoneView.fieldText = it }
        viewModel.showCompanyName.observe(viewLifecycleOwner) {
            companyNameView.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.companyNameHint.observe(viewLifecycleOwner) { companyNameView.hintText = it }
        // Despite its name, this stream is a flag for the row's visibility; the value itself is
        // set in initAccountFields.
        viewModel.identificationNumber.observe(viewLifecycleOwner) {
            identificationNumberView.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.identificationNumberHint.observe(viewLifecycleOwner) { identificationNumberView.hintText = it }
        // The view model can switch the identification number's input type, for example to a
        // numeric keyboard, depending on the brand's demographic.
        viewModel.identificationInputType.observe(viewLifecycleOwner) { identificationNumberView.setInputType(it) }
    }

    private fun initData() {
        // The names are copied from the account only here, on a fresh view. Later refreshes
        // through initAccountFields leave typed names untouched.
        val account = viewModel.getCustomerAccount()
        firstNameView.inputText = account.firstname
        lastNameView.inputText = account.lastName
        initAccountFields()
    }

    /**
     * Fills everything except the editable names from the account the core module holds.
     */
    private fun initAccountFields() {
        // These fill the email and phone LiveData; the observers then write the field text.
        viewModel.initEmailData()
        viewModel.initPhoneData()
        // TextUtils.isEmpty treats null like an empty string, so an account without an email hides
        // the row.
        emailView.visibility = if (TextUtils.isEmpty(viewModel.getCustomerAccount().email)) View.GONE else View.VISIBLE
        // The phone row is hidden only when there is no number and the brand does not sign in by
        // phone. A phone-auth brand with an empty number still shows the row, and its click opens
        // phone verification.
        phoneView.visibility = if (TextUtils.isEmpty(viewModel.getCustomerAccount().phoneNumber)
            && !coreModule.isPhoneNumberAuthentication()) View.GONE else View.VISIBLE

        // The translated "required" text goes to both demographic initializers, which build the
        // hints the observers then apply.
        val required = getString("required")
        viewModel.initCompanyNameDemographic(getString("company_name"), required)
        viewModel.initIdentificationNumberDemographic(getString("identification_number"), required)

        // The birthday row is shown only when the brand asks for a birthday.
        birthdayView.visibility = if (viewModel.brandBdayemographic()?.isEnabled == true) View.VISIBLE else View.GONE
        // The text is set even while the row is hidden; it is null when the account has no
        // birthday demographic.
        birthdayView.inputText = viewModel.bdayDemographic()?.demographicValue
        // The company value is copied only when the brand enables that demographic; otherwise the
        // field keeps its earlier text.
        if (viewModel.brandCompanyNameDemographic()?.isEnabled == true) {
            companyNameView.inputText = viewModel.accountCompanyNameDemographic()?.demographicValue
        }
        // Set unconditionally; whether the row shows is decided by the identificationNumber
        // observer.
        identificationNumberView.inputText = viewModel.accountIdentificationNumberDemographic()?.demographicValue

        // Re-evaluated on every refresh, so the row follows the core module's saved vehicle.
        vehicleDetailsView.visibility = if (coreModule.savedVehicle != null) View.VISIBLE else View.GONE
    }

    /**
     * Both names are required; the first empty one gets its error and focus, and nothing is sent.
     */
    private fun onSaveClicked() {
        // The names are trimmed before the check, so "  " counts as empty. The trimmed values are
        // also what gets sent.
        val firstName = firstNameView.inputText.trim()
        val lastName = lastNameView.inputText.trim()
        // Old errors are cleared first so a corrected field loses its message. Only the first
        // failing field gets an error: if both are empty, only the first name is marked.
        firstNameView.removeError(null)
        lastNameView.removeError(null)
        if (firstName.isEmpty()) {
            showValidationError(firstNameView, "add_first_name")
            return
        }
        if (lastName.isEmpty()) {
            showValidationError(lastNameView, "add_last_name")
            return
        }
        Utils.hideKeyboard(activity)
        // The button shows "just_a_moment" until one of the two callbacks resets it.
        showProcessing(true)
        val requestBody = UpdateAccountRequestBody.Builder()
            .setFirstName(firstName)
            .setLastName(lastName)
            .build()
        // The request is made for the user id stored in Preferences; success and failure arrive in
        // separate lambdas.
        coreModule.updateAccount(Preferences.getUserId(requireContext()), requestBody, {
            // Success may arrive after the fragment has left its activity, when requireContext and
            // the coordinator calls would fail. The early return also leaves the processing state
            // as it was.
            if (!isAdded) return@updateAccount
            showProcessing(false)
            // The event records this screen's analytics name as the source page and the save
            // button as the link location.
            analyticsCallback.logEventData(
                EventData.Builder(ProfileType.UPDATE_ACCOUNT_INFO)
                    .addCustomAttribute(
                        Attributes.SOURCE_PAGE.value(requireContext()),
                        requireContext().getString(getScreenName())
                    )
                    .addCustomAttribute(
                        Attributes.LINK_LOCATION.value(requireContext()),
                        LinkLocations.SAVE_BUTTON.value(requireContext())
                    )
                    .build()
            )
            // The coordinator decides where to go once the save has succeeded.
            authCoordinator.onSaveAccount()
        }, { error ->
            showProcessing(false)
            // On failure the form keeps the typed names so the user can retry.
            ErrorHelper.handleError(context, error)
        })
    }

    /**
     * Shows the text for errorKey under the field, then moves focus and the soft keyboard to its
     * inner edit field.
     */
    private fun showValidationError(inputView: DefaultInputView, errorKey: String) {
        inputView.setCustomError(getString(errorKey))
        inputView.inputMenu.requestFocus()
        Utils.showKeyboard(context, inputView.inputMenu)
    }

    /**
     * The label switches between "just_a_moment" and "save" in step with the processing flag.
     */
    private fun showProcessing(processing: Boolean) {
        setProcessingBackground(
            saveButton,
            processing,
            getString(if (processing) "just_a_moment" else "save"),
            layoutContainer
        )
    }

    /**
     * The session ends on this device whether or not the server confirms it, so both outcomes
     * close the account screen.
     */
    private fun logout() {
        // Both the success and the failure callback end in onLogout, so the outcome of the server
        // call never changes the navigation.
        coreModule.logout({
            authCoordinator.onLogout()
        }, {
            authCoordinator.onLogout()
        })
    }
}
