/*
 * Holds one menu row; itemData and subcategoryData are filled in after construction.
 */
package com.dorrifen.menuwhite.adapters.data

/**
 * One row of the menu list. Which data is set decides the row kind; a row with none of it is the
 * empty row at the end of the list.
 */
class MenuAdapterItem(
    val categoryData: CategoryData? = null,
    val isLoadingData: Boolean = false,
    val isLoadingItemV1Data: Boolean = false,
    val isShowSkeleton: Boolean = false
) {
    var itemData: ItemData? = null

    var subcategoryData: SubcategoryData? = null
        /**
         * Renames the property setter so that its JVM signature does not clash with the explicit
         * setSubcategoryData method below.
         */
        @JvmName("assignSubcategoryData") set

    fun setSubcategoryData(subcategoryData: SubcategoryData?) {
        this.subcategoryData = subcategoryData
    }
}
