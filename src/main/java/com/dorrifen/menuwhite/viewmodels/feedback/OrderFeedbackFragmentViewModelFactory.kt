/*
 * Lets the ViewModel provider build OrderFeedbackFragmentViewModel from the application and
 * analytics callback.
 */
package com.dorrifen.menuwhite.viewmodels.feedback

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback

class OrderFeedbackFragmentViewModelFactory(
    private val application: Application,
    private val analyticsCallback: AnalyticsCallback
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored; the result is cast to the requested type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return OrderFeedbackFragmentViewModel(application, analyticsCallback) as T
    }
}
