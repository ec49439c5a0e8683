/*
 * Gives the ViewModel provider a way to build RewardsTabFragmentViewModel with the application,
 * core module, string resources, popup flag and analytics callback it needs.
 */
package com.dorrifen.menuwhite.viewmodels.discounts

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Builds RewardsTabFragmentViewModel; openedFromPopup tells it whether the tab sits in a popup.
 */
class RewardsTabFragmentViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val resources: StringResourceManager,
    private val openedFromPopup: Boolean,
    private val analyticsCallback: AnalyticsCallback
) : ViewModelProvider.Factory {

    /**
     * Arguments are passed by position, in the order application, core module, resources, popup
     * flag, analytics callback. modelClass is not consulted.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return RewardsTabFragmentViewModel(
            application,
            coreModule,
            resources,
            openedFromPopup,
            analyticsCallback
        ) as T
    }
}
