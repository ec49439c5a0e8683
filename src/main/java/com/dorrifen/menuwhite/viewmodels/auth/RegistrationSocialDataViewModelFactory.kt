/*
 * Gives a ViewModelProvider a RegistrationSocialDataViewModel built from the dependencies this
 * factory holds. It passes them in the constructor's order, which puts authViewModel before
 * coreModule.
 */
package com.dorrifen.menuwhite.viewmodels.auth

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.resources.StringResourceManager

class RegistrationSocialDataViewModelFactory (private val application: Application, private val coreModule: MenuCoreModule,
                                              private val authViewModel: AuthViewModel,
                                              private val analyticsCallback: AnalyticsCallback, private val optInCallback: OptInCallback,
                                              private val crashlyticsLogCallback: CrashlyticsLogCallback, private val stringResourceManager: StringResourceManager
) : ViewModelProvider.Factory {

    /**
     * modelClass is never consulted, and the unchecked cast means callers must request
     * RegistrationSocialDataViewModel. Any other class fails only where the result is used as that
     * class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RegistrationSocialDataViewModel(application, authViewModel, coreModule, analyticsCallback, optInCallback, crashlyticsLogCallback, stringResourceManager) as T
    }
}
