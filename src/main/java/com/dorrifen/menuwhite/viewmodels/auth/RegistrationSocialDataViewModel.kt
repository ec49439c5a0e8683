/*
 * Collects the contact details still needed to finish a social sign-up, then submits them.
 * onInitData fills the shared registration request from the social profile and posts which email
 * and phone fields to show, with their starting text. onSocialDataAdded validates the input and
 * starts existence checks for the visible fields, then waits for them on a worker thread. If both
 * pass, it either hands off to the referral code screen through authViewModel or builds a social
 * registration request and chains payment method, delivery address and vehicle lookups. onInitData
 * must run first, because submission reads request and socialId.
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
import com.dorrifen.menuwhite.data.ValidationResult
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.sdk.models.FBResponse
import com.dorrifen.sdk.models.Provider
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterSocialRequest
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.Preferences
import java.util.concurrent.CountDownLatch

class RegistrationSocialDataViewModel(application: Application, val authViewModel: AuthViewModel,
                                      coreModule: MenuCoreModule, analyticsCallback: AnalyticsCallback,
                                      optInCallback: OptInCallback, crashlyticsLogCallback: CrashlyticsLogCallback,
                                      resources: StringResourceManager) : BaseRegistrationDataViewModel(application, coreModule, analyticsCallback, optInCallback, crashlyticsLogCallback, resources) {

    /**
     * Profile id from the social response. It is null when no response was given, and a null id
     * rules out the referral path in onSocialDataAdded.
     */
    private var socialId: String? = null

    private val _phoneNumberFieldVisible : MutableLiveData<Boolean> = SingleLiveEvent()
    val phoneNumberFieldVisible: LiveData<Boolean>
        get() = _phoneNumberFieldVisible

    private val _phoneNumberFieldText: MutableLiveData<String> = SingleLiveEvent()
    val phoneNumberFieldText: LiveData<String>
        get() = _phoneNumberFieldText

    private val _emailFieldVisible: MutableLiveData<Boolean> = SingleLiveEvent()
    val emailFieldVisible: LiveData<Boolean>
        get() = _emailFieldVisible

    private val _emailFieldText: MutableLiveData<String> = SingleLiveEvent()
    val emailFieldText: LiveData<String>
        get() = _emailFieldText

    /**
     * Plain MutableLiveData, which keeps its latest label for any later observer.
     */
    private val _continueButtonText: MutableLiveData<String> = MutableLiveData()
    val continueButtonText: LiveData<String>
        get() = _continueButtonText

    /**
     * A null fbResponse leaves socialId and the request's first name, last name and email all
     * null.
     */
    fun onInitData(request: RegisterRequest, fbResponse: FBResponse?) {
        socialId = fbResponse?.id
        this.request = request
        this.request.firstName = fbResponse?.firstName
        this.request.lastName = fbResponse?.lastName
        this.request.email = fbResponse?.email
        _continueButtonText.postValue(continueButtonLabel)
        initEmailNameView()
        initPhoneNumberView()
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
            // When the incoming request has no phone number, the field starts with the value of
            // Utils.getPhoneNumberCode instead.
            _phoneNumberFieldText.postValue(if (TextUtils.isEmpty(request.phoneNumber)) Utils.getPhoneNumberCode(applicationContext) else request.phoneNumber)
        }
    }

    /**
     * && binds tighter than ||, so this reads (passwordless and phone required) or phone
     * authentication. For example, passwordless true, required false and phone authentication true
     * still shows the field.
     */
    override fun isPhoneVisible(): Boolean {
        return coreModule.isPasswordlessLogin && coreModule.isPhoneNumberRequired || coreModule.isPhoneNumberAuthentication
    }

    fun onSocialDataAdded(phoneNumber: String?, email: String?) {
        // The non-short-circuit or runs both validators, so email and phone errors can be reported
        // together before returning.
        if(!validateUserEmail(email) or !validatePhoneNumber(phoneNumber)) return
        _hideKeyboard.call()
        _showProcessing.postValue(Pair(true, getString("just_a_moment")))
        //On social Data we don't validate password
        //On social Data we check Email
        val results = arrayOf(ValidationResult(true, null), ValidationResult(true, null)) //0 - mail, 1 - Phone
        // One count per check, and a hidden field counts down at once. The wait below depends on
        // each started check counting the latch down.
        val latch = CountDownLatch(2)
        if (isEmailVisible()) {
            checkEmailExists(email, latch) { results[0] = it }
        } else {
            latch.countDown()
        }
        if (isPhoneVisible()) {
            checkPhoneExists(phoneNumber, latch) { results[1] = it }
        } else {
            latch.countDown()
        }
        // latch.await blocks, so the wait runs on its own thread and every UI update from it goes
        // through postValue.
        Thread {
            try {
                latch.await()
                if (results[0].isValid && results[1].isValid) {
                    // The referral hand-off needs a social id plus the same three referral
                    // conditions that choose the continue label. Otherwise the account is created
                    // directly.
                    if (socialId != null && coreModule.isReferralsExists && coreModule.isReferralsEnabled && coreModule.sendReferralCodeOnRegistration()) {
                        if (isPhoneVisible()) {
                            authViewModel.setPhoneNumber(phoneNumber)
                        }
                        if (isEmailVisible()) {
                            authViewModel.setEmail(email)
                        }
                        authViewModel.goToReferralCodeScreen(socialId)
                    } else {
                        if (isPhoneVisible()) {
                            authViewModel.setPhoneNumber(phoneNumber)
                        }
                        if (isEmailVisible()) {
                            authViewModel.setEmail(email)
                        }
                        finishSocialSignUp(phoneNumber, email)
                    }
                } else {
                    // Restores the button and publishes each check's error. The error is null for
                    // a check that passed or was skipped.
                    _showProcessing.postValue(Pair(false, continueButtonLabel))
                    _emailValidationError.postValue(results[0].validationError)
                    _phoneNumberValidationError.postValue(results[1].validationError)
                }
            } catch (e: InterruptedException) {
                // An interrupted wait is reported as a generic VolleyError, with the button
                // restored.
                _showProcessing.postValue(Pair(false, continueButtonLabel))
                _showError.postValue(VolleyError())
            }
        }.start()
    }

    /**
     * Registers with a facebook provider and socialId. A hidden email field falls back to the
     * profile email, and a phone number is added only when its field is shown.
     */
    private fun finishSocialSignUp(phoneNumber: String?, email: String?) {
        val provider = Provider()
        provider.type = "facebook"
        provider.socialId = socialId
        val builder = RegisterSocialRequest.Builder()
            .setProvider(provider)
            .setFirstName(request.firstName)
            .setLastName(request.lastName)
            .setOptinStatusEmail(Preferences.getEmailOptInStatus(applicationContext))
            .setOptinStatusPushNotifications(Preferences.getPushNotificationOptInStatus(applicationContext))
            .setEmail(if (isEmailVisible()) email else request.email)
        if (isPhoneVisible()) {
            builder.setPhoneNumber(phoneNumber)
        }
        // On success it stores the facebook id, logs the sign-up and fetches payment methods,
        // addresses and vehicle in turn. A failed address or vehicle fetch still finishes sign-up,
        // but a failed payment fetch goes to handlePaymentMethodsAfterPasswordlessLogin. A failed
        // registration restores the button and posts the error.
        coreModule.socialSignUp(builder.build(), {
            Preferences.saveUserFacebookId(applicationContext, socialId)
            logUserSignedUp(true)
            coreModule.getPaymentMethodsAsync(Preferences.getUserId(applicationContext),
                {
                    coreModule.getCustomerDeliveryAddressesAsync(Preferences.getUserId(applicationContext),
                        {
                            coreModule.getCustomerAccountVehicleAsync(Preferences.getUserId(applicationContext),
                                {
                                    onFinishedSocialSignUp()
                                }) {
                                onFinishedSocialSignUp()
                            }
                        }) {
                        onFinishedSocialSignUp()
                    }
                }) {
                handlePaymentMethodsAfterPasswordlessLogin()
            }
        }) {
            _showProcessing.postValue(Pair(false, continueButtonLabel))
            _showError.postValue(it)
        }
    }

    /**
     * Checks the same referral conditions as onSocialDataAdded but not socialId. So with referrals
     * on and no social id, the label reads continue while submitting creates the account.
     */
    override val continueButtonLabel: String get() {
        return if (coreModule.isReferralsExists && coreModule.isReferralsEnabled && coreModule.sendReferralCodeOnRegistration())
            getString("continue")
        else
            getString("create_account")
    }

    private fun onFinishedSocialSignUp() {
        handleLoyaltyAndPaymentMethodsResponse()
    }
}
