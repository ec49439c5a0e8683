/*
 * Holds the navigation events and the shared registration request used across the sign-in and
 * sign-up flow. Each goTo method fires one event for an observing screen to react to. The ones
 * carrying a String use postValue, so they can be called from any thread; the others use call().
 * Other view models that hold this one, such as the registration data view model, fill
 * registerRequest step by step through the getters and setters at the bottom.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.models.FBResponse
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest

class AuthViewModel : ViewModel() {

    private val _onGoToRegistrationData = SingleLiveEvent<Void>()
    val onGoToRegistrationData: LiveData<Void> = _onGoToRegistrationData

    private val _onGoToMagicLink = SingleLiveEvent<Void>()
    val onGoToMagicLink: LiveData<Void> = _onGoToMagicLink

    private val _onGoToPasswordlessCode = SingleLiveEvent<Void>()
    val onGoToPasswordlessCode: LiveData<Void> = _onGoToPasswordlessCode

    private val _onGoToPasswordScreen = SingleLiveEvent<Void>()
    val onGoToPasswordScreen: LiveData<Void> = _onGoToPasswordScreen

    private val _onGoToLogin = SingleLiveEvent<String>()
    val onGoToLogin: LiveData<String> = _onGoToLogin

    private val _onGoToReferralCode = SingleLiveEvent<String>()
    val onGoToReferralCode: LiveData<String> = _onGoToReferralCode

    private val _onGoToReferralCodeSocialSignUp = SingleLiveEvent<String>()
    val onGoToReferralCodeSocialSignUp: LiveData<String> = _onGoToReferralCodeSocialSignUp

    private val _onGoToReferralCodeSuccess = SingleLiveEvent<String>()
    val onGoToReferralCodeSuccess: LiveData<String> = _onGoToReferralCodeSuccess

    var fbResponse: FBResponse? = null

    /**
     * Starts from a builder with nothing set, and the code here changes this same object in place
     * through its setters rather than replacing it.
     */
    var registerRequest: RegisterRequest = RegisterRequest.Builder().build()

    fun goToRegistrationDataCollecting() {
        _onGoToRegistrationData.call()
    }

    fun goToMagicLink() {
        _onGoToMagicLink.call()
    }

    fun goToPasswordlessCode() {
        _onGoToPasswordlessCode.call()
    }

    fun goToPasswordScreen() {
        _onGoToPasswordScreen.call()
    }

    fun goToLogin(email: String) {
        _onGoToLogin.postValue(email)
    }

    fun goToReferralCodeScreen() {
        _onGoToReferralCode.call()
    }

    fun goToSuccessReferralCodeScreen() {
        _onGoToReferralCodeSuccess.call()
    }

    /**
     * Overload for social sign-up: the social id goes out on its own event, separate from the
     * plain referral screen event, and it may be null.
     */
    fun goToReferralCodeScreen(socialId: String?) {
        _onGoToReferralCodeSocialSignUp.postValue(socialId)
    }

    fun getEmail(): String? = registerRequest.getEmail()

    /**
     * Writes the same address as both the plain email and the passwordless email, so
     * getPasswordlessEmail returns it too unless setPasswordlessEmail later changes it.
     */
    fun setEmail(email: String?) {
        registerRequest.setEmail(email)
        registerRequest.setPasswordlessEmail(email)
    }

    fun getPhoneNumber(): String? = registerRequest.getPhoneNumber()

    fun setPhoneNumber(phoneNumber: String?) {
        registerRequest.setPhoneNumber(phoneNumber)
    }

    fun getPasswordlessEmail(): String? = registerRequest.getPasswordlessEmail()

    fun setPasswordlessEmail(email: String?) {
        registerRequest.setPasswordlessEmail(email)
    }

    fun getPasswordlessCode(): String? = registerRequest.getPasswordlessCode()

    fun setPasswordlessCode(code: String?) {
        registerRequest.setPasswordlessCode(code)
    }
}
