/*
 * Groups the delivery venue, selected time, all addresses and selected address, where only the
 * address list is non-null.
 */
package com.dorrifen.menuwhite.data

import com.dorrifen.sdk.models.DeliveryAddress
import com.dorrifen.sdk.models.DeliveryVenue
import com.dorrifen.sdk.models.PickupTime

data class DeliveryInitData(
    val deliveryVenue: DeliveryVenue?,
    val selectedDeliveryTime: PickupTime?,
    val deliveryAddresses: List<DeliveryAddress>,
    val selectedDeliveryAddress: DeliveryAddress?
)
