/*
 * Extends BaseCoordinator with a callback for a selected Challenge.
 */
package com.dorrifen.menuwhite.coordinators

import com.dorrifen.sdk.models.challenges.Challenge

interface ChallengesCoordinator : BaseCoordinator {
    fun onChallengeSelected(challenge: Challenge)
}
