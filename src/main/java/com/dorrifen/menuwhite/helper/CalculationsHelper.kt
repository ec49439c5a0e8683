package com.dorrifen.menuwhite.helper

import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CalculationsRequest

/**
 * Builds the pricing request for the current cart.
 */
object CalculationsHelper {

    /**
     * The current venue, menu and order type (with its foodspot for a foodspot order), the cart
     * items still available in the cart and the customer's discount cards. Expects a current venue.
     */
    fun createCalculationRequest(coreModule: MenuCoreModule): CalculationsRequest {
        val request = CalculationsRequest(
            coreModule.currentVenue.id.toLong(),
            coreModule.menuId.toLong(),
            coreModule.currentOrderType.also {
                if (it.type == OrderType.Type.FOODSPOT) it.foodspotId = coreModule.currentFoodspot.id
            }
        )
        OrderHelper(coreModule).addItemsToRequest(request)
        coreModule.discountCards?.let { request.setDiscountCards(it) }
        return request
    }
}
