/*
 * Gives the ViewModel provider a way to build ReceiptCodeScannerViewModel from the string
 * resources, core module and application handed in here.
 */
package com.dorrifen.menuwhite.viewmodels.collectpoints

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class ReceiptCodeScannerViewModelFactory(
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule,
    private val application: Application
) : ViewModelProvider.Factory {

    /**
     * modelClass is not consulted. Every request yields the same kind of ViewModel, cast to the
     * type asked for.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ReceiptCodeScannerViewModel(resources, coreModule, application) as T
    }
}
