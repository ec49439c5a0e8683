/*
 * Gives the ViewModel provider a way to build the cash-register code ViewModel from the
 * application, resources and core module held here.
 */
package com.dorrifen.menuwhite.viewmodels.discounts

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Builds RedemptionCodeForCashRegisterViewModel with the screen's string resources.
 */
class RedemptionCodeForCashRegisterViewModelFactory(
    private val application: Application,
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule
) : ViewModelProvider.Factory {

    /**
     * modelClass is not consulted. The application goes in as the AndroidViewModel's application,
     * which the ViewModel needs for Preferences.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return RedemptionCodeForCashRegisterViewModel(application, resources, coreModule) as T
    }
}
