/*
 * Supplies ComboItemViewModel to a ViewModelProvider, passing the held application, core module
 * and menu controller on each create call.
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
 * Builds ComboItemViewModel; strings come from the shared StringResourceManager and analytics go
 * through the Application.
 */
class ComboItemModelFactory(
    private val application: Application,
    private val menuController: MenuController,
    private val coreModule: MenuCoreModule
) : ViewModelProvider.Factory {

    /**
     * The application doubles as the analytics callback, so it must implement AnalyticsCallback or
     * this cast throws ClassCastException. Each call builds a new view model, whatever modelClass
     * asks for.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ComboItemViewModel(
            application,
            coreModule,
            menuController,
            StringResourceManager.get(),
            application as AnalyticsCallback
        ) as T
    }
}
