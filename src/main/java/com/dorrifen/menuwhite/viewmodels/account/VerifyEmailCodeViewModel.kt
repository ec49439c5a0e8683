/*
 * Drives the email-change verification screen. It takes the entered code, rejects blank input,
 * sends the code through the core module's verifyEmailUpdate and turns the outcome into one-shot
 * UI events. On success it logs an analytics event with the new email, hides processing and
 * signals completion. On failure it parses the error body to choose between wrong-code, auth and
 * generic error events. initData only publishes the email to display and has no part in
 * verification.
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
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ConfirmationCodeBody
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ErrorResponse
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest

class VerifyEmailCodeViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback
) : AndroidViewModel(application) {
    private val _userEmail = MutableLiveData<String>()
    private val _showProcessing = SingleLiveEvent<Boolean>() /// Means show or hide processing state
    private val _showCodeEmptyError = SingleLiveEvent<Void>() /// Show error if the entered code is blank
    /**
     * Raised only when both the HTTP status and the parsed body code are 401.
     */
    private val _showAuthError = SingleLiveEvent<VolleyError>()
    private val _showError = SingleLiveEvent<VolleyError>()
    /**
     * Title and body from the error body's info message; either may be null.
     */
    private val _showWrongCodeError = SingleLiveEvent<Pair<String?,String?>>()
    private val _onVerificationDone = SingleLiveEvent<Void>()

    val userEmail: LiveData<String>
        get() = _userEmail

    val showProcessing: LiveData<Boolean>
        get() = _showProcessing

    val showCodeEmptyError: LiveData<Void>
        get() = _showCodeEmptyError

    val showAuthError: LiveData<VolleyError>
        get() = _showAuthError

    val showError: LiveData<VolleyError>
        get() = _showError

    val showWrongCodeError: LiveData<Pair<String?,String?>>
        get() = _showWrongCodeError

    val onVerificationDone: LiveData<Void>
        get() = _onVerificationDone

    fun initData(newUserEmail: String?) {
        _userEmail.postValue(newUserEmail)
    }

    fun onCodeEntered(code: String) {
        // A blank code stops here, after isCodeValid has fired showCodeEmptyError; no request is
        // sent and no processing state is shown.
        if (isCodeValid(code)) {
            _showProcessing.postValue(true)
            coreModule.verifyEmailUpdate(
                ConfirmationCodeBody(code),
                {
                    // The logged email comes from the updated account in the response, not from
                    // userEmail.
                    val email = it.customerAccount.email
                    logEmailVerified(email)
                    _showProcessing.postValue(false)
                    _onVerificationDone.call()
                },
                { error ->
                    _showProcessing.postValue(false)
                    // Stays null when the error has no network response, so none of the code
                    // checks below match and the error goes to showError.
                    var errorResponse: ErrorResponse? = null
                    error?.networkResponse?.let { response ->
                        errorResponse = GsonRequest.buildErrorResponse(response)
                    }
                    // A 401 body code isn't 1000, so this case also falls into the else branch
                    // below and posts showError as well as showAuthError.
                    if ((error?.networkResponse?.statusCode == 401 && errorResponse?.code == 401)) {
                        _showAuthError.postValue(error)
                    }
                    // 1000: the entered verification code is wrong
                    if (errorResponse?.code == 1000) {
                        _showWrongCodeError.postValue(
                            Pair(
                                errorResponse?.infoMessage?.title,
                                errorResponse?.infoMessage?.body
                            )
                        )
                    } else {
                        _showError.postValue(error)
                    }
                })
        }
    }

    private fun getApplicationContext(): Context {
        return getApplication()
    }

    /**
     * Returns a string resource id, not text; logEmailVerified resolves it with getString.
     */
    fun getScreenName() = R.string.analytics_account

    /**
     * Records link location SAVE_BUTTON, sets the source page to this screen's name and stores the
     * new email as a user attribute; each key and value is resolved to text through the
     * application context.
     */
    private fun logEmailVerified(email: String){
        analyticsCallback.logEventData(
            EventData
                .Builder(ProfileType.UPDATE_ACCOUNT_INFO)
                .addCustomAttribute(Attributes.LINK_LOCATION
                    .value(getApplicationContext()), LinkLocations.SAVE_BUTTON
                    .value(getApplicationContext()))
                .addCustomAttribute(
                    getApplicationContext().getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                    getApplicationContext().getString(getScreenName())
                )
                .addUserAttribute(
                    getApplicationContext().getString(AnalyticsCustomAttributes.ACCOUNT_UPDATE_EMAIL),
                    email
                )
                .build()
        )
    }

    /**
     * Any non-blank code passes. An empty or whitespace-only code such as "  " first fires
     * showCodeEmptyError, then returns false.
     */
    private fun isCodeValid(code: String): Boolean {
        return if (code.isNotBlank()) {
            true
        } else {
            _showCodeEmptyError.call()
            false
        }
    }
}
