/*
 * Enumerates the loyalty events, resolved through IType.value. VIEW_FAQ, VIEW_OPT_OUT,
 * VIEW_REWARDS and VIEW_REWARDS_TERMS line up with the LinkLocations CLICK_ON entries, which name
 * the control while these name the event.
 */
package com.dorrifen.menuwhite.models.analytics.type

import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Loyalty and rewards events.
 */
enum class RewardsType(@StringRes override val eventName: Int) : IType {
    SCAN_TO_COLLECT(R.string.analytics_event_name_scan_to_collect),
    VIEW_FAQ(R.string.analytics_event_name_view_faq),
    VIEW_HOW_IT_WORKS(R.string.analytics_event_name_view_how_it_works),
    VIEW_OPT_OUT(R.string.analytics_event_name_view_opt_out),
    VIEW_REWARDS(R.string.analytics_event_name_view_rewards),
    VIEW_REWARDS_TERMS(R.string.analytics_event_name_view_rewards_terms);
}
