/*
 * Callbacks for a chosen tip amount label and for numeric tip updates.
 */
package com.dorrifen.menuwhite.fragments.tips

interface ITipsHandler {
    fun onTipsSelected(selectedTipsAmount: String)
    fun onTipUpdate(amount: Double, otherTipsAmountSelected: Boolean)
}
