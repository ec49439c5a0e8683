/*
 * Supplies the subcategory screen's view model to ViewModelProvider from the dependencies given at
 * construction.
 */
package com.dorrifen.menuwhite.viewmodels.menu

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Builds MenuSubcategoryViewModel; the analytics callback is the Application itself.
 */
class MenuSubcategoryModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val menuController: MenuController
) : ViewModelProvider.Factory {

    /**
     * Builds MenuSubcategoryViewModel whatever modelClass is asked for. Here the callback comes
     * third and the controller last, the reverse of the item factory. An Application that is not
     * an AnalyticsCallback fails here with ClassCastException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return MenuSubcategoryViewModel(
            application,
            coreModule,
            application as AnalyticsCallback,
            menuController
        ) as T
    }
}
