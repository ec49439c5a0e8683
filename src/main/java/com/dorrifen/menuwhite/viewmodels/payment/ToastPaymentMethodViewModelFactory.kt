/*
 * Gives ViewModelProvider a ToastPaymentMethodViewModel built on the held application and core
 * module.
 */
package com.dorrifen.menuwhite.viewmodels.payment

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Builds ToastPaymentMethodViewModel, which needs the core module to fetch tokens and store the
 * card.
 */
class ToastPaymentMethodViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule
) : ViewModelProvider.Factory {

    /**
     * Ignores modelClass; every call returns a new ToastPaymentMethodViewModel through an
     * unchecked cast.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ToastPaymentMethodViewModel(application, coreModule) as T
    }
}
