/*
 * Names the offers list events through IType. Each event has a LinkLocations entry that reads an
 * offers resource with the same stem.
 */
package com.dorrifen.menuwhite.models.analytics.type

import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Events of the offers list: sorting and filtering.
 */
enum class OffersType(@StringRes override val eventName: Int) : IType {
    OFFERS_REMOVE_FILTER(R.string.analytics_event_offers_remove_filter),
    VIEW_OFFERS_SORT(R.string.analytics_event_offers_view_sort),
    VIEW_OFFERS_SORT_AND_FILTERS(R.string.analytics_event_offers_view_sort_and_filters);
}
