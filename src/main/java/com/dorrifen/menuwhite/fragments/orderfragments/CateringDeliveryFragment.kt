/*
 * Shows a web page in a WebView once the view model supplies its URL, with a progress bar visible
 * until then. onViewCreated creates the view model, registers the observers, and only then calls
 * initData, which styles the toolbar and starts the view model. A URL emission starts the view
 * model's timer and loads the page, and a closeWebView emission leaves the screen. The host
 * reaches the WebView history and the timer through the public methods at the end.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.order.CateringDeliveryViewModel
import com.dorrifen.menuwhite.viewmodels.order.CateringDeliveryViewModelFactory

class CateringDeliveryFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, so calling cancelTimer before then throws
     * UninitializedPropertyAccessException. canGoBack and goBack throw the same way before
     * onCreateView sets the WebView.
     */
    lateinit var viewModel: CateringDeliveryViewModel

    private lateinit var webViewCateringDelivery: WebView
    private lateinit var progressBarCateringDelivery: ProgressBar

    var isOnStatusWebView = false

    override fun getScreenName(): Int {
        return R.string.analytics_catering_delivery
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootview: View = inflater.inflate(R.layout.fragment_catering_delivery, container, false)
        return initViews(rootview)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myFactory = CateringDeliveryViewModelFactory(requireActivity().application)
        viewModel = ViewModelProvider(this, myFactory).get(CateringDeliveryViewModel::class.java)
        observeChanges()
        // Runs after observeChanges, so whatever viewModel.initData emits already has observers
        // attached.
        initData()
    }

    private fun initViews(rootview: View): View {

        webViewCateringDelivery = rootview.findViewById(R.id.webViewCateringDelivery)
        progressBarCateringDelivery = rootview.findViewById(R.id.progressBarCateringDelivery)

        webViewCateringDelivery.visibility = View.GONE
        progressBarCateringDelivery.visibility = View.VISIBLE

        return rootview
    }

    private fun initData() {
        // The toolbar is styled only when a coordinator exists, but the view model is started
        // either way.
        activeCoordinator?.let {
            activeCoordinator.apply {


                setToolbarTitle(stringResources.getString("web_view_catering"))

                setActionbarStyle(1)
                setToolbarDividerVisibility(View.VISIBLE)
                setActionbarColor(ResourceManager.getBackgroundDefault(requireContext()))
            }
        }
        viewModel.initData()
    }

    private fun observeChanges() {
        viewModel.getUrl.observe(viewLifecycleOwner) { url ->

            viewModel.startTimer()
            webViewCateringDelivery.visibility = View.VISIBLE
            webViewCateringDelivery.settings.javaScriptEnabled = true
            webViewCateringDelivery.settings.domStorageEnabled = true
            progressBarCateringDelivery.visibility = View.GONE

            // A bare WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to another app.
            val client: WebViewClient = object : WebViewClient() {}
            webViewCateringDelivery.webViewClient = client
            webViewCateringDelivery.loadUrl(url)
        }

        viewModel.closeWebView.observe(viewLifecycleOwner) {
            // Notifies the coordinator, then runs the activity's normal back handling to leave
            // this screen.
            activeCoordinator.onBackPress()
            requireActivity().onBackPressed()
        }
    }

    /**
     * For the host's back handling: step back within the WebView's own history while it has one.
     */
    fun canGoBack(): Boolean = webViewCateringDelivery.canGoBack()
    fun goBack() {
        webViewCateringDelivery.goBack()
    }

    fun isOnStatusWebViewPage(): Boolean = isOnStatusWebView

    fun cancelTimer() {
        viewModel.cancelTimer()
    }

}
