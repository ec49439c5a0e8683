/*
 * buttonType takes one of the companion constants, but any Int is accepted. Data class equality
 * compares all three fields.
 */
package com.dorrifen.menuwhite.models.loyalty

/**
 * An action button of the rewards tab; icon is a theme attribute id.
 */
data class DiscountButton(val buttonType: Int, val title: String, val icon: Int) {
    companion object {
        const val BUTTON_USE_CREDIT = 0
        const val BUTTON_COLLECT_POINTS = 1
        const val BUTTON_ENTER_PROMO_CODE = 2
    }
}
