/*
 * Handles the password step of email sign-up. It writes into the register request held by
 * AuthViewModel, so later steps see the same data. asksForReferralCode is read from the core
 * module's settings on every access. It decides both the button label and whether registration is
 * sent from here.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import android.app.Application
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.Preferences

/**
 * Last step of email registration: the password completes the shared request, which is sent,
 * unless a referral code is to be asked for first, in which case the referral screen sends it.
 */
class RegistrationPasswordViewModel(
    application: Application,
    val authViewModel: AuthViewModel,
    coreModule: MenuCoreModule,
    analyticsCallback: AnalyticsCallback,
    optInCallback: OptInCallback,
    crashlyticsLogCallback: CrashlyticsLogCallback,
    resources: StringResourceManager
) : BaseRegistrationDataViewModel(application, coreModule, analyticsCallback, optInCallback, crashlyticsLogCallback, resources) {

    /**
     * All three settings must hold; if any one is false, registration is sent from this screen.
     */
    private val asksForReferralCode: Boolean
        get() = coreModule.isReferralsExists && coreModule.isReferralsEnabled && coreModule.sendReferralCodeOnRegistration()

    override val continueButtonLabel: String
        get() = getString(if (asksForReferralCode) "continue" else "create_account")

    fun onPasswordEntered(password: String) {
        _hideKeyboard.call()
        val registerRequest = authViewModel.registerRequest
        registerRequest.setPassword(password)
        // Opt-in choices are copied from preferences at this point. The request then carries them
        // whether it is sent here or from the referral screen.
        registerRequest.optinStatusEmail = Preferences.getEmailOptInStatus(applicationContext)
        registerRequest.optinStatusPushNotifications = Preferences.getPushNotificationOptInStatus(applicationContext)
        if (asksForReferralCode) {
            authViewModel.goToReferralCodeScreen()
            return
        }
        _showProcessing.postValue(Pair(true, getString("just_a_moment")))
        // The response is not read. Success logs an email sign-up and continues with the shared
        // loyalty and payment handling, with processing left on.
        coreModule.register(registerRequest, { _ ->
            logUserSignedUp(false)
            handleLoyaltyAndPaymentMethodsResponse()
        }, { error: VolleyError ->
            _showProcessing.postValue(Pair(false, continueButtonLabel))
            _showError.postValue(error)
        })
    }
}
