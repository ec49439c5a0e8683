/*
 * Runs a screen where the user types a verification code sent to a phone number, and reacts to
 * each outcome the view model reports. The arguments carry the phone number and an edit-mode flag.
 * onResume passes them to VerifyPhoneCodeViewModel.initData, and the confirm button hands the
 * typed code to onCodeEntered. observeData starts in onViewCreated, after initView has assigned
 * the lateinit views, and maps each LiveData event to a UI reaction: description text, processing
 * state, error messages or dialogs, or navigation. A continued sign-up goes through the
 * activity-scoped AuthViewModel, a completed sign-in goes through authCoordinator, and a finished
 * verification closes the activity with RESULT_OK.
 */
package com.dorrifen.menuwhite.fragments.accountfragments

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.data.PhoneVerificationData
import com.dorrifen.menuwhite.data.WrongCodeError
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.account.VerifyPhoneCodeViewModel
import com.dorrifen.menuwhite.viewmodels.account.VerifyPhoneCodeViewModelFactory
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory
import com.dorrifen.menuwhite.views.custom.MenuToast
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.LargeInputView
import com.dorrifen.sdk.resources.StringResourceParameter
import kotlin.jvm.JvmStatic

class VerifyPhoneCodeFragment : BaseFragment() {
    companion object {
        private const val BUNDLE_USER_PHONE_NUMBER = "BUNDLE_USER_PHONE_NUMBER"
        private const val BUNDLE_EDIT_MODE = "BUNDLE_EDIT_MODE"

        @JvmStatic
        fun newInstance(phoneNumber: String) = VerifyPhoneCodeFragment.newInstance(phoneNumber, false)

        @JvmStatic
        fun newInstance(phoneNumber: String, editMode: Boolean) =
                VerifyPhoneCodeFragment().apply {
                    // These entries are read back in onResume, so both keys must match the ones
                    // used there.
                    arguments = bundleOf(
                            BUNDLE_USER_PHONE_NUMBER to phoneNumber,
                            BUNDLE_EDIT_MODE to editMode
                    )
                }
    }

    /**
     * Created lazily, so requireActivity is only called on first use, once the fragment is
     * attached; it is scoped to this fragment.
     */
    private val viewModel: VerifyPhoneCodeViewModel by lazy {
        ViewModelProvider(this, VerifyPhoneCodeViewModelFactory(requireActivity().application, coreModule, optInCallback, analyticsCallback, crashlyticsLogCallback))
                .get(VerifyPhoneCodeViewModel::class.java)
    }
    /**
     * Scoped to the activity rather than the fragment, so the phone number and code set in
     * onContinueSignUp stay in the activity-level instance after this fragment leaves.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(requireActivity(), AuthViewModelFactory()).get(AuthViewModel::class.java)
    }

    /**
     * Assigned in initView during onCreateView; the observers in observeData use them, which is
     * why observation starts only in onViewCreated.
     */
    private lateinit var headingView: DefaultHeadingView
    private lateinit var inputCodeView: LargeInputView
    private lateinit var confirmButton: MenuButton

    // region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_verify_enter_code, container, false)
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once. A missing edit flag becomes false, and the phone
        // number may be null if no arguments were set.
        viewModel.initData(arguments?.getString(BUNDLE_USER_PHONE_NUMBER), arguments?.getBoolean(BUNDLE_EDIT_MODE) ?: false)
    }

    // endregion

    // region Init

    private fun initView(view: View): View {
        view.findViewById<View>(R.id.verify_code_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        initHeader(view)
        initCodeView(view)
        initHintView(view)
        initSaveButton(view)

        activeCoordinator.setToolbarDividerVisibility(View.INVISIBLE)

        // accessibility
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // Moves accessibility focus to the root view so a screen reader starts on this screen.
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)

        return view
    }

    private fun initHeader(view: View) {
        headingView = view.findViewById<DefaultHeadingView>(R.id.header).apply {
            title = getString("what_is_the_code")
            setDividerStyle(2)

            // content descriptions
            contentDescription = AccessibilityHandler.get().callback!!.verifyPhoneHeadingCell
            titleContentDescription = AccessibilityHandler.get().callback!!.verifyPhoneHeadingTitle
            descriptionContentDescription = AccessibilityHandler.get().callback!!.verifyPhoneHeadingDescription
        }
    }

    private fun initCodeView(view: View) {
        inputCodeView = view.findViewById<LargeInputView>(R.id.input_code).apply {
            // The "code" placeholder is filled with an empty value.
            hint = getString("code", StringResourceParameter("code", ""))
            inputType = 2

            // contentDescriptions
            contentDescription = AccessibilityHandler.get().callback!!.verifyPhoneCodeInputCell
            inputContentDescription = AccessibilityHandler.get().callback!!.verifyPhoneCodeInput

            // Focus and the soft keyboard are requested 300 ms later on the main thread, after
            // onCreateView has returned the view. This happens each time the view is created.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                inputView.requestFocus()
                Utils.showKeyboard(context, inputView)
            }, 300)
        }
    }

    /**
     * Used after an empty-code error and after "try again". It refocuses the field and puts the
     * caret at the end; a null text counts as length 0.
     */
    private fun requestCodeFieldFocus() {
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            inputCodeView.inputView.apply {
                requestFocus()
                setSelection(text?.length ?: 0)
                Utils.showKeyboard(context, inputCodeView.inputView)
            }
        }, 300)
    }

    private fun initHintView(view: View) {
        // The hint view in this layout is always hidden on this screen.
        view.findViewById<View>(R.id.hint_view).visibility = View.GONE
    }

    private fun initSaveButton(view: View) {
        confirmButton = view.findViewById<MenuButton>(R.id.confirm_button).apply {
            title = getString("confirm")

            // content description
            contentDescription = AccessibilityHandler.get().callback!!.verifyPhoneConfirmButton

            // The raw input goes straight to the view model. Empty-input checks happen there and
            // come back through showCodeEmptyError.
            setOnClickListener {
                val code = inputCodeView.inputText
                viewModel.onCodeEntered(code)
            }
        }
    }

    // endregion

    // region Observe data

    private fun observeData() {
        viewModel.phoneNumber.observe(viewLifecycleOwner, Observer {
            showVerificationDescription(it)
        })
        viewModel.showProcessing.observe(viewLifecycleOwner, Observer {
            showProcessing(it)
        })
        viewModel.showCodeEmptyError.observe(viewLifecycleOwner, Observer {
            // The emitted value is ignored; every event shows the error, so only the true branch
            // of showEmptyCodeError is used from here.
            showEmptyCodeError(true)
        })
        viewModel.showError.observe(viewLifecycleOwner, Observer {
            // General errors are shown without a follow-up action. Auth errors, handled below,
            // close the activity instead.
            ErrorHelper.handleError(context, it)
        })
        viewModel.showAuthError.observe(viewLifecycleOwner, Observer {
            showAuthError(it)
        })
        viewModel.showWrongCodeError.observe(viewLifecycleOwner, Observer {
            showWrongCodeError(it)
        })
        viewModel.onContinueSignUp.observe(viewLifecycleOwner, Observer {
            onContinueSignUp(it)
        })
        viewModel.onCompleteSignIn.observe(viewLifecycleOwner, Observer {
            onCompleteSignIn()
        })
        viewModel.onVerificationDone.observe(viewLifecycleOwner, Observer {
            onVerificationDone(it)
        })
    }

    private fun showVerificationDescription(phoneNumber: String?) {
        headingView.description = getString("verify_phone_description_code",
                StringResourceParameter("phone_number_value", phoneNumber))
    }

    private fun showProcessing(processing: Boolean) {
        // While processing, the button label becomes "just_a_moment" and then returns to
        // "confirm"; the heading, input and button are passed as the views affected.
        setProcessingBackground(confirmButton, processing,
                getString(if (processing) "just_a_moment" else "confirm"),
                headingView, inputCodeView, confirmButton)
    }

    private fun showEmptyCodeError(result: Boolean) {
        if (result) {
            inputCodeView.setErrorWithText(getString("enter_code"))
            requestCodeFieldFocus()
        } else {
            inputCodeView.removeError()
        }
    }

    private fun showAuthError(volleyError: VolleyError) {
        // The callback runs after the error is handled and ends the whole activity, not just this
        // step.
        ErrorHelper.handleError(context, volleyError) { activeCoordinator.finishActivity() }
    }

    private fun showWrongCodeError(wrongCodeError: WrongCodeError) {
        // On "cancel", finishFlow decides between ending the activity and going back one step.
        // "Try again" keeps the user here and refocuses the code field.
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(context, wrongCodeError.title, wrongCodeError.message,
                getString("cancel"), getString("try_again"),
                {
                    if (wrongCodeError.finishFlow) {
                        activeCoordinator.finishActivity()
                    } else {
                        activeCoordinator.onBackPress()
                    }
                },
                { requestCodeFieldFocus() })
    }

    private fun onContinueSignUp(phoneVerificationData: PhoneVerificationData) {
        Utils.hideKeyboard(activity)
        // The phone number and code are stored in AuthViewModel before
        // goToRegistrationDataCollecting is called, so both are already set when that call runs.
        authViewModel.setPhoneNumber(phoneVerificationData.phoneNumber)
        authViewModel.setPasswordlessCode(phoneVerificationData.code)
        authViewModel.goToRegistrationDataCollecting()
    }

    private fun onCompleteSignIn() {
        Utils.hideKeyboard(activity)
        // authCoordinator is nullable. When it is null, only the keyboard is hidden and no
        // navigation happens.
        authCoordinator?.onRegistrationComplete()
    }

    private fun onVerificationDone(changePhoneFlow: Boolean) {
        // The success toast appears only in the change-phone flow, but the activity finishes with
        // RESULT_OK and no data in both cases.
        if (changePhoneFlow) {
            MenuToast.LENGTH_SHORT.makeText(context, getString("phone_changed"), Gravity.BOTTOM,
                    ResourceManager.getSystemSuccess(context))
        }
        activeCoordinator.finishActivity(RESULT_OK, null)
    }

    // endregion
}
