/*
 * Names the custom attributes of events as string resources. value returns an empty string without
 * a Context, and EventData.Builder would still accept that empty string as a name.
 */
package com.dorrifen.menuwhite.models.analytics.attributes

import android.content.Context
import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Names of the custom attributes sent with analytics events.
 */
enum class Attributes(@StringRes private val resId: Int) {
    CHANNEL(R.string.analytics_event_attribute_channel),
    LINK_LOCATION(R.string.analytics_event_attribute_link_location),
    MODIFIER_IDS(R.string.analytics_event_attribute_modifier_ids),
    MODIFIER_NAMES(R.string.analytics_event_attribute_modifier_names),
    NEW_ORDER_DATE(R.string.analytics_event_attribute_new_order_date),
    OFFERS_FILTER(R.string.analytics_event_attribute_offers_filter),
    /**
     * Each previous and new value of a change has its own name, so both can sit in one event's
     * attribute map without the later replacing the earlier.
     */
    ORDER_TIME_NEW(R.string.analytics_event_attribute_order_time_new),
    ORDER_TIME_PREVIOUS(R.string.analytics_event_attribute_order_time_previous),
    ORDER_TYPE(R.string.analytics_event_attribute_order_type),
    ORDER_TYPE_NEW(R.string.analytics_event_attribute_order_type_new),
    ORDER_TYPE_PREVIOUS(R.string.analytics_event_attribute_order_type_previous),
    POSITION_IN_LIST(R.string.analytics_event_attribute_position_in_list),
    PREVIOUS_ORDER_DATE(R.string.analytics_event_attribute_previous_order_date),
    SOURCE_PAGE(R.string.analytics_event_attribute_source_page),
    SUBCATEGORY(R.string.analytics_event_attribute_subcategory),
    /**
     * TIME and TOTAL read resources from the 3ds group rather than from the event attribute group.
     */
    TIME(R.string.analytics_3ds_flow_time),
    TOTAL(R.string.analytics_order_total_amount_3ds);

    fun value(context: Context?): String = context?.getString(resId).orEmpty()
}
