/*
 * Shows a screen where the user types a new email address and reacts to the results that a view
 * model publishes. initView builds the header, the email input and the save button and keeps each
 * in a lateinit field; observeData then subscribes handlers that read those fields. A save click
 * passes valid input to the view model. Its streams fill the field, switch the processing look,
 * report errors, open code entry with the email, or show a success toast and close the activity.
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
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.account.VerifyEnterEmailViewModel
import com.dorrifen.menuwhite.viewmodels.account.VerifyEnterEmailViewModelFactory
import com.dorrifen.menuwhite.views.custom.MenuToast
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputEmailView
import com.dorrifen.sdk.resources.StringResourceParameter

class VerifyEnterEmailFragment : BaseFragment() {

    /**
     * Built on first use with the hosting activity's application and the fragment arguments;
     * requireActivity throws if this runs before the fragment is attached, so the first use must
     * come after attachment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, VerifyEnterEmailViewModelFactory(
            requireActivity().application, coreModule,
            analyticsCallback, arguments, requireActivity()
        )).get(VerifyEnterEmailViewModel::class.java)
    }

     /**
      * These three fields are set only inside the init helpers called from onCreateView, and the
      * observers and click handler read them without checking, so no data may arrive before
      * initView has run.
      */
     private lateinit var headingView: DefaultHeadingView
     private lateinit var emailView: DefaultInputEmailView
     private lateinit var saveButton: MenuButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return initView(inflater.inflate(R.layout.fragment_verify_enter_email, container, false))
    }

    override fun getScreenName(): Int {
        return R.string.analytics_account
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner so they detach when the view is destroyed;
        // onViewCreated runs after onCreateView, so the lateinit views already exist here.
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the view model is asked to load its data
        // each time the screen returns to the foreground.
        viewModel.initData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only runs once emailView has been set in onCreateView; the typed text is handed to the
        // view model so it survives recreation.
        if (::emailView.isInitialized) {
            viewModel.saveState(emailView.inputText)
        }
    }

    private fun initView(root: View): View {
        root.findViewById<View>(R.id.verify_email_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        root.initHeader()
        root.initEmailView()
        root.initSaveButton()
        return root
    }

    private fun View.initHeader() {
        this.findViewById<DefaultHeadingView>(R.id.header).apply {
            setTitle(getString("edit_email"))
            setDividerStyle(2)
            contentDescription = AccessibilityHandler.get().callback.emailUpdateHeadingCell
            setTitleContentDescription(AccessibilityHandler.get().callback.emailUpdateHeadingTitle)
            headingView =  this
        }
    }

    private fun View.initEmailView() {
        this.findViewById<DefaultInputEmailView>(R.id.input_email).apply{
            inputMenu.imeOptions = EditorInfo.IME_ACTION_DONE
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            setHintText(getString("email", StringResourceParameter("required", "")))
            setInputContentDescription(AccessibilityHandler.get().callback.emailUpdateInputField)
            setInputInfoContentDescription(AccessibilityHandler.get().callback.emailUpdateTopLabel)
            setErrorTextContentDescription(AccessibilityHandler.get().callback.emailUpdateBottomLabel)
            setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.emailUpdateClearButton)
            requestFocus()
            // show keyboard
            Handler(Looper.getMainLooper()).postDelayed({
                Utils.showKeyboard(this.context, this.inputMenu)

            }, 300L)
            // Storing the view here is what lets the save click, the observers and
            // onSaveInstanceState reach the input later.
            emailView = this
        }
    }

    private fun View.initSaveButton() {
        findViewById<MenuButton>(R.id.save_button).apply {
            setTitle(getString("save"))
            contentDescription = AccessibilityHandler.get().callback.emailUpdateSaveButton
            setOnClickListener {
                // Input that fails isValidate never reaches the view model, so nothing is sent.
                if (emailView.isValidate()) {
                    viewModel.onSaveEmail(emailView.inputText)
                }
            }
            saveButton = this
        }
    }

    private fun observeData() {
        with(viewModel) {
            userEmail.observe(viewLifecycleOwner, ::showUserEmail)
            showProcessing.observe(viewLifecycleOwner, ::showProcessing)
            showAuthError.observe(viewLifecycleOwner, ::showAuthError)
            showError.observe(viewLifecycleOwner, ::handleError)
            goToEnterCodeScreen.observe(viewLifecycleOwner, ::goToEnterCodeScreen)
            onFinishFlow.observe(viewLifecycleOwner, ::onFinishFlow)
        }
    }

    private fun showUserEmail(email: String) {
        emailView.inputText = email
    }

    private fun showProcessing(showProcessing: Boolean) {
        // The button label switches between the "just_a_moment" and "save" strings; the header,
        // input and button are all handed to setProcessingBackground for the processing state.
        val textButton = getString(if (showProcessing) "just_a_moment" else "save")
        setProcessingBackground(saveButton, showProcessing, textButton, headingView, emailView, saveButton)
    }

    private fun showAuthError(error: VolleyError?) {
        // Auth errors pass a callback that ends the activity through verifyCoordinator, while
        // handleError below passes none and keeps the screen open.
        ErrorHelper.handleError(context, error) {
            verifyCoordinator.finishActivity()
        }
    }

    private fun handleError(error: VolleyError?) {
        ErrorHelper.handleError(context, error)
    }

    private fun goToEnterCodeScreen(email: String) {
        // The entered email is forwarded so the code-entry step knows which address is being
        // verified.
        verifyCoordinator.goToVerifyEmailEnterCode(email)
    }

    /**
     * The Void? value is ignored; the event arriving is the only signal.
     */
    private fun onFinishFlow(@Suppress("UNUSED_PARAMETER") unit: Void?) {
        MenuToast.LENGTH_SHORT.makeText(
            context, getString("email_changed"), Gravity.BOTTOM,
            ResourceManager.getSystemSuccess(context)
        )
        // The success toast is shown first, and only then is the activity finished.
        verifyCoordinator.finishActivity()
    }

}
