/*
 * Builds the home-screen receipts section, a list view that getView hands out, and keeps it in
 * step with receipt data from a loader. Construction sets up the view's heading, coordinator,
 * accessibility text and an analytics-logging link handler. It then adds a spacing decoration,
 * shows a one-item placeholder adapter and starts observing receipts. Each emission either swaps
 * in a receipt adapter or hides the whole view when there are no receipts. updateView re-runs the
 * observe and top-padding step, so the fragment's view lifecycle must exist whenever the resolver
 * is built or updated.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.util.CollectionUtils
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.adapters.home.HomeItemAdapter
import com.dorrifen.menuwhite.adapters.home.HomeReceiptAdapter
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.loaders.ReceiptListLoader
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.OrderType
import com.dorrifen.menuwhite.models.home.MenuCustomItem
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.menuwhite.views.components.VenueListView

class ReceiptResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {
    /**
     * Captured once with requireContext, so the resolver must be created while the fragment is
     * attached.
     */
    private var context: Context = fragment.requireContext()
    private var rootView: ListView? = null
    private val receiptPage = 1
    /**
     * Fallback item count for the decoration when the RecyclerView has no adapter; at 0 the
     * last-item check compares against -1.
     */
    private var minReceiptsCount = 0

    init {
        initViewsAndFetchData()
    }

    private fun updateData() {
        val lifecycleOwner = fragment.viewLifecycleOwner
        // The page number is fixed at 1, so only the first page of home receipts is requested.
        val receipts = ReceiptListLoader.get().getHomeReceipts(receiptPage)
        // The observer is bound to the fragment's view lifecycle; if the loader returns null
        // nothing is observed and the placeholder stays.
        receipts?.observe(lifecycleOwner) { data ->
            if (CollectionUtils.isEmpty(data)) {
                setListVisible(false)
                return@observe
            }
            setListVisible(true)
            // A fresh adapter per emission replaces the placeholder or the previous receipt
            // adapter.
            val adapter = HomeReceiptAdapter(config, data, coordinator)
            rootView?.setAdapter(adapter)
        }

        // Runs right away, not when data arrives, using the heading state at the time of the call.
        val margins = if (rootView!!.isHeadingVisible) {
            context?.resources?.getDimensionPixelSize(R.dimen.margin_16)
        } else {
            0
        }
        // Only the top padding changes; start, end and bottom keep their current values.
        rootView?.let {
            if (margins != null)
                it.setPaddingRelative(it.paddingStart, margins, it.paddingEnd, it.paddingBottom)
        }
    }

    private fun initiateEmptyState() {
        val menuCustomItems: MutableList<MenuCustomItem> = mutableListOf()
        // A single default item gives the list one placeholder row until receipts arrive.
        menuCustomItems.add(MenuCustomItem())
        val adapter = HomeItemAdapter(
            context,
            menuCustomItems,
            config.list,
            config.type,
            coordinator
        )
        rootView?.setAdapter(adapter)
    }

    override fun getView(): View? {
        return rootView
    }

    override fun updateView() {
        updateData()
    }

    private fun getListView(context: Context): ListView {
        return VenueListView(context)
    }

    private fun setListVisible(isVisible: Boolean) {
        rootView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun initViewsAndFetchData() {
        rootView = getListView(context)
        rootView?.setMenuHeading(config.heading)
        rootView?.setCoordinator(coordinator)
        rootView?.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenNearestTitle)
        rootView?.setLinkContentDescription(AccessibilityHandler.get().callback.homeScreenNearestViewAllLink)
        rootView?.setOnLinkClickListener {
            // The application object must implement AnalyticsCallback, or this cast throws
            // ClassCastException when the link is clicked.
            val analyticsCallback = context.applicationContext as AnalyticsCallback
            // The event records the home tab as source page and the store finder button as link
            // location.
            analyticsCallback.logEventData(
                EventData.Builder(OrderType.VIEW_STORE_FINDER)
                    .addCustomAttribute(
                        context.getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                        context.getString(R.string.analytics_home_tab)
                    )
                    .addCustomAttribute(
                        Attributes.LINK_LOCATION.value(context),
                        LinkLocations.HOME_STORE_FINDER_BUTTON.value(context)
                    )
                    .build()
            )
        }

        // Outer items get a wider edge margin, mirrored for right-to-left layouts
        val divider: DividerItemDecoration = object : DividerItemDecoration(
            context,
            DividerItemDecoration.HORIZONTAL
        ) {
            // Re-read on every call, so a layout-direction change takes effect on the next layout
            // pass.
            private val isRTL: Boolean
                get() {
                    val config = context.resources.configuration
                    return config.layoutDirection == View.LAYOUT_DIRECTION_RTL
                }

            // In left-to-right layouts the first item gets margin_24 on its left; in right-to-left
            // layouts the last item sits at the left edge and gets it. For example, with 3 items
            // in LTR, position 0 gets margin_24 and positions 1 and 2 get margin_6.
            private fun getRectLeftOffset(adapterCount: Int, childAdapterPosition: Int): Int {
                return if (isRTL) {
                    context.resources.getDimensionPixelSize(
                        if (childAdapterPosition == adapterCount - 1) R.dimen.margin_24 else R.dimen.margin_6
                    )
                } else {
                    context.resources.getDimensionPixelSize(
                        if (childAdapterPosition == 0) R.dimen.margin_24 else R.dimen.margin_6
                    )
                }
            }

            // Mirror of the left offset: in LTR, with 3 items, only position 2 gets margin_24 on
            // its right; in RTL it is position 0.
            private fun getRectRightOffset(adapterCount: Int, childAdapterPosition: Int): Int {
                return if (isRTL) {
                    context.resources.getDimensionPixelSize(
                        if (childAdapterPosition == 0) R.dimen.margin_24 else R.dimen.margin_6
                    )
                } else {
                    context.resources.getDimensionPixelSize(
                        if (childAdapterPosition == adapterCount - 1) R.dimen.margin_24 else R.dimen.margin_6
                    )
                }
            }

            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // A view being removed can report NO_POSITION (-1); it then gets the narrow
                // margin_6 on both sides unless adapterCount is 0.
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                val adapterCount = parent.adapter?.itemCount ?: minReceiptsCount
                val isHeadingVisible = rootView!!.isHeadingVisible

                // The top space is twice elevation_level when the heading shows, else margin_24;
                // the bottom is always twice elevation_level.
                val topOffset = if (isHeadingVisible) {
                    context.resources.getDimensionPixelSize(R.dimen.elevation_level) * 2
                } else {
                    context.resources.getDimensionPixelSize(R.dimen.margin_24)
                }

                outRect.top = topOffset
                outRect.left = getRectLeftOffset(adapterCount, childAdapterPosition)
                outRect.right = getRectRightOffset(adapterCount, childAdapterPosition)
                outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.elevation_level) * 2
            }
        }

        // A transparent drawable makes the decoration add spacing only, with no visible divider
        // line.
        divider.setDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView?.updateDividerItemDecoration(divider)
        // The placeholder adapter is set before observing, so the list has content while receipts
        // load.
        initiateEmptyState()
        updateData()
    }
}
