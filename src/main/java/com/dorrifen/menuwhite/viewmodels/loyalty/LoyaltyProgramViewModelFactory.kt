/*
 * Supplies LoyaltyProgramViewModel to a ViewModelProvider. The six dependencies given to the
 * constructor are held and passed unchanged to each view model it builds, in the order that view
 * model's constructor takes them.
 */
package com.dorrifen.menuwhite.viewmodels.loyalty

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class LoyaltyProgramViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val stringResourceManager: StringResourceManager,
    private val analyticsCallback: AnalyticsCallback,
    private val optInCallback: OptInCallback,
    private val accessibilityHandler: AccessibilityHandler
) : ViewModelProvider.Factory {

    /**
     * Every call builds a new LoyaltyProgramViewModel, whatever modelClass asks for. The cast to T
     * is unchecked, so the result matches the requested type only when that type is
     * LoyaltyProgramViewModel or a supertype of it.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return LoyaltyProgramViewModel(
            application,
            coreModule,
            stringResourceManager,
            analyticsCallback,
            optInCallback,
            accessibilityHandler
        ) as T
    }
}
