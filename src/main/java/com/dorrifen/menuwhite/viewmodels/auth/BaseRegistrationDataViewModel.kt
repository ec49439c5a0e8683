/*
 * Holds the validation and duplicate-check logic that the registration view models inherit on top
 * of BaseRegistrationViewModel. A validator first asks whether its field is visible. It then posts
 * an error message or null to LiveData that the screen observes. The exists-checks call the core
 * module and hand a ValidationResult to the caller's callback. They can also count down a
 * CountDownLatch, so a caller can wait on several checks, and network failures go to showError as
 * well. Subclasses override isEmailVisible and isPhoneVisible to switch fields on, and may replace
 * request.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import android.app.Application
import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.ValidationResult
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest
import com.dorrifen.sdk.resources.StringResourceManager
import java.util.concurrent.CountDownLatch

/**
 * Shared by the registration screens that collect customer data: field validation, the checks
 * whether an email or phone number is already registered, and the events those screens observe.
 */
abstract class BaseRegistrationDataViewModel(
    application: Application,
    coreModule: MenuCoreModule,
    analyticsCallback: AnalyticsCallback,
    optInCallback: OptInCallback,
    crashlyticsLogCallback: CrashlyticsLogCallback,
    private val resources: StringResourceManager
) : BaseRegistrationViewModel(application, coreModule, analyticsCallback, optInCallback, crashlyticsLogCallback) {

    /**
     * The request this screen fills; screens that share the auth flow's request set it on init.
     */
    protected var request: RegisterRequest = RegisterRequest.Builder().build()

    /**
     * Carries the email field's message: an error text when validation fails, null once the input
     * is valid.
     */
    protected val _emailValidationError = MutableLiveData<String?>()
    val emailValidationError: LiveData<String?> = _emailValidationError

    protected val _phoneNumberValidationError = MutableLiveData<String?>()
    val phoneNumberValidationError: LiveData<String?> = _phoneNumberValidationError

    /**
     * A SingleLiveEvent is used, so each call is delivered as one event rather than kept as a
     * value for later observers.
     */
    protected val _hideKeyboard = SingleLiveEvent<Void>()
    val hideKeyboard: LiveData<Void> = _hideKeyboard

    /**
     * Network failures from the exists-checks and from subclass requests, each delivered once.
     */
    protected val _showError = SingleLiveEvent<VolleyError>()
    val showError: LiveData<VolleyError> = _showError

    /**
     * Strings are looked up by key name through the StringResourceManager, not by resource id.
     */
    fun getString(key: String): String = resources.getString(key)

    /**
     * The email is asked for only when the flow has none yet, e.g. with phone authentication or a
     * social profile without an email.
     */
    open fun isEmailVisible(): Boolean {
        // True only when both the plain and the passwordless email are empty. TextUtils.isEmpty
        // counts null as empty, so an unset email also shows the field.
        return TextUtils.isEmpty(request.email) && TextUtils.isEmpty(request.passwordlessEmail)
    }

    /**
     * Off by default, so validatePhoneNumber passes every input unless a subclass turns the field
     * on.
     */
    open fun isPhoneVisible(): Boolean = false

    /**
     * A hidden field always passes. A null error is posted on success, which clears an earlier
     * message.
     */
    fun validateUserEmail(email: String?): Boolean {
        if (!isEmailVisible()) return true
        val trimmed = email?.trim().orEmpty()
        val valid = trimmed.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()
        // postValue lets this run from any thread; observers get the latest value on the main
        // thread.
        _emailValidationError.postValue(if (valid) null else getString("invalid_email"))
        return valid
    }

    fun validatePhoneNumber(phoneNumber: String?): Boolean {
        if (!isPhoneVisible()) return true
        // Same rules as the email: null or blank fails. Patterns.PHONE then judges the trimmed
        // text, which may hold digits with a leading plus and separators such as spaces, dots or
        // dashes.
        val trimmed = phoneNumber?.trim().orEmpty()
        val valid = trimmed.isNotEmpty() && Patterns.PHONE.matcher(trimmed).matches()
        _phoneNumberValidationError.postValue(if (valid) null else getString("invalid_phone_number"))
        return valid
    }

    /**
     * Reports a registered email as invalid with its message. A failed check is invalid without a
     * message and shows the error instead. The latch, when given, is counted down after the
     * result has been handed on.
     */
    fun checkEmailExists(email: String?, latch: CountDownLatch?, onResult: (ValidationResult) -> Unit) {
        // The email is trimmed before sending, and a null email is passed on as null. onResult
        // runs inside the core module's callback.
        coreModule.postCheckEmail(email?.trim(), { response ->
            onResult(
                if (response.isRegistered) ValidationResult(false, getString("email_check_registered_message"))
                else ValidationResult(true, null)
            )
            // Counting down on both the success and the error path means a caller awaiting the
            // latch is always released. For example, a latch of two lets an email and a phone
            // check run together.
            latch?.countDown()
        }, { error ->
            _showError.postValue(error)
            // valid is false with a null message, so the field shows no text while the showError
            // observer reports the failure.
            onResult(ValidationResult(false, null))
            latch?.countDown()
        })
    }

    /**
     * Numbers need checking only when the brand wants each number on one account.
     */
    fun checkPhoneExists(phoneNumber: String?, latch: CountDownLatch?, onResult: (ValidationResult) -> Unit) {
        // When numbers need not be unique, no request is made and the result is valid at once. The
        // latch is still counted down so waiters are released.
        if (!coreModule.isPhoneNumberUnique) {
            onResult(ValidationResult(true, null))
            latch?.countDown()
            return
        }
        // Same shape as checkEmailExists, with the phone_exists message for a registered number.
        coreModule.postCheckPhoneNumber(phoneNumber?.trim(), { response ->
            onResult(
                if (response.isRegistered) ValidationResult(false, getString("phone_exists"))
                else ValidationResult(true, null)
            )
            latch?.countDown()
        }, { error ->
            _showError.postValue(error)
            onResult(ValidationResult(false, null))
            latch?.countDown()
        })
    }

    /**
     * Logs the completed account creation with its sign-up method. Social sign-ups are tagged with
     * the Facebook method, all others with email.
     */
    protected fun logUserSignedUp(isSocial: Boolean) {
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.COMPLETE_ACCOUNT_CREATION)
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SIGN_UP_METHOD),
                    applicationContext.getString(
                        if (isSocial) AnalyticsCustomAttributes.SIGN_IN_METHOD_FACEBOOK
                        else AnalyticsCustomAttributes.SIGN_IN_METHOD_EMAIL
                    )
                )
                .build()
        )
    }
}
