/*
 * Adds a card through a hosted web page inside a WebView. A view model supplies the page URL,
 * which is loaded with authorization headers. The WebViewClient watches for a URL that starts with
 * the app's scheme. On that URL it either cancels or asks the view model to store the method. The
 * view model's LiveData then reports success, a storing error or a response error to observers
 * that hide the progress overlay and navigate. The isProcessing flag is shared by the client
 * callbacks, the result handlers and onBackPressed.
 */
package com.dorrifen.menuwhite.fragments.paymentmethod

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.ApplicationInfoCallback
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.payment.AurusPaymentMethodViewModel
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.utils.Preferences

/**
 * Adds a card through the Aurus hosted payment page. The page sends the browser back into the app
 * (a URL starting with the app scheme) with the one-time token as its last parameter, or without a
 * token when the customer cancelled.
 */
class WebPaymentMethodAurusFragment : BaseFragment() {
    /**
     * webView is set in initViews and used by the URL observer and the client. parent only
     * receives the background colour.
     */
    private lateinit var webView: WebView
    private lateinit var parent: FrameLayout

    /**
     * Set to true when a token URL is caught. Only handleOnSuccess and handleOnError set it back
     * to false. While it is true, page loads do not hide the overlay.
     */
    private var isProcessing = false
    /**
     * Created in setupViewModel, which onViewCreated calls after onCreateView has run initViews.
     */
    private lateinit var aurusPaymentMethodViewModel: AurusPaymentMethodViewModel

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
        activeCoordinator.setToolbarTitle(getString("add_payment_method"))
        webView = view.findViewById(R.id.web_view)
        parent = view.findViewById(R.id.parent)
        parent.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
    }

    /**
     * The view model and its request are set up before initData configures the WebView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        initData()
    }

    private fun setupViewModel() {
        // ViewModelProvider keeps the instance in the fragment's store, so the factory runs only
        // when none exists yet. getUrlAndToken is still called on every onViewCreated.
        aurusPaymentMethodViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AurusPaymentMethodViewModel(requireActivity().application, coreModule) as T
            }
        })[AurusPaymentMethodViewModel::class.java]
        // Observers are attached before the URL is requested so the emitted value reaches them.
        observeChanges()
        aurusPaymentMethodViewModel.getUrlAndToken()
    }

    private fun observeChanges() {
        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again with a new view.
        aurusPaymentMethodViewModel.getUrl.observe(viewLifecycleOwner) { url ->
            webView.loadUrl(url, getHeaderAuthorizationData())
        }
        aurusPaymentMethodViewModel.storePaymentMethodSuccess.observe(viewLifecycleOwner) {
            handleOnSuccess()
        }
        aurusPaymentMethodViewModel.showPaymentMethodStoringErrorMessage.observe(viewLifecycleOwner) { error ->
            handleOnError(error)
        }
        // The response error path hides the overlay but leaves isProcessing unchanged.
        aurusPaymentMethodViewModel.showResponseErrorMessage.observe(viewLifecycleOwner) { error ->
            activeCoordinator.showProgressOverlay(false)
            // A rejected or unauthorized request closes the activity on dismiss.
            val listener = if (aurusPaymentMethodViewModel.shouldOnClickListenerBeEnabled(error)) {
                View.OnClickListener { authCoordinator.finishActivity() }
            } else {
                null
            }
            ErrorHelper.handleError(context, error, listener)
        }
    }

    private fun initData() {
        // The hosted payment page needs JavaScript and DOM storage to run.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request with no URL is left to the WebView.
                val url = request?.url?.toString() ?: return false
                if (!isReturnUrl(url)) {
                    return false
                }
                if (request.url.getQueryParameter("token").isNullOrEmpty()) {
                    authCoordinator.onWebPaymentCanceled()
                } else {
                    // While the method is being stored, back navigation is blocked and the page is
                    // hidden.
                    isProcessing = true
                    webView.visibility = View.INVISIBLE
                    activeCoordinator.showProgressOverlay(true)
                    // The whole return URL goes to the view model, not just the token.
                    aurusPaymentMethodViewModel.initiateStoreAurusPaymentMethod(url)
                }
                return true
            }

            // Every page start shows the overlay again, so each load inside the hosted page is
            // covered until it finishes.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                activeCoordinator.showProgressOverlay(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!isProcessing) {
                    activeCoordinator.showProgressOverlay(false)
                }
            }
        }
    }

    /**
     * The application context must implement ApplicationInfoCallback, or the cast throws. A null
     * or empty scheme matches nothing, so no URL is ever treated as a return.
     */
    private fun isReturnUrl(url: String): Boolean {
        val scheme = (requireContext().applicationContext as ApplicationInfoCallback).applicationScheme
        return !scheme.isNullOrEmpty() && url.startsWith(scheme)
    }

    /**
     * isProcessing is cleared before the overlay is hidden and the coordinator navigates away.
     */
    private fun handleOnSuccess() {
        isProcessing = false
        activeCoordinator.showProgressOverlay(false)
        authCoordinator.onPaymentMethodAdded()
    }

    private fun handleOnError(error: VolleyError?) {
        isProcessing = false
        activeCoordinator.showProgressOverlay(false)
        // On a storing error, dismissing the message pops this fragment off the back stack.
        ErrorHelper.handleError(context, error) { parentFragmentManager.popBackStack() }
    }

    override fun onBackPressed(): Boolean {
        // Returning false while a store request is in flight swallows the back press.
        return !isProcessing
    }

    /**
     * The overlay belongs to the coordinator, so it is hidden when this fragment pauses to avoid
     * covering the next screen.
     */
    override fun onPause() {
        super.onPause()
        activeCoordinator.showProgressOverlay(false)
    }

    /**
     * Builds the bearer token and the configured API key as request headers. WebView.loadUrl sends
     * extra headers only with that one request, so later navigations inside the page do not carry
     * them.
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
