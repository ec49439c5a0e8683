/*
 * Runs the code check that follows a phone code request. initData must be called first with the
 * number and edit mode, since onCodeEntered does nothing without a number. For a signed-in
 * customer the code confirms the number update; otherwise the server is asked whether the number
 * is registered, and the code either logs in or is authorized for sign-up. Every success resets
 * the verification attempts timer, and every failed code call goes through handleCodeError, which
 * turns the error into a session, wrong-code or general event.
 */
package com.dorrifen.menuwhite.viewmodels.account

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.PhoneVerificationData
import com.dorrifen.menuwhite.data.WrongCodeError
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.menuwhite.utils.resetVerificationAttemptsTimer
import com.dorrifen.sdk.models.CustomerAccount
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ConfirmationCodeBody
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.LoginRequest
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.PasswordlessRequest
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ErrorResponse
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.Preferences

/**
 * Checks the code texted to a phone number. A signed-in customer confirms a new or added number;
 * otherwise the code signs a known number in, or is authorized so sign-up can continue with it.
 */
class VerifyPhoneCodeViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val optInCallback: OptInCallback,
    private val analyticsCallback: AnalyticsCallback,
    private val crashlyticsLogCallback: CrashlyticsLogCallback
) : AndroidViewModel(application) {

    private val _phoneNumber = MutableLiveData<String?>()
    val phoneNumber: LiveData<String?> = _phoneNumber

    /**
     * Turned on in onCodeEntered and off at every end of the request chain, success or failure.
     */
    private val _showProcessing = SingleLiveEvent<Boolean>()
    val showProcessing: LiveData<Boolean> = _showProcessing

    private val _showCodeEmptyError = SingleLiveEvent<Void>()
    val showCodeEmptyError: LiveData<Void> = _showCodeEmptyError

    private val _showError = SingleLiveEvent<VolleyError>()
    val showError: LiveData<VolleyError> = _showError

    private val _showAuthError = SingleLiveEvent<VolleyError>()
    val showAuthError: LiveData<VolleyError> = _showAuthError

    private val _showWrongCodeError = SingleLiveEvent<WrongCodeError>()
    val showWrongCodeError: LiveData<WrongCodeError> = _showWrongCodeError

    private val _onContinueSignUp = SingleLiveEvent<PhoneVerificationData>()
    val onContinueSignUp: LiveData<PhoneVerificationData> = _onContinueSignUp

    private val _onCompleteSignIn = SingleLiveEvent<Void>()
    val onCompleteSignIn: LiveData<Void> = _onCompleteSignIn

    /**
     * Carries the edit mode, so the screen tells a changed number from a first one.
     */
    private val _onVerificationDone = SingleLiveEvent<Boolean>()
    val onVerificationDone: LiveData<Boolean> = _onVerificationDone

    /**
     * Set only by initData; while null, onCodeEntered returns after the blank-code check without
     * sending anything.
     */
    private var userPhoneNumber: String? = null
    private var editMode = false

    private val applicationContext: Context
        get() = getApplication()

    fun initData(phoneNumber: String?, editMode: Boolean) {
        this.userPhoneNumber = phoneNumber
        this.editMode = editMode
        _phoneNumber.postValue(phoneNumber)
    }

    /**
     * A blank code sends nothing and shows the empty-code error.
     */
    fun onCodeEntered(code: String) {
        // Leading and trailing spaces are removed, so " 1234 " is sent as "1234" and "   " counts
        // as blank.
        val trimmedCode = code.trim()
        if (trimmedCode.isEmpty()) {
            _showCodeEmptyError.call()
            return
        }
        // Without a number from initData the method returns silently, and processing stays off
        // because nothing has posted true yet.
        val phone = userPhoneNumber ?: return
        _showProcessing.postValue(true)
        // Being logged in decides the path: for a signed-in customer the code confirms a number
        // change instead of signing in.
        if (coreModule.isLoggedIn) {
            confirmPhoneNumberUpdate(phone, trimmedCode)
        } else {
            signInOrContinueSignUp(phone, trimmedCode)
        }
    }

    private fun confirmPhoneNumberUpdate(phone: String, code: String) {
        coreModule.verifyPhoneNumberUpdate(ConfirmationCodeBody(code), {
            resetVerificationAttemptsTimer(applicationContext)
            // Prefers the number the server returns, falling back to the one the code was sent to
            // when the reply has no account or number.
            logPhoneNumberUpdated(it.customerAccount?.phoneNumber ?: phone)
            _showProcessing.postValue(false)
            // Posted last, after the timer reset and logging, so the screen moves on only once
            // everything is recorded.
            _onVerificationDone.postValue(editMode)
        }, { error -> handleCodeError(error) })
    }

    /**
     * A registered number signs in with the code; a new one only has the code authorized, and the
     * number and code go on to the registration data step.
     */
    private fun signInOrContinueSignUp(phone: String, code: String) {
        // Registration is checked first because a registered number must sign in while a new one
        // must be authorized; a failure of this check is not a code error and goes straight to
        // showError.
        coreModule.postCheckPhoneNumber(phone, { response ->
            if (response.isRegistered) {
                signIn(phone, code)
            } else {
                val request = PasswordlessRequest()
                request.setPhoneNumber(phone)
                request.setPasswordlessCode(code)
                coreModule.passwordlessAuthorizeCode(request, {
                    resetVerificationAttemptsTimer(applicationContext)
                    _showProcessing.postValue(false)
                    // Only here is the code handed on to the screen, together with the number it
                    // was sent to.
                    _onContinueSignUp.postValue(PhoneVerificationData(phone, code))
                }, { error -> handleCodeError(error) })
            }
        }, { error ->
            _showProcessing.postValue(false)
            _showError.postValue(error)
        })
    }

    private fun signIn(phone: String, code: String) {
        coreModule.login(LoginRequest().setPhoneNumber(phone).setPasswordlessCode(code), { response ->
            resetVerificationAttemptsTimer(applicationContext)
            // A reply without an account still finishes the sign-in, just without telling
            // analytics, opt-in and crash logs who signed in.
            response.customerAccount?.let { updateDataInCallbacks(it) }
            logSignIn()
            // Loyalty is loaded for brands with rewards; either outcome completes the sign-in.
            if (coreModule.hasRewards()) {
                coreModule.getCustomerAccountLoyalty(
                    Preferences.getUserId(applicationContext),
                    { completeSignIn() },
                    { completeSignIn() })
            } else {
                completeSignIn()
            }
        }, { error -> handleCodeError(error) })
    }

    /**
     * The single end of a sign-in: processing is turned off before the completion event, so the
     * spinner is gone when the screen reacts.
     */
    private fun completeSignIn() {
        _showProcessing.postValue(false)
        _onCompleteSignIn.call()
    }

    /**
     * 401 in both the status and the body means the session is gone; 1000 means the code is wrong.
     */
    private fun handleCodeError(error: VolleyError?) {
        // Processing is turned off first, whatever kind of error follows.
        _showProcessing.postValue(false)
        var errorResponse: ErrorResponse? = null
        // Only a response with a network body can be parsed; timeouts and connection failures
        // leave errorResponse null and fall through to showError.
        error?.networkResponse?.let { response ->
            errorResponse = GsonRequest.buildErrorResponse(response)
        }
        // A 401 status with any other body code is not treated as a lost session; it reaches
        // showError unless the body code is the wrong-code value.
        if (error?.networkResponse?.statusCode == 401 && errorResponse?.code == 401) {
            _showAuthError.postValue(error)
        } else if (errorResponse?.code == WRONG_CODE) {
            val resources = StringResourceManager.get()
            // The server's title and body are shown when present; each missing part falls back on
            // its own to the generic text, and editMode goes along for the screen to read.
            _showWrongCodeError.postValue(
                WrongCodeError(
                    errorResponse?.infoMessage?.title ?: resources.getString("generic_error_title"),
                    errorResponse?.infoMessage?.body ?: resources.getString("generic_error_message"),
                    editMode
                )
            )
        } else {
            _showError.postValue(error)
        }
    }

    /**
     * Tells analytics who signed in, applies the account's email and push opt-in states, and tags
     * crash logs with the customer id.
     */
    private fun updateDataInCallbacks(customer: CustomerAccount) {
        analyticsCallback.login(customer)
        optInCallback.onEmailOptIn(customer.optinStatusEmail)
        optInCallback.onPushNotificationOptIn(customer.optinStatusPushNotifications)
        crashlyticsLogCallback.logCrashlyticsAdditionalData("userId", customer.id)
    }

    private fun logSignIn() {
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.COMPLETE_SIGN_IN)
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                    applicationContext.getString(R.string.analytics_account)
                )
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(applicationContext),
                    LinkLocations.CONTINUE_BUTTON.value(applicationContext)
                )
                .build()
        )
    }

    /**
     * Logs a number change with the save button and account page, and the new number as a user
     * attribute.
     */
    private fun logPhoneNumberUpdated(phone: String) {
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.UPDATE_ACCOUNT_INFO)
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(applicationContext),
                    LinkLocations.SAVE_BUTTON.value(applicationContext)
                )
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                    applicationContext.getString(R.string.analytics_account)
                )
                .addUserAttribute(
                    applicationContext.getString(R.string.analytics_event_attribute_account_update_phone_number),
                    phone
                )
                .build()
        )
    }

    companion object {
        // 1000: the entered verification code is wrong
        private const val WRONG_CODE = 1000
    }
}
