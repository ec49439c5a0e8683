/*
 * Gives the channel attribute its values. value returns an empty string without a Context, and
 * EventData.Builder still adds that empty value because it skips only null.
 */
package com.dorrifen.menuwhite.models.analytics

import android.content.Context
import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Values of the channel attribute: how a referral code reached the customer.
 */
enum class Channel(@StringRes private val resId: Int) {
    NONE(R.string.analytics_event_attribute_channel_none);

    fun value(context: Context?): String = context?.getString(resId).orEmpty()
}
