/*
 * Names the referral events. ENTER_REFERRAL_CODE reads a different resource from the LinkLocations
 * entry of the same name.
 */
package com.dorrifen.menuwhite.models.analytics.type

import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Referral program events.
 */
enum class ReferralType(@StringRes override val eventName: Int) : IType {
    COPY_REFERRAL_CODE(R.string.analytics_event_copy_referral_code),
    ENTER_REFERRAL_CODE(R.string.analytics_event_enter_referral_code),
    SHARE_REFERRAL(R.string.analytics_event_share_referral);
}
