/*
 * Models one selectable item in a combo group, with Gson field names for the JSON it is read from,
 * and it can be passed as a Parcelable. Name, images and availability come from this object first
 * and fall back to the wrapped menuItem. The price comes from the order-type price, then the price
 * level, then zero. The total is charged relative to the group's minimum price, plus any selected
 * modifiers.
 */
package com.dorrifen.sdk.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.items.Item
import kotlinx.parcelize.Parcelize

@Parcelize
data class ComboItem(
    val id: Long = 0,
    val menuItemId: Long = 0,
    var coreComboItemId: Long = 0,
    var comboGroupId: Long = 0,
    private val name: String? = null,
    private val description: String? = null,
    @SerializedName("pos_id")
    val posId: String? = null,
    @SerializedName("menu_item_price_level_id")
    val menuItemPriceLevelId: Int = 0,
    private val image: Images? = null,
    @SerializedName("menu_item")
    var menuItem: Item? = null,
    @SerializedName("is_preselected")
    var isChecked: Boolean = false,
    private val state: State? = State.ACTIVE,
    @SerializedName("is_visible")
    private val isVisible: Boolean = false,
    val translations: Translation? = null,
    @SerializedName("price_by_order_type")
    var priceByOrderType: Int? = null,
    @SerializedName("menu_item_price_level")
    var priceLevel: PriceLevel? = null,
    var coreSubcategoryId: Int = 0,
    var coreSubcategoryName: String? = null,
    var selected: Boolean = false
) : Parcelable, IPrice {

    /**
     * Falls back in turn to the translated name, then this item's own name, then the menu item's
     * name, then an empty string. Empty strings are skipped just like nulls.
     */
    fun getName(): String {
        return translations?.name?.takeUnless(CharSequence?::isNullOrEmpty)
            ?: internalName()
    }

    private fun internalName(): String {
        return name?.takeUnless(CharSequence?::isNullOrEmpty) ?: itemName()
    }

    private fun itemName(): String {
        return menuItem?.name ?: ""
    }

    fun getDescription(): String {
        return translations?.description?.takeUnless(CharSequence?::isNullOrEmpty)?.toString()
            ?: description.orEmpty()
    }

    /**
     * The order-type price wins even when it is 0. For example, priceByOrderType 0 with a price
     * level of 300 yields 0.
     */
    override val price: Int get() {
        return when {
            priceByOrderType != null -> priceByOrderType!!
            priceLevel != null -> priceLevel!!.price
            else -> 0
        }
    }

    fun getImages() = image ?: menuItem?.images ?: Images()

    /**
     * A missing menuItem counts as disabled, even when the state is ACTIVE.
     */
    fun isDisabled(): Boolean {
        return state != State.ACTIVE || menuItem?.isDisabled ?: true
    }

    /**
     * Both this flag and the menu item's flag must be true, so with no menuItem the item is never
     * visible.
     */
    fun isVisible(): Boolean {
        return isVisible && (menuItem?.isVisible ?: false)
    }

    fun allowTakeout(): Boolean {
        return menuItem?.allowTakeout() ?: false
    }

    fun allowDelivery(): Boolean {
        return menuItem?.allowDelivery() ?: false
    }

    fun allowFoodspot(): Boolean {
        return menuItem?.allowFoodspot() ?: false
    }

    fun allowDineIn(): Boolean {
        return menuItem?.allowDineIn() ?: false
    }

    /**
     * Example: price 500, minGroupPrice 300 and selected modifiers worth 150 give 200 + 150 = 350.
     * The additional part goes negative when price is below the group minimum.
     */
    fun getTotalPrice(minGroupPrice: Int): Int = getAdditionalPrice(minGroupPrice) + getModifiersPrice()

    fun getAdditionalPrice(minGroupPrice: Int): Int = price - minGroupPrice

    /**
     * With no menuItem there is nothing to require, so this reports true.
     */
    fun allMandatoryModifiersSelected() = menuItem?.allMandatoryModifiersSelected() ?: true

    /**
     * Adds only modifiers marked selected, across every group, and gives 0 when menuItem or its
     * groups are null.
     */
    fun getModifiersPrice(): Int = menuItem?.modifierGroups?.sumOf { group ->
        group.modifiers.sumOf { if (it.isSelected) it.price else 0 }
    } ?: 0

    fun isServed() = menuItem?.isServed ?: false

    fun shouldBeHidden(): Boolean {
        return isDisabled() || !isVisible()
    }
}
