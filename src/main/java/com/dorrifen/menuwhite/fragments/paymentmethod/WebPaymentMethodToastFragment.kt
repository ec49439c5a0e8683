/*
 * Hosts a web page in a WebView where the user adds a payment method, then stores the result
 * through ToastPaymentMethodViewModel. Once the view exists, the fragment builds the view model,
 * subscribes to its LiveData streams and asks it for the start URL. The URL observer then loads
 * that page with bearer-token and API-key headers. The WebViewClient checks each finished page: a
 * fail URL reports cancellation, while a success URL hides the page and hands the URL to the view
 * model to store. The store outcome comes back through observers that clear isProcessing, hide the
 * progress overlay and either report the added method or show the error.
 */
package com.dorrifen.menuwhite.fragments.paymentmethod

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.payment.ToastPaymentMethodViewModel
import com.dorrifen.menuwhite.viewmodels.payment.ToastPaymentMethodViewModelFactory
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants
import com.dorrifen.sdk.utils.Preferences

class WebPaymentMethodToastFragment : BaseFragment() {
    private lateinit var webView: WebView
    private lateinit var parent: FrameLayout

    /**
     * True from the moment a success URL starts storing until the store succeeds or fails;
     * onBackPressed reads it.
     */
    private var isProcessing = false
    private lateinit var toastPaymentMethodViewModel: ToastPaymentMethodViewModel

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
        // The overlay stays up until the first page finishes loading or the fragment pauses.
        activeCoordinator.showProgressOverlay(true)
        activeCoordinator.setToolbarTitle(getString("add_payment_method"))
        webView = view.findViewById(R.id.web_view)
        parent = view.findViewById(R.id.parent)
        parent.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        initData()
    }

    private fun setupViewModel() {
        val factory = ToastPaymentMethodViewModelFactory(
            requireActivity().application,
            coreModule
        )
        // Scoped to this fragment, so the view model lives as long as the fragment rather than the
        // activity.
        toastPaymentMethodViewModel = ViewModelProvider(
            this,
            factory,
        )[ToastPaymentMethodViewModel::class.java]
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed; the
        // URL request comes after them so its result reaches the loadUrl observer.
        observeChanges()
        toastPaymentMethodViewModel.getUrl()
    }

    private fun observeChanges() {
        toastPaymentMethodViewModel.getUrl.observe(viewLifecycleOwner) { url ->
            webView.loadUrl(url, getHeaderAuthorizationData())
        }
        toastPaymentMethodViewModel.storePaymentMethodSuccess.observe(viewLifecycleOwner) {
            handleOnSuccess()
        }
        toastPaymentMethodViewModel.showPaymentMethodStoringErrorMessage.observe(viewLifecycleOwner) { error ->
            handleOnError(error)
        }
        toastPaymentMethodViewModel.showResponseErrorMessage.observe(viewLifecycleOwner) { error ->
            // Only an unauthorized response closes the activity on dismiss
            val listener = if (error?.networkResponse?.statusCode == 401) {
                View.OnClickListener { authCoordinator.finishActivity() }
            } else {
                null
            }
            ErrorHelper.handleError(context, error, listener)
        }
    }

    private fun initData() {
        // JavaScript and DOM storage are turned on for the hosted payment page.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                activeCoordinator.showProgressOverlay(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                activeCoordinator.showProgressOverlay(false)
                // The fail and success checks are independent; a URL that matches neither just
                // leaves the page showing.
                if (toastPaymentMethodViewModel.validateFailUrl(url)) {
                    authCoordinator.onWebPaymentCanceled()
                }
                if (toastPaymentMethodViewModel.validateSuccessUrl(url)) {
                    // Hiding the WebView and showing the overlay again keeps the user on a spinner
                    // while the view model stores the method from this URL.
                    isProcessing = true
                    webView.visibility = View.INVISIBLE
                    activeCoordinator.showProgressOverlay(true)
                    toastPaymentMethodViewModel.initiateStoreToastPaymentMethod(url!!)
                }
            }
        }
    }

    private fun handleOnSuccess() {
        isProcessing = false
        activeCoordinator.showProgressOverlay(false)
        authCoordinator.onPaymentMethodAdded()
    }

    private fun handleOnError(error: VolleyError) {
        isProcessing = false
        activeCoordinator.showProgressOverlay(false)
        // The dismiss action pops the back stack, leaving this screen after a failed store.
        ErrorHelper.handleError(context, error) { fragmentManager?.popBackStack() }
    }

    override fun onBackPressed(): Boolean {
        // Returns false while a store is in flight and true otherwise; for example, right after a
        // success URL it stays false until handleOnSuccess or handleOnError runs.
        return !isProcessing
    }

    override fun onPause() {
        super.onPause()
        // Keeps the overlay from lingering over other screens when this one pauses.
        activeCoordinator.showProgressOverlay(false)
    }

    /**
     * These headers go only with the loadUrl call made by the URL observer: Authorization is
     * "Bearer " plus the saved token, sent alongside the configured API key.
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
