/*
 * Loads the redirect URL from the arguments into a WebView and watches every navigation the page
 * starts. Navigations outside the app scheme load normally. The first one that starts with the app
 * scheme finishes the activity with RESULT_OK and no data.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.callbacks.ApplicationInfoCallback
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager

/**
 * Shows the card issuer's 3-D Secure page for the order's payment. The page sends the browser back
 * into the app (a URL starting with the app scheme) when the check is over; the payment's status
 * then tells the outcome. Closing the screen cancels the check.
 */
class ThreeDSecureFragment : BaseFragment() {

    override fun getScreenName(): Int {
        return R.string.analytics_three_d_secure
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_payment_tokenization_direct, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        activeCoordinator.setToolbarTitle(getString("3d_security_title"))
        val webView = view.findViewById<WebView>(R.id.web_view)
        // The issuer's page needs JavaScript and DOM storage to run.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request with no URL is left to the WebView to load.
                val url = request?.url?.toString() ?: return false
                val scheme = (requireContext().applicationContext as ApplicationInfoCallback).applicationScheme
                // With no scheme configured nothing is intercepted, so the screen stays open until
                // the user closes it.
                if (scheme.isNullOrEmpty() || !url.startsWith(scheme)) {
                    return false
                }
                // Only the prefix is checked; the rest of the URL is not read.
                activeCoordinator.finishActivity(Activity.RESULT_OK, null)
                return true
            }
        }
        // Without the redirect URL argument the WebView stays empty.
        arguments?.getString(OrderActivity.EXTRA_REDIRECT_URL)?.let { webView.loadUrl(it) }
        return view
    }
}
