/*
 * Only isShown takes part in equals, hashCode, copy and toString, not the body properties.
 */
package com.dorrifen.menuwhite.models.loyalty

data class LoyaltyProgramAuth(val isShown: Boolean) {
    var termsOfServiceText: Boolean = false
    var contentDescription: String? = ""
    var facebookButtonTitle: String = ""
    var emailButtonTitle: String = ""
}
