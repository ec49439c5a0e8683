/*
 * Lets the ViewModel provider build GeneralFeedbackFragmentViewModel from the application, core
 * module and analytics callback.
 */
package com.dorrifen.menuwhite.viewmodels.feedback

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.sdk.modules.MenuCoreModule

class GeneralFeedbackFragmentViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored; the result is cast to the requested type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return GeneralFeedbackFragmentViewModel(application, coreModule, analyticsCallback) as T
    }
}
