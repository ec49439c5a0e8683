/*
 * Holds one row of the combo list, built from a type and the data field that type needs.
 */
package com.dorrifen.menuwhite.adapters.data

import com.dorrifen.sdk.models.ComboGroup

/**
 * One row of the combo customization list; type says which of the data fields is set.
 */
data class ComboItemMenuAdapterItem(
    val type: Type,
    val imageData: ImageData? = null,
    val headerData: HeaderData? = null,
    val comboGroup: ComboGroup? = null,
    val quantityData: QuantityData? = null
) {
    /**
     * PLACEHOLDER and EMPTY_ITEM rows carry none of the data fields.
     */
    enum class Type {
        IMAGE,
        HEADER,
        COMBO_GROUP,
        QUANTITY,
        PLACEHOLDER,
        EMPTY_ITEM
    }
}
