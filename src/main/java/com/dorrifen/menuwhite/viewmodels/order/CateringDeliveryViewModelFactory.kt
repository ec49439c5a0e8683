/*
 * Lets ViewModelProvider build the catering delivery view model from the Application alone.
 */
package com.dorrifen.menuwhite.viewmodels.order

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds CateringDeliveryViewModel, which needs the application to read the stored session.
 */
class CateringDeliveryViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    /**
     * Always returns a new CateringDeliveryViewModel, whatever class is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CateringDeliveryViewModel(application) as T
    }
}
