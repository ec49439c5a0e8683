/*
 * Assembles a CalculationsRequest from the state coreModule holds for the order in progress.
 * OrderHelper adds the cart lines, and the discount cards and banked loyalty currency are added
 * only when they are present.
 */
package com.dorrifen.menuwhite.helper

import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.ProgramType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.PunchLoyaltyModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CalculationsRequest

/**
 * Builds the pricing request for the current cart.
 */
object CalculationsHelper {

    /**
     * The current venue, menu and order type (with its foodspot for a foodspot order), the cart
     * items still available in the cart, the customer's discount cards and the loyalty credit chosen
     * for the order. Expects a current venue.
     */
    fun createCalculationRequest(coreModule: MenuCoreModule): CalculationsRequest {
        val request = CalculationsRequest(
            coreModule.currentVenue.id.toLong(),
            coreModule.menuId.toLong(),
            coreModule.currentOrderType.also {
                // The foodspot id is written on the order type before the order type goes into the
                // request; other order types pass unchanged.
                if (it.type == OrderType.Type.FOODSPOT) it.foodspotId = coreModule.currentFoodspot.id
            }
        )
        OrderHelper(coreModule).addItemsToRequest(request)
        // Null discount cards leave the request's default in place. Banked currency is set only
        // when the loyalty module is a PunchLoyaltyModule, the program type is CONVERT_TO_CURRENCY
        // and credits were chosen; otherwise the request carries none.
        coreModule.discountCards?.let { request.setDiscountCards(it) }
        (coreModule.loyaltyModule as? PunchLoyaltyModule)
            ?.takeIf { coreModule.programType == ProgramType.CONVERT_TO_CURRENCY && it.hasCreditsToBeUsed() }
            ?.let { request.setBankedCurrency(it.creditsToBeUsed) }
        return request
    }
}
