/*
 * Runs the phone-number screen, used either to verify a number or, when the edit-mode argument is
 * true, to change it. onCreateView builds and wires the views, onViewCreated subscribes to the
 * view model's LiveData, and onResume passes the edit-mode flag to initData on every resume. The
 * save button sends the typed number to the view model. The view model then drives the heading,
 * button state, errors, progress, the move to code entry and finishing the activity. The observers
 * write to lateinit view fields, so they must be registered only after initView has assigned those
 * fields.
 */
package com.dorrifen.menuwhite.fragments.accountfragments

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.coordinators.VerifyCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.account.VerifyPhoneNumberViewModel
import com.dorrifen.menuwhite.viewmodels.account.VerifyPhoneNumberViewModelFactory
import com.dorrifen.menuwhite.views.custom.MenuToast
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.resources.StringResourceManager

class VerifyPhoneNumberFragment : BaseFragment() {

    /**
     * Lazy because it needs the attached activity and arguments. The first access happens during
     * onCreateView, when initLogoutAndTryAgainView calls isPhoneAuthOrEditMode.
     */
    private val viewModel by lazy {
        ViewModelProvider(
                this, VerifyPhoneNumberViewModelFactory(requireActivity().application,
                coreModule, analyticsCallback, StringResourceManager.get(), arguments, requireActivity())
        ).get(VerifyPhoneNumberViewModel::class.java)
    }

    private lateinit var headingView: DefaultHeadingView
    private lateinit var phoneNumberView: DefaultInputView
    private lateinit var logoutAndTryAgainTextView: MenuTextView
    private lateinit var saveButton: MenuButton

    companion object {
        @JvmStatic
        fun newInstance(editMode: Boolean) =
                VerifyPhoneNumberFragment().apply {
                    // Read back in onResume. A fragment built without newInstance has no
                    // arguments, so it falls back to non-edit mode.
                    arguments = bundleOf(BUNDLE_EDIT_MODE to editMode)
                }

        private const val BUNDLE_EDIT_MODE = "BUNDLE_EDIT_MODE"
        /**
         * Token inside the localized hint string that prepareLoginAndTryAgainString swaps for the
         * styled "log_out" text.
         */
        private const val LOG_OUT_PLACEHOLDER = "{{log_out}}"
        /**
         * Wait in milliseconds before the keyboard is shown after the phone field takes focus.
         */
        private const val DELAY_MILISS: Long = 300
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_verify_enter_phone, container, false)
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // getBoolean gives false for a missing key, so the elvis branch only runs when arguments
        // is null. initData runs on every resume, not just the first.
        arguments?.getBoolean(BUNDLE_EDIT_MODE)?.let {
            viewModel.initData(it)
        } ?: viewModel.initData(false)
    }

    override fun onStop() {
        // The view model is notified before the superclass handles the stop.
        viewModel.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onSaveInstanceState can run when onCreateView never did. Reading an unassigned lateinit
        // field would throw, so the field is checked first.
        if (::phoneNumberView.isInitialized) {
            viewModel.saveState(phoneNumberView.inputText)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back is always consumed because true is returned. It only finishes the activity in
        // phone-auth or edit mode; otherwise back does nothing on this screen.
        if (viewModel.isPhoneAuthOrEditMode()) {
            activeCoordinator.finishActivity()
        }
        return true
    }

    override fun getScreenName(): Int {
        return R.string.analytics_account
    }

    private fun initView(view: View): View {
        view.findViewById<View>(R.id.verify_phone_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        initHeader(view)
        initPhoneNumberView(view)
        initLogoutAndTryAgainView(view)
        initSaveButton(view)

        activeCoordinator.setToolbarDividerVisibility(View.INVISIBLE)

        return view
    }

    private fun initHeader(view: View) {
        headingView = view.findViewById<DefaultHeadingView>(R.id.header).apply {
            // Uses the divider style that DefaultHeadingView defines for this value.
            setDividerStyle(2)
            contentDescription = AccessibilityHandler.get().callback.phoneUpdateHeadingCell
            setTitleContentDescription(AccessibilityHandler.get().callback.phoneUpdateHeadingTitle)
        }
    }

    private fun initPhoneNumberView(view: View) {
        phoneNumberView = view.findViewById<DefaultInputView>(R.id.input_phone).apply {
            hintText = getString("phone_number")
            inputMenu.imeOptions = EditorInfo.IME_ACTION_DONE
            inputType = InputType.TYPE_CLASS_PHONE

            inputContentDescription = AccessibilityHandler.get().callback.phoneUpdateInputField
            inputInfoContentDescription = AccessibilityHandler.get().callback.phoneUpdateTopLabel
            errorTextContentDescription = AccessibilityHandler.get().callback.phoneUpdateBottomLabel
            setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.phoneUpdateClearButton)

            // phoneTextWatcher is a property initialized when the fragment is constructed, so it
            // is already set here even though it is declared further down.
            addOnTextChangeListener(phoneTextWatcher)
        }

        // The field takes focus as soon as it is set up, and again after each validation error.
        requestPhoneFieldFocus()
    }

    private fun requestPhoneFieldFocus() {
        phoneNumberView.requestFocus()
        // The keyboard is requested 300 ms later on the main thread rather than right after
        // requestFocus.
        Handler(Looper.getMainLooper()).postDelayed({
            Utils.showKeyboard(context, phoneNumberView.inputMenu)
        }, DELAY_MILISS)
    }

    private fun initSaveButton(view: View) {
        saveButton = view.findViewById<MenuButton>(R.id.save_button).apply {
            contentDescription = AccessibilityHandler.get().callback.phoneUpdateSaveButton
            setOnClickListener {
                // Sends whatever text the field holds at click time; validation results come back
                // through showValidationError.
                viewModel.onSendPhoneNumber(phoneNumberView.inputText)
            }
        }
    }

    // Hides the logout hint as soon as the user edits the number
    private val phoneTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Runs on every text change with no check of the content, so any edit hides the logout
        // hint.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            logoutAndTryAgainTextView.visibility = View.GONE
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun observeData() {
        // Bound to viewLifecycleOwner, so observers stop with the view and are added again when
        // the view is recreated.
        viewModel.headerTitle.observe(viewLifecycleOwner, {
            headingView.setTitle(it)
        })

        viewModel.headerDescription.observe(viewLifecycleOwner, {
            headingView.setDescription(it)
        })

        viewModel.buttonText.observe(viewLifecycleOwner, {
            saveButton.setTitle(it)
        })

        viewModel.buttonEnabled.observe(viewLifecycleOwner, {
            saveButton.isEnabled = it
        })

        viewModel.phoneNumber.observe(viewLifecycleOwner, {
            phoneNumberView.inputText = it
        })

        viewModel.showValidationError.observe(viewLifecycleOwner, {
            showValidationError(it)
        })

        viewModel.logoutVisibility.observe(viewLifecycleOwner, {
            logoutAndTryAgainTextView.visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel.showProcessing.observe(viewLifecycleOwner, {
            // The pair holds the processing flag first and the button title to show second.
            showProcessing(it.first, it.second)
        })

        viewModel.showAuthError.observe(viewLifecycleOwner, {
            showAuthError(it)
        })

        viewModel.showError.observe(viewLifecycleOwner, {
            ErrorHelper.handleError(context, it)
        })

        viewModel.goToEnterCodeScreen.observe(viewLifecycleOwner, {
            // Hands the emitted value to the coordinator, which opens the code-entry screen.
            activeCoordinator.goToVerifyPhoneEnterCode(it)
        })

        viewModel.onPhoneNumberUpdated.observe(viewLifecycleOwner, {
            onPhoneNumberUpdated(it)
        })

        viewModel.hideKeyboard.observe(viewLifecycleOwner, {
            Utils.hideKeyboard(activity)
        })
    }

    private fun showValidationError(validationError: String) {
        phoneNumberView.setCustomError(validationError)
        requestPhoneFieldFocus()
    }

    private fun showProcessing(processing: Boolean, buttonTitle: String) {
        setProcessingBackground(saveButton, processing, buttonTitle, headingView, phoneNumberView, saveButton)
    }

    private fun showAuthError(error: VolleyError) {
        // Authentication errors use a completion callback that finishes through verifyCoordinator
        // instead of activeCoordinator.
        ErrorHelper.handleError(context, error) { verifyCoordinator.finishActivity() }
    }

    private fun onPhoneNumberUpdated(showMessage: Boolean) {
        if (showMessage) {
            MenuToast.LENGTH_SHORT.makeText(context, getString("phone_changed"),
                    Gravity.BOTTOM, ResourceManager.getSystemSuccess(context))
        }
        // Finishes with RESULT_OK and the activity's launch intent whether or not the toast was
        // shown.
        activeCoordinator.finishActivity(Activity.RESULT_OK, activity?.intent)
    }

    private fun initLogoutAndTryAgainView(view: View) {
        logoutAndTryAgainTextView = view.findViewById<MenuTextView>(R.id.logout_and_try_again).apply {
            setTextColor(ResourceManager.getFontDefaultColor60(context))
            contentDescription = AccessibilityHandler.get().callback.verifyPhoneLogoutButtonCell
            // In phone-auth or edit mode the text is empty, so the view shows nothing even when
            // logoutVisibility makes it visible.
            text = if (viewModel.isPhoneAuthOrEditMode()) "" else prepareLoginAndTryAgainString()
            setOnClickListener {
                // Logs out with two callbacks. The first notifies the active coordinator only when
                // it is a VerifyCoordinator and clears the userId crash-log value; the second
                // notifies authCoordinator.
                coreModule.logout({
                    (activeCoordinator as? VerifyCoordinator)?.onLogout()
                    crashlyticsLogCallback.logCrashlyticsAdditionalData("userId", null)
                }, {
                    authCoordinator.onLogout()
                })
            }
        }
    }

    private fun prepareLoginAndTryAgainString(): CharSequence {
        val iDontHaveAccessToThisAccount = getString("dont_have_acces_to_this_account")
        // The string must contain the placeholder; otherwise indexOf returns -1 and setSpan is
        // given a negative start. For "Not you? {{log_out}}", the start is 9 and the end is 9 + 11
        // = 20.
        val logOutPosition = iDontHaveAccessToThisAccount.indexOf(LOG_OUT_PLACEHOLDER)
        var logOutPositionEnd = logOutPosition + LOG_OUT_PLACEHOLDER.length

        val sb = SpannableStringBuilder(iDontHaveAccessToThisAccount)
        // Both spans are set on the placeholder range before replace swaps that range for the
        // localized "log_out" text, which is then shown in the default font colour and underlined.
        sb.setSpan(ForegroundColorSpan(ResourceManager.getFontDefaultColor(context)), logOutPosition, logOutPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(UnderlineSpan(), logOutPosition, logOutPositionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.replace(logOutPosition, logOutPositionEnd, getString("log_out"))

        return sb
    }

}
