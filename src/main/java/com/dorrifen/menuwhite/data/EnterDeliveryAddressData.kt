package com.dorrifen.menuwhite.data

import com.dorrifen.menuwhite.fragments.BaseFragment.DeliveryFlow
import com.dorrifen.sdk.models.Discount

/**
 * Opens the address screen; deliveryAddressId is set when an existing address is edited.
 */
data class EnterDeliveryAddressData(
    val deliveryFlow: DeliveryFlow?,
    val discount: Discount?,
    val deliveryAddressId: String? = null
)
