/*
 * Drives the screen where a new user enters first and last name plus, depending on configuration,
 * an email or a phone number. onInitData stores the request and posts the title, field texts and
 * field visibility. onDataAdded validates all fields, then takes one of three routes. With email
 * login, it stores the names on the shared AuthViewModel and opens the password screen. With
 * referral sign-up, it stores the data on that shared request, checks the email or phone on the
 * server and opens the referral code screen. Otherwise it fills the inherited request, checks it
 * and registers it through finishSignUp, whose success hands off to the base class completion
 * flow.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.Preferences

class RegistrationDataViewModel(
    application: Application,
    val authViewModel: AuthViewModel,
    coreModule: MenuCoreModule,
    analyticsCallback: AnalyticsCallback,
    optInCallback: OptInCallback,
    crashlyticsLogCallback: CrashlyticsLogCallback,
    resources: StringResourceManager
) : BaseRegistrationDataViewModel(application, coreModule, analyticsCallback, optInCallback, crashlyticsLogCallback, resources) {

    private val _headerTitle = MutableLiveData<String>()
    val headerTitle: LiveData<String> = _headerTitle

    private val _firstNameFieldText = MutableLiveData<String>()
    val firstNameFieldText: LiveData<String> = _firstNameFieldText

    private val _lastNameFieldText = MutableLiveData<String>()
    val lastNameFieldText: LiveData<String> = _lastNameFieldText

    private val _lastNameIsLastField = MutableLiveData<Boolean>()
    val lastNameIsLastField: LiveData<Boolean> = _lastNameIsLastField

    private val _phoneNumberFieldVisible = SingleLiveEvent<Boolean>()
    val phoneNumberFieldVisible: LiveData<Boolean> = _phoneNumberFieldVisible

    private val _phoneNumberFieldText = SingleLiveEvent<String>()
    val phoneNumberFieldText: LiveData<String> = _phoneNumberFieldText

    private val _emailFieldVisible = SingleLiveEvent<Boolean>()
    val emailFieldVisible: LiveData<Boolean> = _emailFieldVisible

    private val _emailFieldText = SingleLiveEvent<String>()
    val emailFieldText: LiveData<String> = _emailFieldText

    private val _continueButtonText = MutableLiveData<String>()
    val continueButtonText: LiveData<String> = _continueButtonText

    /**
     * Read on each access, so it follows the current configuration. For example, email login off
     * with referrals enabled gives "next", while both off gives "create_account".
     */
    override val continueButtonLabel: String
        get() = getString(if (coreModule.isEmailLogin() || coreModule.isReferralsEnabled()) "next" else "create_account")

    private val _firstNameValidationError = MutableLiveData<String?>()
    val firstNameValidationError: LiveData<String?> = _firstNameValidationError

    private val _lastNameValidationError = MutableLiveData<String?>()
    val lastNameValidationError: LiveData<String?> = _lastNameValidationError

    private val _goToInputReferralCode = SingleLiveEvent<Unit>()
    val goToInputReferralCode: LiveData<Unit> = _goToInputReferralCode

    /**
     * Stores the request that the non-referral route of onDataAdded fills and registers, then
     * posts the initial screen state.
     */
    fun onInitData(request: RegisterRequest) {
        this.request = request
        // The title depends only on email login: on gives "create_new_account", off gives
        // "add_your_details".
        _headerTitle.postValue(getString(if (coreModule.isEmailLogin()) "create_new_account" else "add_your_details"))
        _continueButtonText.postValue(continueButtonLabel)
        initFirstNameView()
        initLastNameView()
        initEmailNameView()
        initPhoneNumberView()
    }

    private fun initFirstNameView() {
        _firstNameFieldText.postValue(request.firstName)
    }

    private fun initLastNameView() {
        _lastNameFieldText.postValue(request.lastName)
        // Tells the screen whether last name ends the form: with email and phone both hidden this
        // is true, and if either is shown it is false.
        val lastNameIsLastField = !isEmailVisible() && !isPhoneVisible()
        _lastNameIsLastField.postValue(lastNameIsLastField)
    }

    private fun initEmailNameView() {
        _emailFieldVisible.postValue(isEmailVisible())
        if (isEmailVisible()) {
            _emailFieldText.postValue(request.email)
        }
    }

    private fun initPhoneNumberView() {
        _phoneNumberFieldVisible.postValue(isPhoneVisible())
        if (isPhoneVisible()) {
            // Without a phone number, prefill the field with the phone number code
            if (TextUtils.isEmpty(request.phoneNumber)) {
                _phoneNumberFieldText.postValue(Utils.getPhoneNumberCode(applicationContext))
            } else {
                _phoneNumberFieldText.postValue(request.phoneNumber)
            }

        }
    }

    /**
     * The phone field appears only when passwordless login is on and a phone number is required.
     * If either is off, the field is hidden and onDataAdded never runs the phone check.
     */
    override fun isPhoneVisible(): Boolean {
        return coreModule.isPasswordlessLogin() && coreModule.isPhoneNumberRequired()
    }


    fun onDataAdded(firstName: String, lastName: String, phoneNumber: String, email: String) {
        //Validate user data
        val isDataValid = validateUserEmail(email) and validatePhoneNumber(phoneNumber) and validateLastName(lastName) and validateFirstName(firstName)
        if (isDataValid) {
            _hideKeyboard.call()
            if (!coreModule.isEmailLogin()) {
                // The referral route needs referrals to exist, be enabled and be sent at
                // registration. If any of the three is false, the direct sign-up route below runs
                // instead.
                if (coreModule.isReferralsExists() && coreModule.isReferralsEnabled() && coreModule.sendReferralCodeOnRegistration()) {
                    // Names and opt-in flags go onto the shared AuthViewModel request, so they
                    // travel with it to the referral code screen that follows.
                    authViewModel.registerRequest.setFirstName(firstName)
                    authViewModel.registerRequest.setLastName(lastName)
                    authViewModel.registerRequest.setOptinStatusEmail(Preferences.getEmailOptInStatus(applicationContext))
                    authViewModel.registerRequest.setOptinStatusPushNotifications(Preferences.getPushNotificationOptInStatus(applicationContext))
                    // Branch E-mail/Phone
                    when {
                        // Email takes precedence when both fields are visible. The server check
                        // must pass before moving on; on failure, processing ends and any
                        // non-empty message shows under the field.
                        isEmailVisible() -> {
                            _showProcessing.postValue(Pair(true, getString("just_a_moment")))
                            checkEmailExists(email, null) { (isValid, errorMessage) ->
                                if (isValid) {
                                    authViewModel.registerRequest.setPasswordlessEmail(email)
                                    authViewModel.goToReferralCodeScreen()
                                } else {
                                    _showProcessing.postValue(Pair(false, continueButtonLabel))
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        _emailValidationError.postValue(errorMessage)
                                    }
                                }
                            }
                        }
                        isPhoneVisible() -> {
                            request.phoneNumber = phoneNumber
                            _showProcessing.postValue(Pair(true, getString("just_a_moment")))
                            checkPhoneExists(phoneNumber, null) { (isValid, errorMessage) ->
                                if (isValid) {
                                    authViewModel.goToReferralCodeScreen()
                                } else {
                                    _showProcessing.postValue(Pair(false, continueButtonLabel))
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        _phoneNumberValidationError.postValue(errorMessage)
                                    }
                                }
                            }
                        }
                        else -> authViewModel.goToReferralCodeScreen()
                    }
                } else {
                    request.firstName = firstName
                    request.lastName = lastName
                    request.optinStatusEmail = Preferences.getEmailOptInStatus(applicationContext)
                    request.optinStatusPushNotifications = Preferences.getPushNotificationOptInStatus(applicationContext)
                    // The email is checked when its field is visible or a non-empty email was
                    // still passed. Otherwise the phone is checked when its field is visible, and
                    // with neither visible the request is registered straight away.
                    if (!isEmailVisible() && TextUtils.isEmpty(email)) {
                        if (isPhoneVisible()) {
                            request.phoneNumber = phoneNumber
                            _showProcessing.postValue(Pair(true, getString("just_a_moment")))
                            checkPhoneExists(phoneNumber, null) { (isValid, errorMessage) ->
                                if (isValid) {
                                    finishSignUp()
                                } else {
                                    _showProcessing.postValue(Pair(false, continueButtonLabel))
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        _phoneNumberValidationError.postValue(errorMessage)
                                    }
                                }
                            }
                        } else {
                            _showProcessing.postValue(Pair(true, getString("just_a_moment")))
                            finishSignUp()
                        }
                    } else {
                        _showProcessing.postValue(Pair(true, getString("just_a_moment")))
                        checkEmailExists(email, null) { (isValid, errorMessage) ->
                            if (isValid) {
                                // passwordlessEmail is set only after the server accepts the
                                // email, so a rejected address never reaches register.
                                request.passwordlessEmail = email
                                finishSignUp()
                            } else {
                                _showProcessing.postValue(Pair(false, continueButtonLabel))
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    _emailValidationError.postValue(errorMessage)
                                }
                            }
                        }
                    }

                }
            } else {
                // With email login no server call happens here; only the names are stored on the
                // shared request before the password screen opens.
                authViewModel.registerRequest.setFirstName(firstName)
                authViewModel.registerRequest.setLastName(lastName)
                authViewModel.goToPasswordScreen()
            }

        }
    }

    private fun finishSignUp() {
        // On success the sign-up is logged as non-social before the base class completion flow
        // runs. On failure, processing stops, the button label returns and the VolleyError is
        // posted for the screen to show.
        coreModule.register(request, { _ ->
            logUserSignedUp(false)
            handleLoyaltyAndPaymentMethodsResponse()
        }, { error: VolleyError ->
            _showProcessing.postValue(Pair(false, continueButtonLabel))
            _showError.postValue(error)
        })

    }

    /**
     * Posts null when the name is valid, so an earlier error message clears; an empty or null name
     * fails with the "add_first_name" text.
     */
    private fun validateFirstName(firstName: String?): Boolean {
        val validate = !TextUtils.isEmpty(firstName)
        _firstNameValidationError.postValue(if (!validate) getString("add_first_name") else null)
        return validate
    }

    /**
     * Follows the same rule as validateFirstName, using the "add_last_name" text.
     */
    private fun validateLastName(lastName: String?): Boolean {
        val validate = !TextUtils.isEmpty(lastName)
        _lastNameValidationError.postValue(if (!validate) getString("add_last_name") else null)
        return validate
    }
}
