/*
 * Handles the referral-code step of account creation. It picks an email registration or a social
 * sign-up depending on whether authViewModel holds a social response. Both paths hide the
 * keyboard, post a processing state and fill a request from authViewModel's shared data and the
 * stored opt-in preferences before calling the core module. Failures go to separate one-shot error
 * events and restore the continue button label. With a referral code, success leads to the
 * referral success screen; without one, it leads to onClickGotIt. A social sign-up also saves the
 * social id from getArguments and then fetches payment methods, addresses and vehicles in turn
 * before finishing.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import android.app.Application
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.LiveData

import com.android.volley.VolleyError
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.sdk.models.Provider
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterSocialRequest
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.Preferences

class RegistrationReferralsViewModel(
    application: Application,
    private val authViewModel: AuthViewModel,
    coreModule: MenuCoreModule,
    analyticsCallback: AnalyticsCallback,
    optInCallback: OptInCallback,
    crashlyticsLogCallback: CrashlyticsLogCallback,
    val resources: StringResourceManager
) : BaseRegistrationViewModel(application, coreModule, analyticsCallback, optInCallback, crashlyticsLogCallback) {
    /**
     * Set by getArguments and saved as the user's Facebook id only after a successful social
     * sign-up; if getArguments never ran, null is what gets saved.
     */
    private var socialId: String? = null

    /**
     * Message for a null or empty referral code; API failures go instead to the two VolleyError
     * events below, one for each registration path.
     */
    private val _showError = SingleLiveEvent<String>()
    val showError: LiveData<String> get() = _showError

    private val _showApiError = SingleLiveEvent<VolleyError>()
    val showApiError: LiveData<VolleyError> get() = _showApiError

    private val _showApiErrorSocial = SingleLiveEvent<VolleyError>()
    val showApiErrorSocial: LiveData<VolleyError> get() = _showApiErrorSocial

    /**
     * Carries no payload and is fired with call() just before each request starts.
     */
    private val _hideKeyboard = SingleLiveEvent<Void>()
    val hideKeyboard: LiveData<Void> get() = _hideKeyboard

    fun getArguments(arg: Bundle) {
        socialId = arg.getString("bundle_social_data")
    }

    /**
     * The path is chosen by whether the social response exists, not by socialId. The email path
     * edits authViewModel's shared registerRequest in place, so the code and opt-in flags stay set
     * on it after this call.
     */
    fun onEnterReferralCode(referralCode: String) {
        if (authViewModel.fbResponse == null) {
            if (validateReferralCode(referralCode)) {
                _hideKeyboard.call()
                _showProcessing.postValue(true to getString(RESOURCE_JUST_A_MOMENT))
                authViewModel.registerRequest.apply {
                    this.referralCode = referralCode
                    optinStatusEmail = Preferences.getEmailOptInStatus(applicationContext)
                    optinStatusPushNotifications = Preferences.getPushNotificationOptInStatus(applicationContext)
                }.let { callRegisterApi(it) }
            }
        } else {
            onEnterReferralSocialSingUp(referralCode)
        }
    }

    /**
     * Validation happens here, whereas onSkipReferral reaches createSocialSignUpRequest with null
     * and no check.
     */
    private fun onEnterReferralSocialSingUp(referralCode: String?) {
        if (validateReferralCode(referralCode)) {
            createSocialSignUpRequest(referralCode)
        }
    }

    private fun createSocialSignUpRequest(referralCode: String?) {
        _hideKeyboard.call()
        _showProcessing.postValue(true to getString(RESOURCE_JUST_A_MOMENT))
        val provider = Provider().apply {
            setType("facebook")
            setSocialId(authViewModel.fbResponse?.id)
        }
        val request = RegisterSocialRequest.Builder().run {
            setProvider(provider)
            setFirstName(authViewModel.fbResponse?.firstName)
            setLastName(authViewModel.fbResponse?.lastName)
            setOptinStatusEmail(Preferences.getEmailOptInStatus(applicationContext))
            setOptinStatusPushNotifications(Preferences.getPushNotificationOptInStatus(applicationContext))
            // Falls back to the typed email when the social response has none. For example, a
            // social email of "" means registerRequest.email is sent; the phone number always
            // comes from registerRequest.
            setEmail(
                if (TextUtils.isEmpty(authViewModel.fbResponse?.email)) {
                    authViewModel.registerRequest.email
                } else {
                    authViewModel.fbResponse?.email
                }
            )
            setPhoneNumber(authViewModel.registerRequest.phoneNumber)
            setReferralCode(referralCode)
            build()
        }
        callRegisterApi(request)
    }

    /**
     * The fetches run strictly one after another. A failed address or vehicle fetch still finishes
     * sign-up, but a failed payment-methods fetch goes to
     * handlePaymentMethodsAfterPasswordlessLogin instead of finishSignUp.
     */
    private fun callRegisterApi(request: RegisterSocialRequest) {
        coreModule.socialSignUp(request, {
            Preferences.saveUserFacebookId(applicationContext, socialId)
            // Logged as a social sign-up here, which is why onClickGotIt skips its own completion
            // event when a social response exists.
            logUserSignedUp(true)
            // Sign-up finishes only after payment methods, delivery addresses and vehicles have been fetched
            coreModule.getPaymentMethodsAsync(Preferences.getUserId(applicationContext), {
                coreModule.getCustomerDeliveryAddressesAsync(Preferences.getUserId(applicationContext), {
                    coreModule.getCustomerAccountVehicleAsync(Preferences.getUserId(applicationContext), {
                        finishSignUp(request.referralCode.isNullOrEmpty())
                    }, {
                        finishSignUp(request.referralCode.isNullOrEmpty())
                    })
                }, {
                    finishSignUp(request.referralCode.isNullOrEmpty())
                })
            }, {
                handlePaymentMethodsAfterPasswordlessLogin()
            })
        }, {
            // Only a failure of the sign-up call itself reaches this event; failures of the later
            // fetches never do.
            _showApiErrorSocial.postValue(it)
            _showProcessing.postValue(false to continueButtonLabel)
        })
    }

    /**
     * Email overload: it saves no social id, makes no extra fetches and logs no analytics here;
     * completion is logged later by onClickGotIt.
     */
    private fun callRegisterApi(request: RegisterRequest) {
        coreModule.register(request, {
            if (!request.referralCode.isNullOrEmpty()) {
                authViewModel.goToSuccessReferralCodeScreen()
            } else {
                onClickGotIt()
            }
        }, {
            _showApiError.postValue(it)
            _showProcessing.postValue(false to continueButtonLabel)
        })
    }

    /**
     * withoutReferral is true for both a null and an empty code, so either one leads to
     * onClickGotIt.
     */
    private fun finishSignUp(withoutReferral: Boolean) {
        if (withoutReferral) {
            onClickGotIt()
        } else {
            authViewModel.goToSuccessReferralCodeScreen()
        }
    }

    /**
     * Sends the same completion event as logCompleteAccountCreation, but the sign-up method
     * attribute follows isSocial.
     */
    protected fun logUserSignedUp(isSocial: Boolean) {
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.COMPLETE_ACCOUNT_CREATION)
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                    applicationContext.getString(screenName)
                )
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(applicationContext),
                    LinkLocations.CREATE_ACCOUNT_BUTTON.value(applicationContext)
                )
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SIGN_UP_METHOD),
                    applicationContext.getString(
                        if (isSocial)
                            AnalyticsCustomAttributes.SIGN_IN_METHOD_FACEBOOK
                        else
                            AnalyticsCustomAttributes.SIGN_IN_METHOD_EMAIL
                    )
                )
                .build()
        )
    }

    /**
     * String resource id whose text becomes the source page attribute in both completion events.
     */
    val screenName: Int
        get() = R.string.analytics_password

    private fun logCompleteAccountCreation() {
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.COMPLETE_ACCOUNT_CREATION)
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                    applicationContext.getString(screenName)
                )
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(applicationContext),
                    LinkLocations.CREATE_ACCOUNT_BUTTON.value(applicationContext)
                )
                .addCustomAttribute(
                    applicationContext.getString(AnalyticsCustomAttributes.SIGN_UP_METHOD),
                    applicationContext.getString(AnalyticsCustomAttributes.SIGN_IN_METHOD_EMAIL)
                )
                .build()
        )
    }

    /**
     * Null and "" are treated alike: each posts the message and returns false. A whitespace-only
     * code such as " " passes, because TextUtils.isEmpty checks only the length.
     */
    fun validateReferralCode(referralCode: String?): Boolean {
        if (referralCode == null || TextUtils.isEmpty(referralCode)) {
            _showError.postValue(getString(RESOURCE_ENTER_REFERRAL_CODE))
        }
        return referralCode != null && !TextUtils.isEmpty(referralCode)
    }

    companion object {
        private const val RESOURCE_ENTER_REFERRAL_CODE = "enter_referral_code"
        private const val RESOURCE_JUST_A_MOMENT = "just_a_moment"
    }

    /**
     * Looks up the keys through StringResourceManager rather than Android resource ids.
     */
    private fun getString(key: String): String {
        return resources.getString(key)
    }

    /**
     * The label restored on the processing state whenever a registration call fails.
     */
    override val continueButtonLabel: String get() {
        return getString("add_code_create_account")
    }

    /**
     * Skips validation. The social path passes null, and the email path clears any code left on
     * the shared request from an earlier attempt, so both paths end in onClickGotIt.
     */
    fun onSkipReferral() {
        if (authViewModel.fbResponse != null) {
            createSocialSignUpRequest(null)
        } else {
            _hideKeyboard.call()
            _showProcessing.postValue(true to getString(RESOURCE_JUST_A_MOMENT))
            authViewModel.registerRequest.apply {
                referralCode = null
                optinStatusEmail = Preferences.getEmailOptInStatus(applicationContext)
                optinStatusPushNotifications = Preferences.getPushNotificationOptInStatus(applicationContext)
            }.let { callRegisterApi(it) }
        }
    }

    /**
     * Reached when registration has no referral code, or after the user dismisses the referral
     * success screen. Logs completion for the email flow and then hands off to loyalty and
     * payment-method handling.
     */
    fun onClickGotIt() {
        // Social sign-ups were already logged by logUserSignedUp(true) on success, so only the
        // email path logs here, which avoids a second completion event.
        if (authViewModel.fbResponse == null) {
            logCompleteAccountCreation()
        }
        handleLoyaltyAndPaymentMethodsResponse()
    }
}
