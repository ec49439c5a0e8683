/*
 * Holds the one promotion event type, entering a promo code, named by its resource through IType.
 */
package com.dorrifen.menuwhite.models.analytics.type

import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Promotion events.
 */
enum class PromotionsType(@StringRes override val eventName: Int) : IType {
    ENTER_PROMO_CODE(R.string.analytics_event_name_enter_promo_code);
}
