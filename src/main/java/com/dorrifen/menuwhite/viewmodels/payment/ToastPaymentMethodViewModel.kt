/*
 * Drives the web page that adds a card through the TOAST processor. getUrl asks the core module
 * for payment tokens, keeps the TOAST token in token, and posts the page address. The screen
 * checks each address the page reaches with validateFailUrl and validateSuccessUrl, and on success
 * calls initiateStoreToastPaymentMethod with that address. Storing uses the token in the address,
 * or the token kept by getUrl when the address has none, so getUrl must have run first for that
 * fallback. Outcomes reach the screen through the LiveData fields.
 */
package com.dorrifen.menuwhite.viewmodels.payment

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.models.Action
import com.dorrifen.sdk.models.PaymentMethod
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType
import com.dorrifen.sdk.models.payment_processors.PaymentToken
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.PaymentProcessorsCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.AddPaymentMethodRequest
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.GetGenerateTokensResponse
import com.dorrifen.sdk.utils.Preferences
import java.util.concurrent.CountDownLatch

/**
 * Stores a card through the Toast hosted page: the page address comes from the TOAST payment
 * token, and the page's success address carries the one-time card token that is then stored.
 */
class ToastPaymentMethodViewModel(
    application: Application,
    private val coreModule: MenuCoreModule
) : AndroidViewModel(application) {

    /**
     * The three path names are compared, ignoring case, with the last path segment of the page
     * address. TOKEN_QUERY_PARAMETER names the query parameter read from the success address.
     */
    companion object {
        const val SUCCESS_PATH = "success"
        const val FAIL_PATH = "fail"
        const val CANCEL_PATH = "cancel"
        const val TOKEN_QUERY_PARAMETER = "token"
    }

    /**
     * Posted only with a non-empty address.
     */
    private val _getUrl = MutableLiveData<String>()
    val getUrl: LiveData<String> = _getUrl

    private val _storePaymentMethodSuccess = SingleLiveEvent<Unit>()
    val storePaymentMethodSuccess: LiveData<Unit> = _storePaymentMethodSuccess

    private val _showPaymentMethodStoringErrorMessage = MutableLiveData<VolleyError>()
    val showPaymentMethodStoringErrorMessage: LiveData<VolleyError> = _showPaymentMethodStoringErrorMessage

    /**
     * Null means the tokens arrived but held no usable TOAST redirect; a VolleyError means the
     * request itself failed.
     */
    private val _showResponseErrorMessage = MutableLiveData<VolleyError?>()
    val showResponseErrorMessage: LiveData<VolleyError?> = _showResponseErrorMessage

    /**
     * The TOAST token from the latest getUrl response, kept as the fallback for storing. It is
     * null before then, or when the response had none.
     */
    private var token: String? = null

    fun getUrl() {
        coreModule.generateToken({ response: GetGenerateTokensResponse ->
            val toastToken = getToastToken(response.tokens)
            // Overwritten on every response, so a response without a TOAST token clears the
            // earlier one.
            token = toastToken?.token
            val url = toastToken?.actions?.firstOrNull { it.type == Action.Type.REDIRECT }?.url
            // A missing TOAST token or redirect leaves the page blank and tells the user why.
            if (url.isNullOrEmpty()) {
                _showResponseErrorMessage.postValue(null)
            } else {
                _getUrl.postValue(url)
            }
        }, { error: VolleyError ->
            _showResponseErrorMessage.postValue(error)
        }, false)
    }

    /**
     * The first TOAST token wins when several are present; a null list gives null.
     */
    private fun getToastToken(tokens: List<PaymentToken>?): PaymentToken? {
        return tokens?.firstOrNull { it.paymentProcessorType == PaymentProcessorType.TOAST }
    }

    /**
     * True when the page landed on its fail or cancel address, for example ".../fail" or
     * ".../cancel?reason=x".
     */
    fun validateFailUrl(url: String?): Boolean {
        // Example: ".../pay/CANCEL" has last segment "CANCEL", which matches ignoring case, so the
        // result is true. A null or empty address gives false.
        val lastSegment = lastPathSegment(url) ?: return false
        return lastSegment.equals(FAIL_PATH, true) || lastSegment.equals(CANCEL_PATH, true)
    }

    /**
     * True when the page landed on its success address and that address carries a card token.
     */
    fun validateSuccessUrl(url: String?): Boolean {
        val lastSegment = lastPathSegment(url) ?: return false
        // url cannot be null here: lastPathSegment returns null for a null or empty address, so
        // the !! never throws. Example: ".../Success?token=ab" is true, while ".../success" with
        // no token is false.
        return lastSegment.equals(SUCCESS_PATH, true) && !extractOneTimeToken(url!!).isNullOrEmpty()
    }

    fun initiateStoreToastPaymentMethod(url: String) {
        // Example: an address ending "?token=ab" stores "ab". An address with no token parameter,
        // or an empty one, stores the saved TOAST token instead.
        val oneTimeToken = extractOneTimeToken(url)
        val builder = AddPaymentMethodRequest.Builder()
            .setPaymentMethodType(PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD)
            .setToken(if (oneTimeToken.isNullOrEmpty()) token else oneTimeToken, PaymentProcessorType.TOAST)
        // A latch of one makes the core module store the method right away.
        coreModule.proceedToFinalizeAddingPaymentMethod(
            Preferences.getUserId(getApplication()),
            CountDownLatch(1),
            builder,
            object : PaymentProcessorsCallback {
                override fun onSuccess() {
                    _storePaymentMethodSuccess.call()
                }

                override fun onError(error: VolleyError) {
                    // Kept apart from showResponseErrorMessage so the screen can tell a failed
                    // store from a failed token request.
                    _showPaymentMethodStoringErrorMessage.postValue(error)
                }
            })
    }

    private fun lastPathSegment(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        // Uri.parse does not validate. An address without a path gives a null segment, which both
        // validators treat as no match.
        return Uri.parse(url).lastPathSegment
    }

    private fun extractOneTimeToken(url: String): String? {
        // Null when the parameter is missing; Uri returns the value decoded.
        return Uri.parse(url).getQueryParameter(TOKEN_QUERY_PARAMETER)
    }
}
