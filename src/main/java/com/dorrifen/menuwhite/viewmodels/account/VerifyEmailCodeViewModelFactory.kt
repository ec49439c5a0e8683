/*
 * Gives the view model provider a way to build a view model whose constructor takes arguments; it
 * keeps the three dependencies and passes them on unchanged.
 */
package com.dorrifen.menuwhite.viewmodels.account

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Builds VerifyEmailCodeViewModel with the core module and the analytics callback it logs to.
 */
class VerifyEmailCodeViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked because the class asked for is never compared with the one built.
        @Suppress("UNCHECKED_CAST")
        return VerifyEmailCodeViewModel(application, coreModule, analyticsCallback) as T
    }
}
