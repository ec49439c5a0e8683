/*
 * Lets the view model provider build a view model whose constructor takes the core module, which
 * the provider's default factories cannot supply.
 */
package com.dorrifen.menuwhite.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorrifen.sdk.modules.MenuCoreModule;

/**
 * Builds TermsUpdateViewModel, whose constructor needs the core module besides the application.
 */
public class TermsUpdateViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final MenuCoreModule coreModule;

    public TermsUpdateViewModelFactory(Application application, MenuCoreModule coreModule) {
        this.application = application;
        this.coreModule = coreModule;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted: any request yields a new TermsUpdateViewModel, cast
        // unchecked to T.
        return (T) new TermsUpdateViewModel(application, coreModule);
    }
}
