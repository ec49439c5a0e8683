/*
 * Supplies the item screen's view model to ViewModelProvider. It passes along the four
 * dependencies it was built with, plus the Application cast to AnalyticsCallback.
 */
package com.dorrifen.menuwhite.viewmodels.menu

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Builds ItemViewModel; the analytics callback is the Application itself, as everywhere else in
 * the app.
 */
class ItemModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val menuController: MenuController,
    private val resources: StringResourceManager
) : ViewModelProvider.Factory {

    /**
     * Ignores modelClass and always builds a new ItemViewModel. The cast of application throws
     * ClassCastException at this point if the Application does not implement AnalyticsCallback.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ItemViewModel(
            application,
            coreModule,
            menuController,
            resources,
            application as AnalyticsCallback
        ) as T
    }
}
