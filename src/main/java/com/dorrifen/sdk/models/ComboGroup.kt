/*
 * Models a combo group that Gson parses from JSON and that Android passes around as a Parcelable.
 * Its queries scan comboItems for checked entries: whether one is chosen, which menu item it
 * carries, whether its mandatory modifiers are filled, and which order types it allows.
 */
package com.dorrifen.sdk.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.items.Item
import kotlinx.parcelize.Parcelize

@Parcelize
data class ComboGroup(
    val id: Long = 0L,
    @SerializedName("type_id")
    val type: ComboGroupType = ComboGroupType.UNKNOWN,
    private val name: String = "",
    @SerializedName("pos_id")
    var posId: String? = null,
    @SerializedName("combo_items")
    var comboItems: MutableList<ComboItem> = ArrayList(),
    private var translations: Translation? = null
) : Parcelable {

    /**
     * Get combo group name, alias for [translations.name] field.
     */
    fun getName(): String {
        // A non-empty translated name wins, and a null or empty translation falls back to the raw
        // name. The !! runs only after this check.
        return if (!translations?.name.isNullOrEmpty()) {
            this.translations?.name!!
        } else name
    }

    fun isComboItemSelected(): Boolean {
        return comboItems.any { it.isChecked }
    }

    fun areMandatoryModifiersInGroupSelected(): Boolean {
        // Unchecked items are ignored, so an empty list gives true.
        return comboItems.none { it.isChecked && !it.allMandatoryModifiersSelected() }
    }

    fun getMenuItemSelected(): Item? {
        return comboItems.firstOrNull { it.isChecked }?.menuItem
    }

    /**
     * Get the minimal price of ComboItem from all of combo items.
     */
    fun getMinimalGroupPrice(): Int {
        // minOf throws NoSuchElementException when comboItems is empty.
        return comboItems.minOf { it.price }
    }

    fun existAtLeastOneItemAllowTakeout(isCartItem: Boolean): Boolean {
        // When isCartItem is true, only checked items count. The three methods below apply the
        // same rule to their order types.
        return comboItems.any { it.allowTakeout() && if (isCartItem) it.isChecked else true }
    }

    fun existAtLeastOneItemAllowDelivery(isCartItem: Boolean): Boolean {
        return comboItems.any { it.allowDelivery() && if (isCartItem) it.isChecked else true }
    }

    fun existAtLeastOneItemAllowFoodspot(isCartItem: Boolean): Boolean {
        return comboItems.any { it.allowFoodspot() && if (isCartItem) it.isChecked else true }
    }

    fun existAtLeastOneItemAllowDineIn(isCartItem: Boolean): Boolean {
        return comboItems.any { it.allowDineIn() && if (isCartItem) it.isChecked else true }
    }

}
