/*
 * Drives the screen where a customer types a new account email. initData fills the field,
 * saveState keeps the typed text in the saved-state handle, and onSaveEmail trims the text and
 * calls updateAccount, whose reply decides between finishing the flow and opening the code screen.
 * A failure is sorted into a session error or a general one, and the handle's typed email is the
 * only state kept between calls.
 */
package com.dorrifen.menuwhite.viewmodels.account

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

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
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.UpdateAccountRequestBody
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest
import com.dorrifen.sdk.utils.Preferences

/**
 * Sends a new account email. The server either changes it at once or holds it until the code it
 * mails to the new address is confirmed, in which case the code screen follows.
 */
class VerifyEnterEmailViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback,
    private val state: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Posted by initData only; it holds the field's starting text, not what the customer types
     * later.
     */
    private val _userEmail = MutableLiveData<String>()
    /**
     * True while updateAccount runs; every outcome posts false before any other event.
     */
    private val _showProcessing = SingleLiveEvent<Boolean>()
    private val _showAuthError = SingleLiveEvent<VolleyError>()
    private val _showError = SingleLiveEvent<VolleyError>()
    private val _goToEnterCodeScreen = SingleLiveEvent<String>()
    private val _onFinishFlow = SingleLiveEvent<Void>()

    val userEmail: LiveData<String>
        get() = _userEmail

    val showProcessing: LiveData<Boolean>
        get() = _showProcessing

    val showAuthError: LiveData<VolleyError>
        get() = _showAuthError

    val showError: LiveData<VolleyError>
        get() = _showError

    val goToEnterCodeScreen: LiveData<String>
        get() = _goToEnterCodeScreen

    val onFinishFlow: LiveData<Void>
        get() = _onFinishFlow

    /**
     * Text typed before a recreation wins over the account's current email.
     */
    fun initData() {
        // A saved value is used as is; the account email is read only when nothing is saved under
        // the key, and if neither exists no value is posted.
        val email = state.get<String>(KEY_TYPED_EMAIL) ?: coreModule.account?.email
        email?.let { _userEmail.postValue(it) }
    }

    fun saveState(typedEmail: String?) {
        // Storing null makes initData fall back to the account's email.
        state[KEY_TYPED_EMAIL] = typedEmail
    }

    fun onSaveEmail(email: String) {
        // The trimmed text is both sent and compared with the reply, so surrounding spaces cannot
        // make the reply look different.
        val newEmail = email.trim()
        _showProcessing.postValue(true)
        coreModule.updateAccount(
            Preferences.getUserId(getApplicationContext()),
            UpdateAccountRequestBody.Builder().setEmail(newEmail).build(),
            { response ->
                _showProcessing.postValue(false)
                // The account comes back with the new email only when no confirmation is needed.
                if (newEmail.equals(response.customerAccount?.email, ignoreCase = true)) {
                    // Removed so a later return to this screen shows the account's email instead
                    // of text that is already saved.
                    state.remove<String>(KEY_TYPED_EMAIL)
                    logEmailUpdated(newEmail)
                    _onFinishFlow.call()
                } else {
                    // Kept, so coming back from the code screen shows the address being confirmed.
                    state[KEY_TYPED_EMAIL] = newEmail
                    _goToEnterCodeScreen.postValue(newEmail)
                }
            },
            { error ->
                _showProcessing.postValue(false)
                // With no network response, such as after a timeout, errorResponse stays null and
                // the error goes to showError.
                val errorResponse = error?.networkResponse?.let { GsonRequest.buildErrorResponse(it) }
                // Both the HTTP status and the code in the parsed body must be 401; a 401 whose
                // body carries another code is shown as a general error.
                if (error?.networkResponse?.statusCode == 401 && errorResponse?.code == 401) {
                    _showAuthError.postValue(error)
                } else {
                    _showError.postValue(error)
                }
            })
    }

    private fun getApplicationContext(): Context {
        return getApplication()
    }

    /**
     * Called only after the server has accepted the email; it records the save button, the account
     * page and the new email as a user attribute.
     */
    private fun logEmailUpdated(email: String) {
        analyticsCallback.logEventData(
            EventData
                .Builder(ProfileType.UPDATE_ACCOUNT_INFO)
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(getApplicationContext()),
                    LinkLocations.SAVE_BUTTON.value(getApplicationContext())
                )
                .addCustomAttribute(
                    getApplicationContext().getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                    getApplicationContext().getString(R.string.analytics_account)
                )
                .addUserAttribute(
                    getApplicationContext().getString(AnalyticsCustomAttributes.ACCOUNT_UPDATE_EMAIL),
                    email
                )
                .build()
        )
    }

    companion object {
        private const val KEY_TYPED_EMAIL = "typed_email"
    }
}
