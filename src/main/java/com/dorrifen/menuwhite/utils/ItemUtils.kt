/*
 * Decides whether a menu item may be added to the cart. It combines the item's own order-type
 * flags with the venue's state and the caller's timing flags into an ItemValid result.
 */
package com.dorrifen.menuwhite.utils

import com.dorrifen.sdk.models.ItemValid
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.Venue
import com.dorrifen.sdk.models.items.ItemInterface

object ItemUtils {

    /**
     * Whether the item can go into the cart for the configured order. Without a venue or an order
     * type nothing is configured yet and the item is allowed. Otherwise the item must allow the
     * order type, and an order for now needs a venue that is open and not closing soon (and an
     * open foodspot for foodspot orders); orders in advance or for later delivery only need a
     * venue that takes them.
     */
    fun validForAddToCart(
        item: ItemInterface,
        venue: Venue?,
        orderType: OrderType?,
        isVenueClosingSoon: Boolean?,
        isDeliverLater: Boolean,
        isFoodspotOpen: Boolean?,
        isOrderingInAdvance: Boolean
    ): ItemValid {
        if (venue == null || orderType == null) return ItemValid.ITEM_ALLOWED
        // These checks run before the timing ones, so a disabled item or a venue with ordering
        // disabled is refused even for later orders.
        if (item.isDisabled || venue.isOrderingDisabled || !allowsOrderType(item, orderType.type)) {
            return ItemValid.ITEM_IS_NOT_SERVED
        }
        // Example: a closed venue that isWillOpen, with isDeliverLater true, gives ITEM_ALLOWED;
        // the same venue with both timing flags false gives ITEM_IS_NOT_SERVED.
        val isOrderForLater = isOrderingInAdvance || isDeliverLater
        val canBeServed = if (isOrderForLater) {
            venue.isOpen || venue.isWillOpen || venue.isAvailableOrderingInAdvance
        } else {
            // A null isVenueClosingSoon counts as not closing soon and a null isFoodspotOpen
            // counts as open, so unknown state never blocks an order for now.
            venue.isOpen && isVenueClosingSoon != true &&
                (orderType.type != OrderType.Type.FOODSPOT || isFoodspotOpen != false)
        }
        return if (canBeServed) ItemValid.ITEM_ALLOWED else ItemValid.ITEM_IS_NOT_SERVED
    }

    /**
     * The when has no else branch, so a new OrderType.Type constant fails compilation until it is
     * mapped to one of the item's allow flags.
     */
    private fun allowsOrderType(item: ItemInterface, type: OrderType.Type): Boolean = when (type) {
        OrderType.Type.TAKEOUT, OrderType.Type.CURBSIDE, OrderType.Type.CATERING_PICKUP -> item.allowTakeout()
        OrderType.Type.DELIVERY, OrderType.Type.CATERING_DELIVERY -> item.allowDelivery()
        OrderType.Type.FOODSPOT -> item.allowFoodspot()
        OrderType.Type.DINEIN, OrderType.Type.DINEIN_QS -> item.allowDineIn()
    }
}
