/*
 * Shows an order feedback page in a WebView and closes the host activity when the view model or
 * the app-rating flow says so. The view model gets the fragment arguments in onAttach and is asked
 * to load in initView. It reports back through three LiveData streams, which are observed from
 * onViewCreated, and it is offered each link click inside the page first.
 */
package com.dorrifen.menuwhite.fragments.feedback

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.OrderType
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.feedback.OrderFeedbackFragmentViewModel
import com.dorrifen.menuwhite.viewmodels.feedback.OrderFeedbackFragmentViewModelFactory
import com.dorrifen.sdk.utils.AppStoreResolver

class OrderFeedbackFragment: BaseFragment() {
    private var webViewFeedback: WebView?=null

    /**
     * The fragment is the ViewModelProvider owner, so the instance is scoped to this fragment. It
     * is first touched in onAttach, where requireActivity() can already return the host.
     */
    private val viewModel by lazy {
        requireActivity().let {
            val factory = OrderFeedbackFragmentViewModelFactory(it.application, analyticsCallback)
            ViewModelProvider(this, factory).get(OrderFeedbackFragmentViewModel::class.java)
        }
    }

    override fun getScreenName(): Int {
        return R.string.analytics_order_feedback_screen
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel.onAttach(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        popupCordinator.setActionbarStyle(1)
        popupCordinator.setToolbarDividerVisibility(View.GONE)
        popupCordinator.setActionbarColor(ResourceManager.getBackgroundDefault(context))
        val view = inflater.inflate(R.layout.fragment_order_feedback, container, false)
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    private fun observeData() {
        viewModel.rateStoreLiveData.observe(viewLifecycleOwner, Observer {
            if (it) {
                buildOrderFeedbackRateAppEvent()
            }
        })
        // Observers are added only here, after initView has already called tryLoadUrl. LiveData
        // hands its latest value to an observer once it becomes active, so a URL set earlier still
        // reaches the WebView.
        viewModel.loadUrlLiveData.observe(viewLifecycleOwner, Observer {
            webViewFeedback?.loadUrl(it)
        })
        viewModel.activityFinishLiveData.observe(viewLifecycleOwner, Observer {
            if (it) { activity?.finish() }
        })
    }

    private fun buildOrderFeedbackRateAppEvent() {
        // The callback flag decides only whether the rate-app event is logged. That event uses the
        // screen name as its source page, or an empty string when there is no application context.
        // The activity is finished in either case.
        AppStoreResolver.rateApp(activity) {
            if (it) {
                EventData.Builder(OrderType.ORDER_FEEDBACK_RATE_APP).apply {
                    addCustomAttribute(Attributes.SOURCE_PAGE.value(applicationContext),
                            applicationContext?.getString(getScreenName()) ?: "")
                }.also { analyticsCallback.logEventData(it.build()) }
            }
            activity?.finish()
        }
    }

    private fun initView(view:View):View {
        webViewFeedback = view.findViewById(R.id.webViewOrderFragment)
        viewModel.tryLoadUrl()
        // Enabled before any page loads, because the only loadUrl call here is in the observer
        // added later in onViewCreated.
        webViewFeedback?.settings?.javaScriptEnabled = true

        webViewFeedback?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning true stops the WebView from loading the request. When the view model
                // declines, the base WebViewClient answer applies, which lets the page load as
                // usual.
                return viewModel.shouldOverrideUrlLoading(request, getScreenName())
                        || super.shouldOverrideUrlLoading(view, request)

            }
        }
        return view
    }
}
