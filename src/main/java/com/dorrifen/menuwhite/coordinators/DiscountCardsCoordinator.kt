/*
 * Two navigation calls the host implements; because it extends BaseCoordinator, BaseFragment
 * stores such a host both as its active coordinator and as discountCardsCoordinator.
 */
package com.dorrifen.menuwhite.coordinators

/**
 * Navigation between the discount card list and a card's details.
 */
interface DiscountCardsCoordinator : BaseCoordinator {
    fun goToCardList()

    /**
     * An id of 0 opens the details screen for adding a new card.
     */
    fun goToCardDetails(discountCardId: Int = 0)
}
