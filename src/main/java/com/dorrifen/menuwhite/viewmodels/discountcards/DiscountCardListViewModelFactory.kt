/*
 * Lets the ViewModel provider build DiscountCardListViewModel around the given core module.
 */
package com.dorrifen.menuwhite.viewmodels.discountcards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.sdk.modules.MenuCoreModule

class DiscountCardListViewModelFactory(
    private val coreModule: MenuCoreModule
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored; the result is cast to the requested type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DiscountCardListViewModel(coreModule) as T
    }
}
