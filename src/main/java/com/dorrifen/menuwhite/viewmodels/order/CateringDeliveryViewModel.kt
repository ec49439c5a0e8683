/*
 * Builds the address of a catering delivery web page from the stored configuration, token and
 * customer data, and publishes it through getUrl. A countdown sized from the shorter stored token
 * lifetime then raises closeWebView once. initData is expected before the page loads. startTimer
 * must run before cancelTimer, because cTimer is assigned only in startTimer.
 */
package com.dorrifen.menuwhite.viewmodels.order

import android.app.Application
import android.os.CountDownTimer
import android.util.Base64

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.sdk.models.Token
import com.dorrifen.sdk.modules.Utils
import com.dorrifen.sdk.utils.Preferences

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import kotlin.math.min

class CateringDeliveryViewModel(application: Application) : AndroidViewModel(application) {
    private val _getUrl = MutableLiveData<String>()
    val getUrl: LiveData<String> = _getUrl

    private lateinit var cTimer: CountDownTimer
    private val _closeWebView = SingleLiveEvent<Unit>()
    val closeWebView: LiveData<Unit> = _closeWebView


    fun initData() {
        val url = ConfigUtils.getConfig(getApplication()).cateringDeliveryUrl
        val token = Preferences.getToken(getApplication())
        // The token object is turned into JSON, then into Base64, and then percent-encoded, so it
        // fits in a single query value.
        val tokenQueryParam = encode(prepareToken(token))
        val customerAccount = Preferences.getCustomerAccountString(getApplication())
        val customerQueryParam = encode(customerAccount)
        val deviceUUID = Preferences.getUUID(getApplication())
        val appKey = ConfigUtils.getConfig(getApplication()).apiKey
        val xDeviceInfo = Utils.buildXDeviceInfo(getApplication())

        // Only token and customer go through encode; deviceUUID, appKey and xDeviceInfo are placed
        // in the query as they are.
        val resultUrl = "$url?" +
                "token=${tokenQueryParam}&" +
                "customer=${customerQueryParam}&" +
                "deviceUUID=${deviceUUID}&" +
                "appKey=${appKey}&" +
                "xDeviceInfo=${xDeviceInfo}"

        _getUrl.postValue(resultUrl)
    }

    fun startTimer() {
        // Two minutes are taken off the TTL, which is read here as minutes: a TTL of 30 gives a
        // 28-minute countdown. A TTL of 2 or less gives a span of zero or less, and CountDownTimer
        // then finishes as soon as it starts.
        val refreshTTl = (getRefreshTTl() - 2).toLong()
        val timeInFuture = TimeUnit.MINUTES.toMillis(refreshTTl)
        val oneMinuteInterval = TimeUnit.MINUTES.toMillis(1)

        // onTick does nothing, so the only effect is the single closeWebView event posted from
        // onFinish.
        cTimer = object : CountDownTimer(timeInFuture, oneMinuteInterval) {

            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                _closeWebView.call()
            }
        }
        cTimer.start()
    }

    private fun getRefreshTTl(): Int {
        val token = Preferences.getToken(getApplication())
        val dlcToken = Preferences.getDlcToken(getApplication())
        // When a second token is stored and has a value, the smaller TTL wins; 20 and 30 give 20.
        return if (dlcToken != null && dlcToken.value != null) {
            return min(dlcToken.ttl, token.ttl)
        } else {
            token.ttl
        }
    }

    /**
     * Because cTimer is lateinit, calling this before startTimer throws
     * UninitializedPropertyAccessException.
     */
    fun cancelTimer() {
        cTimer.cancel()
    }

    /**
     * Gives null for a null url; otherwise true when the url contains "status" anywhere in it.
     */
    fun shouldOverrideUrlLoading(url: String?) = url?.contains(statusEndpoint)


    private fun prepareToken(token: Token): String {
        return Gson().toJson(token)
    }

    private fun encode(query: String): String {
        val byteArray = query.toByteArray(StandardCharsets.UTF_8)
        // Base64.NO_WRAP keeps the value on one line, and the result is percent-encoded so "+", "/"
        // and "=" survive in the query value.
        return URLEncoder.encode(Base64.encodeToString(byteArray, Base64.NO_WRAP), "UTF-8")
    }

    companion object {
        private const val statusEndpoint = "status"
    }
}
