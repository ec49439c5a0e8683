/*
 * Carries mutable visibility flags, a top margin and texts for three reward headings, all set
 * after construction. Only isShown feeds equals, hashCode, copy and toString, so two instances
 * that differ only in their texts compare equal.
 */
package com.dorrifen.menuwhite.models.loyalty

data class LoyaltyProgramDescription(val isShown: Boolean) {
    var smallHeadingReward1Visibility: Boolean = false
    var smallHeadingReward2Visibility: Boolean = false
    var smallHeadingReward3Visibility: Boolean = false
    var marginTop: Int = 0
    var contentDescription: String? = ""
    var titleContentDescription: String? = ""
    var descContentDescription: String? = ""
    var smallHeadingRewardView1Title: String = ""
    var smallHeadingRewardView1Description: String = ""
    var smallHeadingRewardView2Title: String = ""
    var smallHeadingRewardView2Description: String = ""
    var smallHeadingRewardView3Title: String = ""
    var smallHeadingRewardView3Description: String = ""
    var loyaltyProgramTitle: String? = ""
    var loyaltyProgramDescription: String? = ""
}
