/*
 * Gives ViewModelProvider a NewsDetailsFragmentViewModel built on the application and core module
 * it holds.
 */
package com.dorrifen.menuwhite.viewmodels.news

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.sdk.modules.MenuCoreModule

class NewsDetailsFragmentViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule
) : ViewModelProvider.Factory {

    /**
     * modelClass is not checked, so every request gets a new NewsDetailsFragmentViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return NewsDetailsFragmentViewModel(application, coreModule) as T
    }
}
