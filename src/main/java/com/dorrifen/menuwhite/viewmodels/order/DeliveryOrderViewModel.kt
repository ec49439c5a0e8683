package com.dorrifen.menuwhite.viewmodels.order

/**
 * Key names for saved state. Each one must stay unique, or two saved values would overwrite each
 * other.
 */
private const val ORDER_TYPE_KEY = "order_type_key"
private const val DELIVERY_TIME_KEY = "delivery_time_key"
private const val PREVIOUSLY_SELECTED_DELIVERY_TIME_KEY = "previously_selected_delivery_time_key"
private const val DELIVERY_ADDRESS_KEY = "delivery_address_key"
private const val DELIVERY_VENUE_KEY = "delivery_venue_key"
private const val VENUE_KEY = "venue_key"
