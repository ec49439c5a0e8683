/*
 * Gives ViewModelProvider a PermissionsFragmentViewModel built on the held application and core
 * module.
 */
package com.dorrifen.menuwhite.viewmodels.permissions

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.sdk.modules.MenuCoreModule

class PermissionsFragmentViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored, and each call returns a new PermissionsFragmentViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return PermissionsFragmentViewModel(application, coreModule) as T
    }
}
