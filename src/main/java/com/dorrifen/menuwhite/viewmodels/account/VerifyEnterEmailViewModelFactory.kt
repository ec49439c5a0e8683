/*
 * Builds the enter-email view model through AbstractSavedStateViewModelFactory, which makes a
 * SavedStateHandle for each view model key and passes it to create beside the three stored
 * dependencies.
 */
package com.dorrifen.menuwhite.viewmodels.account

import android.app.Application
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * The activity's saved-state registry keeps the typed email across recreation; the fragment
 * arguments are the handle's defaults.
 */
class VerifyEnterEmailViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback,
    defaultArgs: Bundle?,
    owner: FragmentActivity
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Called by the base class only when the provider has no view model for the key yet; key and
     * modelClass are not used, and the handle goes straight to the view model.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        return VerifyEnterEmailViewModel(application, coreModule, analyticsCallback, handle) as T
    }
}
