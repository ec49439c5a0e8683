/*
 * Shows a screen where the user types the numeric code sent to a new email address and submits it
 * for verification. The view is built in onCreateView, LiveData observers are attached in
 * onViewCreated, and onResume hands the email from the arguments bundle to the view model. The
 * confirm button sends the typed text to the view model. Its LiveData streams then drive the
 * heading description, the button's processing state, the inline and dialog errors, and the final
 * success toast, after which the activity is closed through verifyCoordinator.
 */
package com.dorrifen.menuwhite.fragments.accountfragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.account.VerifyEmailCodeViewModel
import com.dorrifen.menuwhite.viewmodels.account.VerifyEmailCodeViewModelFactory
import com.dorrifen.menuwhite.views.custom.MenuToast
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.LargeInputView
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Fragment allowing user to enter the code they received in email to verify new email address.
 */
class VerifyEmailCodeFragment : BaseFragment() {

    /**
     * Created lazily on first use, so requireActivity() only runs once the fragment is attached.
     * The factory is needed because the view model takes the application, coreModule and
     * analyticsCallback. Scoping ViewModelProvider to this fragment keeps the same instance across
     * configuration changes.
     */
    private val viewModel: VerifyEmailCodeViewModel by lazy {
        val application = requireActivity().application
        val factory = VerifyEmailCodeViewModelFactory(application, coreModule, analyticsCallback)
        ViewModelProvider(this, factory).get(VerifyEmailCodeViewModel::class.java)
    }

    /**
     * These lateinit views are assigned by initView during onCreateView. The observers and the
     * click listener that use them depend on that having happened first, or they throw on access.
     */
    private lateinit var headingView: DefaultHeadingView
    private lateinit var inputCodeView: LargeInputView
    private lateinit var hintView: MenuTextView
    private lateinit var confirmButton: MenuButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_verify_enter_code, container, false)
        return initView(view)
    }

    override fun getScreenName(): Int = R.string.analytics_account

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached here rather than in onCreateView because viewLifecycleOwner is
        // only available once the view exists, and tying them to it drops them when the view is
        // destroyed.
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just once, so initData is called again after the screen
        // returns from the background. If the argument is missing, null is passed.
        viewModel.initData(arguments?.getString(BUNDLE_NEW_USER_EMAIL))
    }

    private fun initView(view: View): View {
        view.findViewById<View>(R.id.verify_code_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        initHeader(view)
        initCodeView(view)
        initHintView(view)
        initSaveButton(view)
        return view
    }

    private fun initHeader(view: View) {
        headingView = view.findViewById(R.id.header)
        headingView.apply {
            title = getString("verify_email")
            setDividerStyle(2)

            contentDescription = AccessibilityHandler.get().callback.verifyEmailHeadingCell
            setTitleContentDescription(AccessibilityHandler.get().callback.verifyEmailHeadingTitle)
            setDescriptionContentDescription(AccessibilityHandler.get().callback.verifyEmailHeadingDescription)
        }
    }

    private fun initCodeView(view: View) {
        inputCodeView = view.findViewById(R.id.input_code)
        inputCodeView.apply {
            // The "code" placeholder in the hint string is filled with the required-field marker
            // from ResourceManager.
            hint = getString("code", StringResourceParameter("code", ResourceManager.getRequiredFieldString()))
            inputType = InputType.TYPE_CLASS_NUMBER
            contentDescription = AccessibilityHandler.get().callback.verifyEmailCodeInputCell
            setInputContentDescription(AccessibilityHandler.get().callback.verifyEmailCodeInput)

            // Focus the input and open the keyboard after a short delay.
            Handler(Looper.getMainLooper()).postDelayed({
                // This runs 300 ms later on the main looper, giving the screen time to lay out
                // before focus moves to the field and the keyboard opens.
                inputView.requestFocus()
                Utils.showKeyboard(context, inputView)
            }, 300)
        }
    }

    private fun initHintView(view: View) {
        hintView = view.findViewById(R.id.hint_view)
        hintView.apply {
            text = getString("check_your_spam_folder")
            contentDescription = AccessibilityHandler.get().callback.verifyEmailParagraphText
        }
    }

    private fun initSaveButton(view: View) {
        confirmButton = view.findViewById(R.id.confirm_button)
        confirmButton.apply {
            title = getString("confirm")
            contentDescription = AccessibilityHandler.get().callback.verifyEmailConfirmButton
            // The text is read when the button is clicked, and no check happens here. An empty
            // entry is reported back by the view model through showCodeEmptyError.
            setOnClickListener { viewModel.onCodeEntered(inputCodeView.inputText) }
        }
    }

    private fun observeData() {
        viewModel.apply {
            userEmail.observe(viewLifecycleOwner) { showVerificationDescription(it) }
            showProcessing.observe(viewLifecycleOwner) { showProcessing(it) }
            // The emitted value is ignored: any emission shows the empty-code error.
            showCodeEmptyError.observe(viewLifecycleOwner) { showEmptyCodeError(true) }
            showError.observe(viewLifecycleOwner) { ErrorHelper.handleError(context, it) }
            showAuthError.observe(viewLifecycleOwner) { showAuthError(it) }
            // Each emission is a pair whose first value is the dialog title and whose second is
            // the message.
            showWrongCodeError.observe(viewLifecycleOwner) { showWrongCodeError(it.first, it.second) }
            onVerificationDone.observe(viewLifecycleOwner) { onVerificationDone() }
        }
    }

    private fun showVerificationDescription(email: String) {
        val emailParam = StringResourceParameter("email", email)
        headingView.description = getString("verify_email_description", emailParam)
    }

    /**
     * Shows saving progress.
     */
    private fun showProcessing(show: Boolean) {
        // While processing, the button label is "just_a_moment". When processing ends, the label
        // becomes "save", not the initial "confirm".
        val saveString = getString(if (show) "just_a_moment" else "save")
        setProcessingBackground(confirmButton, show, saveString, headingView, inputCodeView, hintView, confirmButton)
    }

    private fun showEmptyCodeError(show: Boolean) {
        when(show) {
            true -> inputCodeView.setErrorWithText(getString("enter_code"))
            else -> inputCodeView.removeError()
        }
    }

    private fun showAuthError(error: VolleyError) {
        // Once the error has been handled, the callback closes the activity, so an auth failure
        // ends the verification flow.
        ErrorHelper.handleError(context, error) { verifyCoordinator.finishActivity() }
    }

    private fun showWrongCodeError(title: String?, message: String?) {
        // The trailing lambda closes the activity. Which of the two buttons triggers it is decided
        // inside AlertDialogUtils.
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(context, title, message,
            getString("cancel"), getString("try_again")) {
            verifyCoordinator.finishActivity()
        }
    }

    /**
     * Shows a short success toast at the bottom in the success colour, then closes the activity.
     */
    private fun onVerificationDone() {
        MenuToast.LENGTH_SHORT.makeText(context, getString("email_changed"), Gravity.BOTTOM,
            ResourceManager.getSystemSuccess(context))

        verifyCoordinator.finishActivity()
    }

    companion object {

        /**
         * The same key is used by newInstance to write the email and by onResume to read it back.
         */
        private const val BUNDLE_NEW_USER_EMAIL = "BUNDLE_NEW_USER_EMAIL"

        /**
         * Creates fragment instance.
         *
         * @param newUserEmail new user email to show information to user.
         */
        @JvmStatic
        fun newInstance(newUserEmail: String): VerifyEmailCodeFragment {
            // The email is stored in arguments rather than a field because the arguments bundle is
            // restored when the system recreates the fragment.
            return VerifyEmailCodeFragment().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_NEW_USER_EMAIL, newUserEmail)
                }
            }
        }
    }
}
