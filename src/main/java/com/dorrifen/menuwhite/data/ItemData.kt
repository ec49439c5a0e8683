package com.dorrifen.menuwhite.data

import com.dorrifen.menuwhite.adapters.data.ItemMenuAdapterItem

/**
 * Rows of the item screen. itemMenuAdapterItems is mutable; the view model replaces and removes
 * rows in place.
 */
data class ItemData(
    val itemMenuAdapterItems: MutableList<ItemMenuAdapterItem>,
    val isComboOrCouponItem: Boolean = false,
    val isItemUpdate: Boolean = false,
    val notificationVenueData: NotificationVenueData = NotificationVenueData()
)
