/*
 * Pairs a tab kind with optional icon addresses for the brand's active and passive states, and
 * both addresses default to null. NavigationType supplies the analytics side. Through IType each
 * kind names the event logged when the tab is selected, and getLinkLocation resolves the attribute
 * value that names the tab as the event's location.
 */
package com.dorrifen.menuwhite.modelenums

import android.content.Context
import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.models.analytics.type.IType

/**
 * A tab of the home host: which tab it is and the brand's icon addresses for its active and
 * passive states (empty when the brand has none, and the built-in icon is used).
 */
data class TabType(
    val navigationType: NavigationType,
    val urlActive: String? = null,
    val urlPassive: String? = null
) {
    /**
     * The tab kinds. Selecting a tab is logged with the tab's event, and the tab is the link
     * location of that event.
     */
    enum class NavigationType(
        @StringRes override val eventName: Int,
        @StringRes private val linkLocationRes: Int
    ) : IType {
        /**
         * Reported strings come from the resources, not the constant names. OFFERS reports the
         * coupons-tab location, and DELIVERY reports the custom event name and the custom-tab
         * location.
         */
        HOME(R.string.analytics_event_name_home, R.string.analytics_event_attribute_home_tab),
        ORDER(R.string.analytics_event_name_order, R.string.analytics_event_attribute_order_tab),
        OFFERS(R.string.analytics_event_name_offers, R.string.analytics_event_attribute_coupons_tab),
        REWARDS(R.string.analytics_event_name_rewards, R.string.analytics_event_attribute_rewards_tab),
        DELIVERY(R.string.analytics_event_name_custom, R.string.analytics_event_attribute_custom_tab),
        PROFILE(R.string.analytics_event_name_profile, R.string.analytics_event_attribute_profile_tab);

        fun getLinkLocation(context: Context?): String = context?.getString(linkLocationRes).orEmpty()
    }
}
