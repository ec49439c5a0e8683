/*
 * Drives the email screen. onInitData fills the title and button, and getGoogleRecaptchaKey
 * fetches the captcha key. onEmailEntered validates the address, checks it with the server and
 * tells the shared AuthViewModel which step comes next. Progress goes through showProcessing,
 * which pairs a busy flag with the button label. Every network failure clears that flag and posts
 * showError.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.PasswordlessRequest
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * First registration step: the email. With passwordless login a code and magic link are mailed to
 * it; with email login a registered address goes to the password login and a new one to the
 * registration data step.
 */
class RegistrationEmailViewModel(
    application: Application,
    val authViewModel: AuthViewModel,
    coreModule: MenuCoreModule,
    analyticsCallback: AnalyticsCallback,
    optInCallback: OptInCallback,
    crashlyticsLogCallback: CrashlyticsLogCallback,
    resources: StringResourceManager
) : BaseRegistrationDataViewModel(application, coreModule, analyticsCallback, optInCallback, crashlyticsLogCallback, resources) {

    private val _titleDescription = MutableLiveData<String>()
    val titleDescription: LiveData<String> = _titleDescription

    private val _buttonTitle = MutableLiveData<String>()
    val buttonTitle: LiveData<String> = _buttonTitle

    /**
     * A one-shot event, so the screen reacts to each fetched key once.
     */
    private val _recaptchaKey = SingleLiveEvent<String>()
    val recaptchaKey: LiveData<String> = _recaptchaKey

    /**
     * The email field's error; null clears it.
     */
    val showValidationError: LiveData<String?> = _emailValidationError

    /**
     * The label shown whenever processing stops.
     */
    override val continueButtonLabel: String
        get() = getString("continue")

    /**
     * This screen always shows its email field.
     */
    override fun isEmailVisible(): Boolean = true

    fun onInitData() {
        // The title depends on the login mode: passwordless login gets the instruction text, email
        // login the sign-in-or-register text.
        _titleDescription.postValue(getString(if (coreModule.isPasswordlessLogin) "we_will_send_you_instruction" else "sign_in_or_register"))
        _buttonTitle.postValue(continueButtonLabel)
    }

    fun showProcessing(show: Boolean) {
        // Busy shows the just_a_moment text on the button; idle restores the continue label.
        _showProcessing.postValue(Pair(show, if (show) getString("just_a_moment") else continueButtonLabel))
    }

    /**
     * An empty key is posted when the brand has none, so the screen goes on without a captcha.
     */
    fun getGoogleRecaptchaKey() {
        // response.data or its key may be null; orEmpty turns both into an empty string.
        coreModule.getRecaptchaKey({ response ->
            _recaptchaKey.postValue(response.data?.recaptcha_key.orEmpty())
        }, { error ->
            showProcessing(false)
            // A failed key fetch also turns off any processing the screen started.
            _showError.postValue(error)
        })
    }

    fun onEmailEntered(email: String?, recaptchaToken: String?) {
        // An invalid email has already had its message posted by validateUserEmail, so only
        // processing is turned off.
        if (!validateUserEmail(email)) {
            showProcessing(false)
            return
        }
        // The !! cannot throw here. This screen always shows its email field, so validateUserEmail
        // has just rejected null.
        val trimmedEmail = email!!.trim()
        _hideKeyboard.call()
        showProcessing(true)
        // The trimmed email is stored on AuthViewModel only after the check succeeds, and before
        // choosing the next step.
        coreModule.postCheckEmail(trimmedEmail, { response ->
            authViewModel.setEmail(trimmedEmail)
            // Passwordless mode is tested first. In that mode even a registered email is sent a
            // code rather than going to the password login.
            when {
                // Processing stays on until the code request finishes.
                coreModule.isPasswordlessLogin -> requestPasswordlessCode(trimmedEmail, recaptchaToken)
                response.isRegistered -> {
                    showProcessing(false)
                    authViewModel.goToLogin(trimmedEmail)
                }
                else -> {
                    showProcessing(false)
                    authViewModel.goToRegistrationDataCollecting()
                }
            }
        }, { error ->
            showProcessing(false)
            _showError.postValue(error)
        })
    }

    /**
     * The same code and link serve sign-in and sign-up; the code step tells them apart.
     */
    private fun requestPasswordlessCode(email: String, recaptchaToken: String?) {
        val request = PasswordlessRequest()
        request.setPasswodlessEmail(email)
        request.setRecaptchaToken(recaptchaToken)
        // Only success moves on to the magic-link step; the response body is not read.
        coreModule.passwordlessRequestCode(request, {
            showProcessing(false)
            authViewModel.goToMagicLink()
        }, { error ->
            showProcessing(false)
            _showError.postValue(error)
        })
    }
}
