/*
 * Drives a web view showing the order feedback form. onAttach must run first: it picks the
 * address, and until then tryLoadUrl finds none and closes the screen. tryLoadUrl either posts the
 * address to load or asks the screen to finish. shouldOverrideUrlLoading then watches each
 * navigation and turns the form's rate and close links into observable events instead of page
 * loads.
 */
package com.dorrifen.menuwhite.viewmodels.feedback

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebResourceRequest
import androidx.core.os.BundleCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.OrderType
import com.dorrifen.sdk.pushnotifications.models.Custom

/**
 * Runs the order feedback form, a web page whose address comes with the screen: either as
 * [BUNDLE_FEEDBACK_URL] or inside the push notice's [BUNDLE_CUSTOM]. The page ends the flow by
 * opening a link whose last path segment is [PATH_RATE_APP] (rate the app in the store) or
 * [PATH_CLOSE] (close the form).
 */
class OrderFeedbackFragmentViewModel(
    application: Application,
    private val analyticsCallback: AnalyticsCallback
) : AndroidViewModel(application) {

    /**
     * Only ever posted as true; the value marks the event, not a choice.
     */
    private val _rateStoreLiveData = SingleLiveEvent<Boolean>()
    val rateStoreLiveData: LiveData<Boolean> = _rateStoreLiveData

    private val _loadUrlLiveData = SingleLiveEvent<String>()
    val loadUrlLiveData: LiveData<String> = _loadUrlLiveData

    private val _activityFinishLiveData = SingleLiveEvent<Boolean>()
    val activityFinishLiveData: LiveData<Boolean> = _activityFinishLiveData

    /**
     * Null until onAttach runs.
     */
    private var feedbackUrl: String? = null

    private val applicationContext: Context
        get() = getApplication()

    fun onAttach(arguments: Bundle?) {
        // A direct string wins. The notification payload is consulted only when the string is
        // absent, so a present but empty string is kept and closes the screen later.
        feedbackUrl = arguments?.getString(BUNDLE_FEEDBACK_URL)
            ?: arguments?.let { BundleCompat.getParcelable(it, BUNDLE_CUSTOM, Custom::class.java) }?.feedbackAppUrl
    }

    /**
     * Without an address there is nothing to show, so the screen closes.
     */
    fun tryLoadUrl() {
        val url = feedbackUrl
        // Null and "" both end the screen here.
        if (TextUtils.isEmpty(url)) {
            _activityFinishLiveData.postValue(true)
        } else {
            _loadUrlLiveData.postValue(url)
        }
    }

    /**
     * Returns true for the form's own rate and close links, which the app handles instead of the
     * page; every other address loads in the page.
     */
    fun shouldOverrideUrlLoading(request: WebResourceRequest, screenName: Int): Boolean {
        // Only the last path segment is compared, so the host and query do not matter; for
        // example, any path ending in /rate-app matches. A request with no address or no segments
        // falls to the else branch.
        return when (request.url?.lastPathSegment) {
            PATH_RATE_APP -> {
                // Rating records no analytics event, unlike closing.
                _rateStoreLiveData.postValue(true)
                true
            }
            PATH_CLOSE -> {
                // The close is logged before finishing. screenName is a string resource id
                // resolved for the source page.
                analyticsCallback.logEventData(
                    EventData.Builder(OrderType.ORDER_FEEDBACK_CLOSE)
                        .addCustomAttribute(
                            Attributes.SOURCE_PAGE.value(applicationContext),
                            applicationContext.getString(screenName)
                        )
                        .build()
                )
                _activityFinishLiveData.postValue(true)
                true
            }
            else -> false
        }
    }

    companion object {
        const val BUNDLE_FEEDBACK_URL = "bundle_feedback_url"
        const val BUNDLE_CUSTOM = "custom"
        const val PATH_RATE_APP = "rate-app"
        const val PATH_CLOSE = "close"
    }
}
