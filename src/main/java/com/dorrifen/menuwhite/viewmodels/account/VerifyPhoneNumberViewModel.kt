/*
 * Runs the phone number screen: initData fills header, field, logout visibility and button from
 * the saved state and the back-off, and onSendPhoneNumber validates the trimmed number before
 * choosing a request. Without a signed-in customer it asks for a sign-in code; with one it skips
 * an unchanged number in edit mode, checks uniqueness when the core module requires it, and then
 * updates the account, whose reply decides between finishing and the code screen. Every request
 * path turns processing off with the current button label. A CountDownTimer, cancelled by onStop
 * and onCleared, keeps the button disabled while the back-off runs.
 */
package com.dorrifen.menuwhite.viewmodels.account

import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Patterns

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
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.utils.getVerificationAttemptRemainingMillis
import com.dorrifen.menuwhite.utils.getVerificationRemainingTimeString
import com.dorrifen.menuwhite.utils.saveVerificationAttempt
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.UpdateAccountRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.PasswordlessRequest
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.Preferences

/**
 * Phone number entry in three modes: signing in or up with the phone (no customer signed in),
 * adding a missing number after sign-in, and editing the number from the account (edit mode).
 * A code request starts the resend back-off, during which the button counts down.
 */
class VerifyPhoneNumberViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback,
    private val resources: StringResourceManager,
    private val state: SavedStateHandle
) : AndroidViewModel(application) {

    private val _headerTitle = MutableLiveData<String>()
    val headerTitle: LiveData<String> = _headerTitle

    private val _headerDescription = MutableLiveData<String>()
    val headerDescription: LiveData<String> = _headerDescription

    private val _buttonText = MutableLiveData<String>()
    val buttonText: LiveData<String> = _buttonText

    private val _buttonEnabled = MutableLiveData<Boolean>()
    val buttonEnabled: LiveData<Boolean> = _buttonEnabled

    private val _phoneNumber = MutableLiveData<String>()
    val phoneNumber: LiveData<String> = _phoneNumber

    private val _showValidationError = SingleLiveEvent<String>()
    val showValidationError: LiveData<String> = _showValidationError

    private val _logoutVisibility = MutableLiveData<Boolean>()
    val logoutVisibility: LiveData<Boolean> = _logoutVisibility

    /**
     * Pairs the on/off flag with the button text to show, so the screen swaps the label for a
     * waiting message while busy and gets the real label back afterwards.
     */
    private val _showProcessing = SingleLiveEvent<Pair<Boolean, String>>()
    val showProcessing: LiveData<Pair<Boolean, String>> = _showProcessing

    private val _showAuthError = SingleLiveEvent<VolleyError>()
    val showAuthError: LiveData<VolleyError> = _showAuthError

    private val _showError = SingleLiveEvent<VolleyError>()
    val showError: LiveData<VolleyError> = _showError

    private val _goToEnterCodeScreen = SingleLiveEvent<String>()
    val goToEnterCodeScreen: LiveData<String> = _goToEnterCodeScreen

    /**
     * True only when an edit-mode change was saved; false for an unchanged number or for a number
     * added after sign-in.
     */
    private val _onPhoneNumberUpdated = SingleLiveEvent<Boolean>()
    val onPhoneNumberUpdated: LiveData<Boolean> = _onPhoneNumberUpdated

    private val _hideKeyboard = SingleLiveEvent<Void>()
    val hideKeyboard: LiveData<Void> = _hideKeyboard

    /**
     * The running back-off countdown, or null; updateButtonState cancels any old one before
     * starting another, so two timers never write the button at once.
     */
    private var resendTimer: CountDownTimer? = null

    /**
     * Read from the fragment arguments held by the saved-state handle, so it is known before
     * initData.
     */
    private var editMode: Boolean = state.get<Boolean>(KEY_EDIT_MODE) ?: false

    private val applicationContext: Context
        get() = getApplication()

    /**
     * Phone auth means nobody is signed in; it is read on every use, so a sign-in during the
     * screen's life changes the path.
     */
    private val isPhoneAuth: Boolean
        get() = !coreModule.isLoggedIn

    private val buttonLabel: String
        get() = getString(if (editMode) "save" else "continue")

    fun initData(editMode: Boolean) {
        // Overrides the value read from the saved-state handle, so the caller's argument wins from
        // here on.
        this.editMode = editMode
        _headerTitle.postValue(getString(if (editMode) "edit_phone" else "what_phone_number"))
        _headerDescription.postValue(getString("phone_number_info_message"))
        // A number typed or sent earlier wins over the stored one, which wins over the dialling
        // code of the brand's country.
        val number = state.get<String>(KEY_TYPED_PHONE)
            ?: (if (editMode) coreModule.account?.phoneNumber else null)
            ?: Utils.getPhoneNumberCode(applicationContext)
        _phoneNumber.postValue(number)
        // Logging out is offered only to a customer who must add a number to go on; it is posted
        // after the number, whose filling in would otherwise hide it at once.
        _logoutVisibility.postValue(!isPhoneAuthOrEditMode())
        // Runs on every initData, so returning to the screen restarts the countdown with the time
        // left now.
        updateButtonState()
    }

    /**
     * True for sign-in and for edit mode; false only for a signed-in customer adding a missing
     * number, the one case that shows logout.
     */
    fun isPhoneAuthOrEditMode(): Boolean = isPhoneAuth || editMode

    fun saveState(typedPhone: String?) {
        // Storing null clears the typed number, so initData falls back to the account's number or
        // the dialling code.
        state[KEY_TYPED_PHONE] = typedPhone
    }

    fun onStop() {
        // Cleared so onCleared and the next updateButtonState find no timer; the button keeps its
        // last text until initData runs again.
        resendTimer?.cancel()
        resendTimer = null
    }

    fun onSendPhoneNumber(phone: String) {
        val phoneNumber = phone.trim()
        // Blank text fails here as well; for example "abc" is rejected before any request.
        if (!isPhoneNumberValid(phoneNumber)) {
            _showValidationError.postValue(getString("invalid_phone_number"))
            return
        }
        // Saved before the request, so a recreation while it runs still shows the number that was
        // sent.
        state[KEY_TYPED_PHONE] = phoneNumber
        _hideKeyboard.call()
        _showProcessing.postValue(Pair(true, getString("just_a_moment")))
        // Order matters: the sign-in case is checked first, so edit mode and uniqueness apply only
        // to a signed-in customer.
        when {
            isPhoneAuth -> requestSignInCode(phoneNumber)
            // Saving an unchanged number needs no request.
            editMode && phoneNumber == coreModule.account?.phoneNumber -> {
                _showProcessing.postValue(Pair(false, buttonLabel))
                _onPhoneNumberUpdated.postValue(false)
            }
            // When the core module says numbers must be unique, a registration check runs before
            // the update; otherwise the update goes straight out.
            coreModule.isPhoneNumberUnique -> checkPhoneAndUpdate(phoneNumber)
            else -> updatePhoneNumber(phoneNumber)
        }
    }

    private fun requestSignInCode(phoneNumber: String) {
        val request = PasswordlessRequest()
        request.setPhoneNumber(phoneNumber)
        coreModule.passwordlessRequestCode(request, {
            // Recorded only after the server accepted the request, so a failed request records no
            // attempt.
            saveVerificationAttempt(applicationContext)
            _showProcessing.postValue(Pair(false, buttonLabel))
            _goToEnterCodeScreen.postValue(phoneNumber)
        }, { error ->
            _showProcessing.postValue(Pair(false, buttonLabel))
            _showError.postValue(error)
        })
    }

    private fun checkPhoneAndUpdate(phoneNumber: String) {
        coreModule.postCheckPhoneNumber(phoneNumber, { response ->
            if (response.isRegistered) {
                _showProcessing.postValue(Pair(false, buttonLabel))
                _showValidationError.postValue(getString("phone_exists"))
            } else {
                updatePhoneNumber(phoneNumber)
            }
        }, { error ->
            _showProcessing.postValue(Pair(false, buttonLabel))
            _showError.postValue(error)
        })
    }

    /**
     * The account comes back with the new number only when the brand needs no confirmation;
     * otherwise the server has texted a code and the code screen follows.
     */
    private fun updatePhoneNumber(phoneNumber: String) {
        coreModule.updateAccount(
            Preferences.getUserId(applicationContext),
            UpdateAccountRequestBody.Builder().setPhoneNumber(phoneNumber).build(),
            { response ->
                _showProcessing.postValue(Pair(false, buttonLabel))
                // Compared exactly, unlike the email screen's case-insensitive check; a reply with
                // no account counts as a pending confirmation.
                if (phoneNumber == response.customerAccount?.phoneNumber) {
                    state.remove<String>(KEY_TYPED_PHONE)
                    logPhoneNumberUpdated(phoneNumber)
                    _onPhoneNumberUpdated.postValue(editMode)
                } else {
                    // An update that sent a code counts as an attempt, so the back-off also
                    // applies to number changes.
                    saveVerificationAttempt(applicationContext)
                    _goToEnterCodeScreen.postValue(phoneNumber)
                }
            },
            { error ->
                _showProcessing.postValue(Pair(false, buttonLabel))
                val errorResponse = error?.networkResponse?.let { GsonRequest.buildErrorResponse(it) }
                // Status and parsed body must both be 401 for a lost session; a missing network
                // response goes to showError.
                if (error?.networkResponse?.statusCode == 401 && errorResponse?.code == 401) {
                    _showAuthError.postValue(error)
                } else {
                    _showError.postValue(error)
                }
            })
    }

    /**
     * While the back-off of the last code request runs, the button is disabled and shows the time
     * left; it comes back with its label when the time is up.
     */
    private fun updateButtonState() {
        // Cancelling first keeps repeated initData calls from leaving an older timer that would
        // post stale text or re-enable the button early.
        resendTimer?.cancel()
        val remainingMillis = getVerificationAttemptRemainingMillis(applicationContext)
        if (remainingMillis > 0) {
            _buttonEnabled.postValue(false)
            _buttonText.postValue(getVerificationRemainingTimeString(remainingMillis))
            // For example, 95000 ms left gives a timer that ticks once a second, posting the
            // shrinking time until onFinish restores the label.
            resendTimer = object : CountDownTimer(remainingMillis, TICK_MILLIS) {
                override fun onTick(millisUntilFinished: Long) {
                    _buttonText.postValue(getVerificationRemainingTimeString(millisUntilFinished))
                }

                // buttonLabel is read at this moment, so the button shows save or continue for the
                // current editMode.
                override fun onFinish() {
                    _buttonEnabled.postValue(true)
                    _buttonText.postValue(buttonLabel)
                }
            }.start()
        } else {
            _buttonEnabled.postValue(true)
            _buttonText.postValue(buttonLabel)
        }
    }

    private fun isPhoneNumberValid(phoneNumber: String): Boolean {
        // Patterns.PHONE accepts digits with common separators and a leading plus, so the number
        // is sent as typed apart from trimming.
        return !TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(phoneNumber).matches()
    }

    private fun logPhoneNumberUpdated(phoneNumber: String) {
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
                    phoneNumber
                )
                .build()
        )
    }

    private fun getString(key: String): String = resources.getString(key)

    /**
     * Stops the countdown so its callbacks do not post to a cleared view model.
     */
    override fun onCleared() {
        resendTimer?.cancel()
        super.onCleared()
    }

    companion object {
        private const val KEY_EDIT_MODE = "BUNDLE_EDIT_MODE"
        /**
         * Holds the number typed or sent; removed only after a number update succeeds without a
         * code.
         */
        private const val KEY_TYPED_PHONE = "typed_phone_number"
        private const val TICK_MILLIS = 1000L
    }
}
