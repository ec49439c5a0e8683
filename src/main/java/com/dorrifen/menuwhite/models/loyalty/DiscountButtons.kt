/*
 * The visibility flag and button list are fixed; only openFromPopup can change.
 */
package com.dorrifen.menuwhite.models.loyalty

import java.util.ArrayList

data class DiscountButtons (val visible: Boolean, val buttons: ArrayList<DiscountButton>, var openFromPopup: Boolean)
