/*
 * Adds a payment method through a web page hosted by the processor. Once the view exists, initData
 * installs the WebView client, and requestPaymentPage asks coreModule for tokens. From the token
 * of this processor it picks the redirect URL and loads it with auth headers. Each navigation
 * passes through the client, which sends app-scheme URLs to handleReturnUrl. That method either
 * cancels or stores the token through coreModule. The isProcessing flag is shared by the return
 * handling, the page-finished overlay logic and onBackPressed.
 */
package com.dorrifen.menuwhite.fragments.paymentmethod

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.ApplicationInfoCallback
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.sdk.models.Action
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType
import com.dorrifen.sdk.modules.modulescallbacks.PaymentProcessorsCallback
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.AddPaymentMethodRequest
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.GetGenerateTokensResponse
import com.dorrifen.sdk.utils.Preferences
import java.util.concurrent.CountDownLatch

/**
 * Adds a card through a processor's hosted payment page. The page address is the redirect action of
 * the processor's token; when the card is entered the page sends the browser back into the app
 * (a URL starting with the app scheme) with the card token in the "token" parameter, or without
 * one when the customer cancelled.
 */
open class HostedWebPaymentMethodFragment(
    private val processorType: PaymentProcessorType,
    private val isCybersource: Boolean = false
) : BaseFragment() {
    /**
     * Assigned in initViews from onCreateView. initData and requestPaymentPage rely on it being
     * set before they run.
     */
    private lateinit var webView: WebView
    private lateinit var parent: FrameLayout

    /**
     * Set to true only after a return URL with a token arrives. It is cleared on either storing
     * outcome.
     */
    private var isProcessing = false

    override fun getScreenName(): Int {
        return R.string.analytics_add_payment_method
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_payment_tokenization_direct, container, false)
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        // The overlay stays up until the first page finishes loading.
        activeCoordinator.showProgressOverlay(true)
        // The title is set when the view is built, not on resume.
        activeCoordinator.setToolbarTitle(getString("add_payment_method"))
        webView = view.findViewById(R.id.web_view)
        parent = view.findViewById(R.id.parent)
        parent.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The client must be installed before the first load; otherwise the return URL would not
        // reach shouldOverrideUrlLoading.
        initData()
        requestPaymentPage()
    }

    private fun requestPaymentPage() {
        coreModule.generateToken({ response ->
            val url = getPaymentPageUrl(response)
            // The URL is null when no token matches processorType, when that token has no REDIRECT
            // action, or when its url is null. Any of these ends the flow through
            // onFailedTokenization.
            if (url.isNullOrEmpty()) {
                // Without a page for this processor the card cannot be added here.
                activeCoordinator.showProgressOverlay(false)
                authCoordinator.onFailedTokenization()
            } else {
                // The extra headers go only with this first request, not with later navigations
                // inside the page.
                webView.loadUrl(url, getHeaderAuthorizationData())
            }
        }, { error ->
            activeCoordinator.showProgressOverlay(false)
            // Only an unauthorized response closes the activity on dismiss
            val listener = if (error?.networkResponse?.statusCode == 401) {
                // Dismissing the message finishes the whole activity, not just this screen.
                View.OnClickListener { authCoordinator.finishActivity() }
            } else {
                null
            }
            // For any other status the message has no listener, so the user stays on an empty web
            // view.
            ErrorHelper.handleError(context, error, listener)
        }, isCybersource)
    }

    private fun getPaymentPageUrl(response: GetGenerateTokensResponse): String? {
        // Only the first matching token and its first redirect action are used. Later matches are
        // ignored.
        return response.tokens
            ?.firstOrNull { it.paymentProcessorType == processorType }
            ?.actions
            ?.firstOrNull { it.type == Action.Type.REDIRECT }
            ?.url
    }

    private fun initData() {
        // The hosted payment page needs JavaScript and DOM storage to run.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The client does three jobs. It catches the app-scheme return, shows the overlay while
        // pages load, and hides it once a page ends unless a store is running.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // With no request or URL, false lets the WebView carry on as normal.
                val url = request?.url?.toString() ?: return false
                if (!isReturnUrl(url)) {
                    return false
                }
                handleReturnUrl(Uri.parse(url))
                // Returning true stops the WebView from trying to load the app-scheme URL itself.
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each new page inside the hosted flow, including internal redirects, brings the
                // overlay back.
                activeCoordinator.showProgressOverlay(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This keeps the overlay shown by handleReturnUrl up while the store request runs,
                // even if a page finishes meanwhile.
                if (!isProcessing) {
                    activeCoordinator.showProgressOverlay(false)
                }
            }
        }
    }

    private fun isReturnUrl(url: String): Boolean {
        // The application class must implement ApplicationInfoCallback, or this cast throws.
        val scheme = (requireContext().applicationContext as ApplicationInfoCallback).applicationScheme
        // This is a plain prefix match, so any URL that begins with the scheme string counts. A
        // null or empty scheme means no URL is ever treated as a return.
        return !scheme.isNullOrEmpty() && url.startsWith(scheme)
    }

    private fun handleReturnUrl(uri: Uri) {
        // The value is decoded from the query. A missing parameter and "token=" both count as a
        // cancel.
        val token = uri.getQueryParameter("token")
        if (token.isNullOrEmpty()) {
            authCoordinator.onWebPaymentCanceled()
            return
        }
        // While the method is being stored, back navigation is blocked and the page is hidden.
        isProcessing = true
        // The page is hidden so the user cannot interact with it while the token is being stored.
        webView.visibility = View.INVISIBLE
        activeCoordinator.showProgressOverlay(true)
        val builder = AddPaymentMethodRequest.Builder().setToken(token, processorType)
        // A single-count latch makes this call the last processor step, so the method is stored
        // at once.
        coreModule.proceedToFinalizeAddingPaymentMethod(
            Preferences.getUserId(requireContext()), CountDownLatch(1), builder,
            object : PaymentProcessorsCallback {
                // Both callbacks end the processing state before they touch the UI.
                override fun onSuccess() {
                    handleOnSuccess()
                }

                override fun onError(error: VolleyError) {
                    handleOnError(error)
                }
            })
    }

    private fun handleOnSuccess() {
        // Clearing the flag first lets back navigation and page-finished events behave normally
        // again.
        isProcessing = false
        activeCoordinator.showProgressOverlay(false)
        authCoordinator.onPaymentMethodAdded()
    }

    private fun handleOnError(error: VolleyError) {
        // The flag is cleared here too, so after a failure the user can leave with the back key.
        isProcessing = false
        activeCoordinator.showProgressOverlay(false)
        // On a storing error, dismissing the message pops this fragment off the back stack.
        ErrorHelper.handleError(context, error) { parentFragmentManager.popBackStack() }
    }

    override fun onBackPressed(): Boolean {
        // Returning false while a store request is in flight swallows the back press.
        return !isProcessing
    }

    override fun onPause() {
        super.onPause()
        // The overlay is hidden whenever the fragment stops being in front, so it never covers
        // another screen. isProcessing is left as it is.
        activeCoordinator.showProgressOverlay(false)
    }

    /**
     * Both values are read on each call: the saved access token as a Bearer value, and the API key
     * from the app config. requireActivity throws if the fragment is detached.
     */
    private fun getHeaderAuthorizationData(): Map<String, String> {
        return mapOf(
            NetworkConstants.HEADER_AUTHORIZATION_KEY to
                "Bearer " + Preferences.getToken(requireActivity()).value,
            NetworkConstants.HEADER_APPLICATION_KEY to
                ConfigUtils.getConfig(requireActivity()).apiKey
        )
    }
}
