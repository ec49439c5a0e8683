/*
 * Builds the phone-code view model with the core module and three callbacks; the same instances go
 * to every view model it creates, and modelClass is not checked.
 */
package com.dorrifen.menuwhite.viewmodels.account

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback

/**
 * The callbacks are handed on because a phone sign-in tells analytics, opt-in and crash logs who
 * the customer is.
 */
class VerifyPhoneCodeViewModelFactory(
    private val application: Application,
    private val coreModule: MenuCoreModule,
    private val optInCallback: OptInCallback,
    private val analyticsCallback: AnalyticsCallback,
    private val crashlyticsLogCallback: CrashlyticsLogCallback
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast compiles unchecked because T is erased; the class built is always the same.
        @Suppress("UNCHECKED_CAST")
        return VerifyPhoneCodeViewModel(
            application,
            coreModule,
            optInCallback,
            analyticsCallback,
            crashlyticsLogCallback
        ) as T
    }
}
