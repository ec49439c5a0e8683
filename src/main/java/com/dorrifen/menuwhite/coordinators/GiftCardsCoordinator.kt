/*
 * Adds nothing beyond BaseCoordinator, so only its members apply.
 */
package com.dorrifen.menuwhite.coordinators

interface GiftCardsCoordinator : BaseCoordinator
