/*
 * Holds visibility flags, a top margin and texts for three links. Equality and copy consider only
 * isShown.
 */
package com.dorrifen.menuwhite.models.loyalty

data class LoyaltyProgramLinks(val isShown: Boolean) {
    var termsVisibility: Boolean = false
    var faqVisibility: Boolean = false
    var optOutVisibility: Boolean = false
    var marginTop: Int = 0
    var contentDescription: String? = ""
    var titleContentDescription: String? = ""
    var faqText: String = ""
    var termsText: String = ""
    var optOutText: String = ""
}
