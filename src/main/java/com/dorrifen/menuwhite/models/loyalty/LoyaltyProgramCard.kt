/*
 * Holds mutable flags, point counts and texts that are set after construction. Only isShown is a
 * constructor property, so equals, hashCode and copy ignore all the others.
 */
package com.dorrifen.menuwhite.models.loyalty

data class LoyaltyProgramCard(val isShown: Boolean) {
    var increaseComponentHeight: Boolean = false
    var increasePointsTextSize: Boolean = false
    var isRewardTierEnabled: Boolean = false
    var alignRewardIconAndText: Boolean = false
    var points: Int = 0
    var maxPoints: Int = 0
    var showHideUsePointsButton: Boolean = false
    var barCodeImage: Boolean = false
    var contentDescription: String? = ""
    var titleContentDescription: String? = ""
    var useButtonContentDescription: String? = ""
    /**
     * Starts as an empty ArrayList but is exposed as a read-only List.
     */
    var rewardTiersList: List<Int> = ArrayList()
    var greetingMessage: String = ""
    var usernameTest: String = ""
}
