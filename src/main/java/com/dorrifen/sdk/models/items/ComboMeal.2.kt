package com.dorrifen.sdk.models.items

import com.dorrifen.sdk.models.ComboGroupType
import com.dorrifen.sdk.models.MainComboItem

/**
 * This function receives a [ComboMeal] and creates a [MainComboItem] using it.
 *
 * @return A [MainComboItem] with values and data from the [ComboMeal].
 */
fun ComboMeal.toMainComboItem(): MainComboItem {
    // Throws NoSuchElementException when no MAIN group exists or none of its items is selected.
    val selectedMainItem = comboGroups.first { it.type == ComboGroupType.MAIN }.comboItems.first { it.selected }

    // Must run after the main item is captured: this removes every MAIN group from this meal's own
    // list, so the returned item's comboMeal holds only the remaining groups.
    comboGroups.removeIf { it.type == ComboGroupType.MAIN }
    return MainComboItem(
        id = selectedMainItem.id,
        coreComboItemId = selectedMainItem.coreComboItemId,
        name = selectedMainItem.name,
        description = selectedMainItem.description,
        images = selectedMainItem.images,
        translations = selectedMainItem.translations,
        priceByOrderType = selectedMainItem.priceByOrderType,
        priceLevel = selectedMainItem.priceLevel,
        catalogItem = selectedMainItem.menuItem,
        comboMeal = this,
        quantity = quantity
    )
}
