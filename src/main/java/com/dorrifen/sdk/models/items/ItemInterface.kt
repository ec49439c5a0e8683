/*
 * Shared contract for orderable entries, extended from Parcelable so implementations can travel
 * between Android components. quantity is its only var, so cart code may change it in place.
 * equals(ItemInterface) is an overload, not an override of Any.equals, so == and collections still
 * use the implementation's equals(Any?).
 */
package com.dorrifen.sdk.models.items

import android.os.Parcelable
import com.dorrifen.sdk.models.CalculationItem
import com.dorrifen.sdk.models.Images

/**
 * An entry that can be shown on the menu and put in the cart: a menu item, a combo or a discount.
 * The plain allow checks apply to the menu; the CartItem variants to an entry already configured
 * in the cart. Prices are in hundredths.
 */
interface ItemInterface : Parcelable {
    val id: Long
    val name: String
    val description: String
    val images: Images
    val isDisabled: Boolean
    val isServed: Boolean
    val isAvailable: Boolean
    var quantity: Int
    val calculationItem: CalculationItem
    /**
     * An Int, while subtotalPrice is a Float.
     */
    val minimalPrice: Int
    val subtotalPrice: Float

    fun allowTakeout(): Boolean
    fun allowTakeoutCartItem(): Boolean
    fun allowDelivery(): Boolean
    fun allowDeliveryCartItem(): Boolean
    fun allowFoodspot(): Boolean
    fun allowFoodspotCartItem(): Boolean
    fun allowDineIn(): Boolean
    fun allowDineInCartItem(): Boolean

    /**
     * Whether the two are the same cart entry, so adding one again raises the quantity.
     */
    fun equals(item: ItemInterface): Boolean
}
