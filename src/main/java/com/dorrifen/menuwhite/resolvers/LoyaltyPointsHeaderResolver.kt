package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.custom.MenuScrollView
import com.dorrifen.menuwhite.views.molecules.pointbar.PointBarFullView
import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.Preferences

/**
 * Points bar pinned above the home list: a greeting and the points balance for a signed-in
 * customer, an invitation to join for a guest. It slides away as the home list scrolls up.
 */
class LoyaltyPointsHeaderResolver(
    private val context: Context,
    private val onClick: OnClickLoyaltyPointsHeader
) : BaseResolver {

    interface OnClickLoyaltyPointsHeader {
        fun onClick()
    }

    private val coreModule: MenuCoreModule = MenuCoreModule.get()
    private val resources: StringResourceManager = StringResourceManager.get()
    private val rootView = PointBarFullView(context)
    private var menuScrollView: MenuScrollView? = null

    init {
        rootView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply { addRule(RelativeLayout.ALIGN_PARENT_TOP) }
        rootView.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        rootView.contentDescription = AccessibilityHandler.get().callback.homeScreenCompactLoyaltyCardCell
        rootView.setCoinImage(BrandResourceManager.get().getAsset(context, "coin"), DrawablesUtil.iconCoin(context))
        rootView.setOnClickListener { onClick.onClick() }
        updateData()
    }

    override fun getView(): View = rootView

    override fun updateView() {
        updateData()
    }

    /**
     * The balance is asked for again; the bar is redrawn when it arrives.
     */
    override fun updateAsync() {
        if (!coreModule.isLoggedIn) return
        coreModule.getCustomerAccountLoyalty(Preferences.getUserId(context), {
            updateData()
        }, { error ->
            Log.w(TAG, "Loyalty balance could not be loaded", error)
        })
    }

    /**
     * The bar moves up with the list and fades out over its own height; scrolling back to the top
     * brings it back. A null scroll view leaves the bar in place.
     */
    fun setMenuScrollView(scrollView: MenuScrollView?) {
        menuScrollView = scrollView
        scrollView?.setScrollChangedListener { _, _, scrollY, _, _ ->
            val height = rootView.height
            if (height > 0) {
                val offset = scrollY.coerceIn(0, height)
                rootView.translationY = -offset.toFloat()
                rootView.alpha = 1f - offset.toFloat() / height
            }
        }
    }

    private fun updateData() {
        if (coreModule.isLoggedIn) {
            val firstName = coreModule.account?.firstname.orEmpty()
            rootView.setTitle(resources.getString("hi", StringResourceParameter("customer_name", firstName)))
            rootView.setNumberOfPointsText(coreModule.pointsBalance.toString())
        } else {
            rootView.setTitle(
                resources.getString("earn_points", StringResourceParameter("points", resources.getString("points_plural")))
                        + " " + resources.getString("join_now")
            )
            rootView.setNumberOfPointsText("")
        }
    }

    private companion object {
        const val TAG = "LoyaltyPointsHeaderResolver"
    }
}
