/*
 * Collects the user's email as the first registration step and, on non-Huawei devices, gets a
 * reCAPTCHA token before handing the email to the view model. A Continue click validates the
 * email, shows processing, and then does one of two things: it asks the view model for a site key,
 * which comes back through the recaptchaKey observer, or it reuses a cached key. The key builds a
 * RecaptchaClient, and a LOGIN action run on that client yields the token passed to
 * onEmailEntered. The sendButtonPressed flag ensures that only a key requested by a click starts
 * this chain.
 */
package com.dorrifen.menuwhite.fragments.authfragments

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationEmailViewModel
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationEmailViewModelFactory
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputEmailView
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.MobileServicePlatform
import kotlinx.coroutines.launch

/**
 * Initial fragment for Registration process. Asks for user's email and validates it
 */
class RegistrationEmailFragment : BaseRegistrationFragment() {

    /**
     * Scoped to the activity, so the same AuthViewModel instance is shared with other fragments of
     * that activity and passed into this screen's own view model below.
     */
    private val authViewModel by lazy {
        val factory = AuthViewModelFactory()
        ViewModelProvider(requireActivity(), factory).get(AuthViewModel::class.java)
    }

    private val viewModel by lazy {
        val factory = RegistrationEmailViewModelFactory(
            requireActivity().application, authViewModel, coreModule, analyticsCallback,
            optInCallback, crashlyticsLogCallback, stringResources
        )
        // Scoped to this fragment, so a new RegistrationEmailViewModel is created per fragment
        // instance.
        ViewModelProvider(this, factory).get(RegistrationEmailViewModel::class.java)
    }

    private lateinit var viewTitle: DefaultHeadingView
    private lateinit var emailView: DefaultInputEmailView
    private lateinit var buttonContinue: MenuButton
    private lateinit var layoutContainer: LinearLayout

    /**
     * Cached after the first non-empty key arrives, so later clicks skip the key request and go
     * straight to client creation.
     */
    private var mRecaptchaSiteKey: String? = null
    /**
     * Assigned only in initializeRecaptchaClient's success branch; executeLoginAction must not run
     * before that.
     */
    private lateinit var recaptchaClient: RecaptchaClient
    /**
     * Set on click and cleared once a key is consumed, so a LiveData value re-delivered to a new
     * observer, for example after the view is recreated, does not start reCAPTCHA on its own.
     */
    private var sendButtonPressed = false

    companion object {
        /**
         * Milliseconds (20000 = 20 s), used for both client creation and action execution.
         */
        val TIMEOUT = 20000L
        /**
         * Sent as the token when no reCAPTCHA token is obtained.
         */
        val EMPTY_VALUE = ""
    }

    override fun getScreenName(): Int {
        return R.string.analytics_email
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_registration_email, container, false)
        return initView(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed
        // even though the view model outlives it.
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the keyboard reopens and the view model reloads its data each
        // time the screen returns to the foreground.
        showKeyboard(emailView.inputMenu)
        viewModel.onInitData()
    }

    private fun initView(rootView: View): View {
        authCoordinator.setToolbarDividerVisibility(View.INVISIBLE)
        rootView.findViewById<View>(R.id.register_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = rootView.findViewById(R.id.layout_container)

        viewTitle = rootView.findViewById<DefaultHeadingView>(R.id.view_title).apply {
            setTitle(getString("your_email"))
            setDividerStyle(2)
        }

        emailView = rootView.findViewById<DefaultInputEmailView>(R.id.view_email).apply {
            setHintText(
                getString(
                    "email", StringResourceParameter(
                        "required", ResourceManager.getRequiredFieldString()
                    )
                )
            )
            inputMenu.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT

            setInputContentDescription(AccessibilityHandler.get().callback.registrationEmailInputField)
            setInputInfoContentDescription(AccessibilityHandler.get().callback.registrationEmailTopLabel)
            setErrorTextContentDescription(AccessibilityHandler.get().callback.registrationEmailBottomLabel)
            setContentDescriptionForEditTextIcon(AccessibilityHandler.get().callback.registrationEmailClearButton)

            // Lets the field take focus in touch mode, so the requestFocus call and the later
            // showKeyboard call can target it.
            inputMenu.isFocusableInTouchMode = true
            requestFocus()
        }

        buttonContinue = rootView.findViewById<MenuButton>(R.id.button_continue).apply {
            setButtonContentDescription(AccessibilityHandler.get().callback.registrationEmailNextButton)
            setOnClickListener {
                // On Huawei services, the email goes straight to the view model with an empty
                // token, and neither the local validation step nor reCAPTCHA runs here.
                if(MobileServicePlatform.getServiceType(requireContext()) == MobileServicePlatform.Type.HUAWEI){
                    viewModel.onEmailEntered(emailView.getInputText(), EMPTY_VALUE)
                }
                else{
                    sendButtonPressed = true
                    isEmailValid()
                }
            }

        }
        return rootView
    }

    private fun isEmailValid(){
        // Nothing further happens here when validation fails; processing is shown only for an
        // email that passes.
        if(viewModel.validateUserEmail(emailView.getInputText())){
            viewModel.showProcessing(true)
            fetchIfNoExistGoogleSiteKey()
        }
    }

    private fun fetchIfNoExistGoogleSiteKey() {
        // TextUtils.isEmpty covers both null and "", so an empty cached key triggers a new
        // request.
        if(TextUtils.isEmpty(mRecaptchaSiteKey))
            viewModel.getGoogleRecaptchaKey()
        else{
            mRecaptchaSiteKey?.let{
                // Cleared here because no key emission is awaited; a later recaptchaKey value
                // therefore won't start a second client.
                sendButtonPressed = false
                initializeRecaptchaClient(it)
            }
        }
    }

    private fun observeData() {
        viewModel.apply {
            titleDescription.observe(viewLifecycleOwner) {
                viewTitle.setDescription(it)
            }

            buttonTitle.observe(viewLifecycleOwner) {
                buttonContinue.setTitle(it)
            }

            hideKeyboard.observe(viewLifecycleOwner) {
                Utils.hideKeyboard(activity)
            }

            showError.observe(viewLifecycleOwner) {
                val context = this@RegistrationEmailFragment.context
                ErrorHelper.handleError(context, it)
            }

            showValidationError.observe(viewLifecycleOwner) {
                showValidationError(it, emailView)
            }

            showProcessing.observe(viewLifecycleOwner) {
                setProcessingBackground(
                    buttonContinue,
                    it.first,
                    it.second,
                    layoutContainer
                )
            }

            recaptchaKey.observe(viewLifecycleOwner) { siteKey ->
                if(sendButtonPressed){
                    sendButtonPressed = false
                    handleSiteKey(siteKey)
                }
            }
        }
    }

    /**
     * Handles site key fetched from GoogleCaptcha API call
     * @param recaptchaSiteKey Site Key
     */
    private fun handleSiteKey(recaptchaSiteKey: String){
        // An empty key does not block registration: the email proceeds with EMPTY_VALUE as the
        // token, and nothing is cached.
        if(!TextUtils.isEmpty(recaptchaSiteKey)){
            mRecaptchaSiteKey = recaptchaSiteKey
            initializeRecaptchaClient(recaptchaSiteKey)
        }
        else{
            viewModel.onEmailEntered(emailView.getInputText(), EMPTY_VALUE)
        }
    }

    /**
     * Initialize Google Recaptcha Protection platform
     * @param sitekey Key abt captcha site
     */
    private fun initializeRecaptchaClient(sitekey: String){
        lifecycleScope.launch {
            // getClient is a suspending call returning a Result, handled via onSuccess/onFailure
            // inside the lifecycle-bound coroutine.
            Recaptcha.getClient(requireActivity().application, sitekey, TIMEOUT)
                .onSuccess {
                    // Must be stored before executeLoginAction, which reads this lateinit field.
                    recaptchaClient = it
                    executeLoginAction()
                }
                .onFailure {
                    // Turns processing off and reports a generic error; nothing is retried, so the
                    // user must press Continue again.
                    viewModel.showProcessing(false)
                    ErrorHelper.handleError(context, null)
                }
        }
    }

    /**
     * Execute Login Action cof Recaptcha API
     */
    private fun executeLoginAction() {
        lifecycleScope.launch {
            recaptchaClient.execute(RecaptchaAction.LOGIN, TIMEOUT)
                .onSuccess {
                    // The success value is the reCAPTCHA token string; the email is read again
                    // from the field at this moment, not at click time.
                    viewModel.onEmailEntered(emailView.getInputText(), it)
                }
                .onFailure {
                    viewModel.showProcessing(false)
                    ErrorHelper.handleError(context, null)
                }
        }
    }

}
