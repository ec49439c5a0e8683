/*
 * Holds the combo adapter items, the only mutable field, plus four flags that default to false.
 */
package com.dorrifen.menuwhite.data

import com.dorrifen.menuwhite.adapters.data.ComboItemMenuAdapterItem

data class ComboItemData(
    var adapterItems: List<ComboItemMenuAdapterItem>,
    val isEmptyImage: Boolean = false,
    val isUpdate: Boolean = false,
    val isDiscountCustomize: Boolean = false,
    val isDiscountValid: Boolean = false
)
