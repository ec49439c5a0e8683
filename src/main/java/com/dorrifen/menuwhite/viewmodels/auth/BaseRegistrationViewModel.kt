/*
 * Provides the shared final steps for login and registration view models once an account exists. A
 * subclass calls handleLoyaltyAndPaymentMethodsResponse, which loads loyalty data only when
 * rewards are on. It then reads the account, passes it to the analytics, opt-in and crash-log
 * callbacks, ends the processing state and fires a completion event. Subclasses post to
 * _showProcessing themselves while their requests run, and they supply continueButtonLabel, which
 * goes back on the button when processing ends.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.models.CustomerAccount
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountLoyaltyResponse
import com.dorrifen.sdk.utils.Preferences

abstract class BaseRegistrationViewModel(
    application: Application,
    protected val coreModule: MenuCoreModule,
    protected val analyticsCallback: AnalyticsCallback,
    private val optInCallback: OptInCallback,
    private val crashlyticsLogCallback: CrashlyticsLogCallback
) : AndroidViewModel(application) {

    protected val applicationContext: Context
        get() = getApplication<Application>()

    /**
     * The first value is whether processing is shown and the second is the button text. It is
     * protected so subclasses can start processing before a request and reset it on failure.
     */
    protected val _showProcessing = SingleLiveEvent<Pair<Boolean, String>>()
    val showProcessing: LiveData<Pair<Boolean, String>> = _showProcessing

    private val _onLoginOrRegistrationComplete = SingleLiveEvent<Void>()
    val onLoginOrRegistrationComplete: LiveData<Void> = _onLoginOrRegistrationComplete

    private val _onSocialRegistrationComplete = SingleLiveEvent<Void>()
    val onSocialRegistrationComplete: LiveData<Void> = _onSocialRegistrationComplete


    abstract val continueButtonLabel: String

    /**
     * When rewards are off the loyalty request is skipped entirely; otherwise completion waits
     * until that request returns, whatever its outcome.
     */
    protected fun handleLoyaltyAndPaymentMethodsResponse() {
        if (!coreModule.hasRewards()) {
            handlePaymentMethodsAfterPasswordlessLogin()
        } else {
            callCustomerAccountLoyalty()
        }
    }

    private fun callCustomerAccountLoyalty() {
        // Continue the same way whether the loyalty call succeeds or fails
        coreModule.getCustomerAccountLoyalty(
            Preferences.getUserId(applicationContext),
            { _: GetCustomerAccountLoyaltyResponse ->
                handlePaymentMethodsAfterPasswordlessLogin()
            },
            { _: VolleyError ->
                handlePaymentMethodsAfterPasswordlessLogin()
            }
        )
    }

    /**
     * Always completes as a non-social login, so only onLoginOrRegistrationComplete fires from
     * this path.
     */
    protected fun handlePaymentMethodsAfterPasswordlessLogin() {
        val account = coreModule.getAccount()
        handleOnLoginOrRegistrationComplete(false, account)
        _showProcessing.postValue(Pair(false, continueButtonLabel))
    }

    /**
     * The callbacks receive this customer before either completion event fires, so observers of
     * those events react only after analytics, opt-in and crash-log data are updated. isSocial
     * chooses which of the two events fires.
     */
    private fun handleOnLoginOrRegistrationComplete(isSocial: Boolean, customer: CustomerAccount) {
        updateDataInCallbacks(customer)
        _showProcessing.postValue(Pair(false, continueButtonLabel))
        if (isSocial) {
            _onSocialRegistrationComplete.call()
        } else {
            _onLoginOrRegistrationComplete.call()
        }
    }

    protected fun updateDataInCallbacks(customer: CustomerAccount) {
        //Log user in to analytics
        analyticsCallback.login(customer)
        //Set opt-in parameters
        optInCallback.onEmailOptIn(customer.optinStatusEmail)
        optInCallback.onPushNotificationOptIn(customer.optinStatusPushNotifications)
        // Attach user id to crash logs
        crashlyticsLogCallback.logCrashlyticsAdditionalData("userId", customer.id)
    }
}
