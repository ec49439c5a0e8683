/*
 * Confirms a passwordless code in two network steps. First the code is authorized for the email.
 * Then the email is checked to choose between signing in and collecting registration data. The
 * email comes from AuthViewModel, preferring the passwordless one, and is shown through email,
 * while passwordlessCode mirrors a code taken from a link. Each failure turns processing off: a
 * rejected code raises showTryAgainPopup, and other errors raise showError.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.LoginRequest
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.PasswordlessRequest
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Checks the code mailed for passwordless auth, typed in or taken from the magic link. A
 * registered email then signs in; a new one goes on to the registration data step with the code.
 */
class RegistrationPasswordlessCodeViewModel(
    application: Application,
    val authViewModel: AuthViewModel,
    coreModule: MenuCoreModule,
    analyticsCallback: AnalyticsCallback,
    optInCallback: OptInCallback,
    crashlyticsLogCallback: CrashlyticsLogCallback,
    resources: StringResourceManager
) : BaseRegistrationDataViewModel(application, coreModule, analyticsCallback, optInCallback, crashlyticsLogCallback, resources) {

    private val _email = MutableLiveData<String>()
    val email: LiveData<String> = _email

    private val _passwordlessCode = MutableLiveData<String>()
    val passwordlessCode: LiveData<String> = _passwordlessCode

    /**
     * The code field's error; null clears it.
     */
    private val _showValidationError = MutableLiveData<String?>()
    val showValidationError: LiveData<String?> = _showValidationError

    /**
     * Kept apart from showError so the screen can treat a rejected code differently from other
     * failures.
     */
    private val _showTryAgainPopup = SingleLiveEvent<VolleyError>()
    val showTryAgainPopup: LiveData<VolleyError> = _showTryAgainPopup

    override val continueButtonLabel: String
        get() = getString("confirm")

    /**
     * Uses the passwordless email first and the plain email as fallback. It is null when
     * AuthViewModel holds neither.
     */
    private val passwordlessEmail: String?
        get() = authViewModel.getPasswordlessEmail() ?: authViewModel.getEmail()

    fun onInitData() {
        // Nothing is posted when no email is known, so the field keeps its current text.
        passwordlessEmail?.let { _email.postValue(it) }
    }

    /**
     * A code from the magic link fills the field and is checked at once for the link's email.
     */
    fun onPasswordlessCodeRecognized(email: String, code: String) {
        // The link's email is stored as the plain email. passwordlessEmail uses it only when
        // AuthViewModel has no passwordless email.
        authViewModel.setEmail(email)
        _email.postValue(email)
        _passwordlessCode.postValue(code)
        // The code takes the same path as a typed one.
        onPasswordlessCodeEntered(code)
    }

    fun onPasswordlessCodeEntered(code: String?) {
        val trimmedCode = code?.trim().orEmpty()
        // Null, empty or blank input such as "  " posts the enter_code message and sends nothing.
        if (trimmedCode.isEmpty()) {
            _showValidationError.postValue(getString("enter_code"))
            return
        }
        // Without any known email the call ends here, with no request made and no message posted.
        val email = passwordlessEmail ?: return
        // Clears an earlier enter_code message before the request.
        _showValidationError.postValue(null)
        _hideKeyboard.call()
        _showProcessing.postValue(Pair(true, getString("just_a_moment")))
        val request = PasswordlessRequest()
        request.setPasswodlessEmail(email)
        request.setPasswordlessCode(trimmedCode)
        coreModule.passwordlessAuthorizeCode(request, {
            // The code is stored only once the server accepts it, so the registration step
            // receives an authorized code.
            authViewModel.setPasswordlessCode(trimmedCode)
            // A second request, made only after authorization succeeds, decides between sign-in
            // and registration.
            coreModule.postCheckEmail(email, { response ->
                if (response.isRegistered) {
                    signIn(email, trimmedCode)
                } else {
                    // A new email stops processing and goes to data collection, where the stored
                    // code is available.
                    _showProcessing.postValue(Pair(false, continueButtonLabel))
                    authViewModel.goToRegistrationDataCollecting()
                }
            }, { error ->
                _showProcessing.postValue(Pair(false, continueButtonLabel))
                _showError.postValue(error)
            })
        }, { error ->
            // A wrong or expired code offers to try again.
            _showProcessing.postValue(Pair(false, continueButtonLabel))
            _showTryAgainPopup.postValue(error)
        })
    }

    /**
     * Logs in with the same email and code that were just authorized.
     */
    private fun signIn(email: String, code: String) {
        val loginRequest = LoginRequest()
            .setPasswordlessEmail(email)
            .setPasswordlessCode(code)
        // The completion step tells the callbacks who signed in.
        coreModule.login(loginRequest, {
            logSignIn()
            // Processing is not turned off on success; the flow continues in
            // handleLoyaltyAndPaymentMethodsResponse.
            handleLoyaltyAndPaymentMethodsResponse()
        }, { error ->
            _showProcessing.postValue(Pair(false, continueButtonLabel))
            _showError.postValue(error)
        })
    }

    /**
     * Logs a completed sign-in tagged with the email method, since the passwordless code arrives
     * by email.
     */
    private fun logSignIn() {
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.COMPLETE_SIGN_IN)
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SIGN_IN_METHOD),
                    applicationContext.getString(AnalyticsCustomAttributes.SIGN_IN_METHOD_EMAIL)
                )
                .build()
        )
    }
}
