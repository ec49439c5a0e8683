/*
 * Hands ViewModelProvider a ReferralsViewModel built from the application and core module given to
 * the constructor.
 */
package com.dorrifen.menuwhite.viewmodels.referrals;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorrifen.sdk.modules.MenuCoreModule;

/**
 * Builds ReferralsViewModel; the Application it gets must implement AnalyticsCallback.
 */
public class ReferralsViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Both fields are fixed at construction and shared by every model this factory builds.
     */
    private final Application application;
    private final MenuCoreModule coreModule;

    public ReferralsViewModelFactory(Application application, MenuCoreModule coreModule) {
        this.application = application;
        this.coreModule = coreModule;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted; through the unchecked cast, any requested class receives a
        // new ReferralsViewModel.
        return (T) new ReferralsViewModel(application, coreModule);
    }
}
