/*
 * Builds the VerifyPhoneNumberViewModel through the saved-state factory base class. The
 * application, core module, analytics callback and string resources given here are combined with
 * the SavedStateHandle that the base class creates for each request.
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
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * The fragment arguments seed the saved-state handle, so the view model knows the edit mode
 * before initData runs; the activity's registry keeps the typed number across recreation.
 */
class VerifyPhoneNumberViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback,
    private val resources: StringResourceManager,
    defaultArgs: Bundle?,
    owner: FragmentActivity
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Each call builds a new view model from the stored dependencies and the handle the base class
     * prepared for this key. The modelClass argument is not read.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The cast is unchecked because the generic T cannot be verified at run time.
        @Suppress("UNCHECKED_CAST")
        return VerifyPhoneNumberViewModel(application, coreModule, analyticsCallback, resources, handle) as T
    }
}
