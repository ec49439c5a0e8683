/*
 * Builds the home-screen loyalty card that shows the user's points balance, progress toward a
 * conversion threshold and a "know more" button. The view is created once at construction. Every
 * updateView call then refills it from the core module's current values, text resources and the
 * heading config. Button taps are passed to the listener supplied by the caller.
 */
package com.dorrifen.menuwhite.resolvers

import android.view.View
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.CurrencyBalanceHomeView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class CurrencyBalanceResolver(
    fragment: BaseFragment,
    private val onClickCurrencyBalanceClickListener: OnClickCurrencyBalanceClickListener,
    private val config: HomeConfig
) : BaseResolver {

    /**
     * Lets the caller decide what happens when the card's button is pressed. The resolver does
     * nothing itself beyond forwarding the tap.
     */
    interface OnClickCurrencyBalanceClickListener {
        fun onClickKnowMore()
    }

    private val context = fragment.requireContext()
    private val resources = StringResourceManager.get()
    private val commModule = MenuCoreModule.get()
    private lateinit var rootView: CurrencyBalanceHomeView

    /**
     * Kotlin runs initializers in textual order, so this block must stay below context, which the
     * view constructor needs.
     */
    init {
        initViewsAndFetchData()
    }

    private fun initViewsAndFetchData() {
        rootView = CurrencyBalanceHomeView(context)
    }

    override fun getView(): View = rootView

    override fun updateView() {
        updateData()
    }

    private fun shouldShowReferralShare(): Boolean {
        return MenuCoreModule.get().isLoggedIn
    }

    /**
     * Every field is refilled on each call, even while the card is hidden, so values are current
     * whenever visibility flips.
     */
    private fun updateData() {
        // The card is shown only to logged-in users.
        rootView.visibility = if (shouldShowReferralShare()) View.VISIBLE else View.GONE
        rootView.setTitle(config.heading.title.string)
        rootView.setBalance(commModule.pointsBalance.toString())
        // The description template gets three named values: the formatted reward currency (amount,
        // brand currency and country settings), the points threshold and the plural word for
        // points.
        val headerText = resources.getString(
            "loyalty_currency_desc",
            StringResourceParameter(
                "reward_currency",
                CurrencyUtils.getFormattedLocalizedCurrency(
                    commModule.currencyWillEarned,
                    commModule.brand.currency,
                    commModule.country.currencySettings
                )
            ),
            StringResourceParameter(
                "total_points",
                commModule.pointsConversionThreshold.toString()
            ),
            StringResourceParameter("points", resources.getString("points_plural"))
        )
        rootView.setDescription(headerText)
        rootView.setBtnKnowMoreText(resources.getString("know_more"))

        // The raw balance and threshold are passed through, for example 40 and 100, and the view
        // draws progress from them.
        rootView.setProgress(
            commModule.pointsBalance,
            commModule.pointsConversionThreshold
        )
        // The listener is set again on each update, which replaces the previous one.
        rootView.setClickListener { onClickCurrencyBalanceClickListener.onClickKnowMore() }
    }
}
