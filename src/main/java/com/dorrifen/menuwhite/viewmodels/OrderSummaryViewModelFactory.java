/*
 * Supplies the lifecycle library with OrderSummaryViewModel instances built from the dependencies
 * given to the constructor. The same order helper, core module and other objects go into every
 * view model it creates. That is how the order summary view model shares the helper with the other
 * view models that receive it.
 */
package com.dorrifen.menuwhite.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.helper.OrderHelper;
import com.dorrifen.menuwhite.repositories.mapping.MenuController;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * Builds OrderSummaryViewModel with the order helper the screen shares with its payment and
 * loyalty view models.
 */
public class OrderSummaryViewModelFactory implements ViewModelProvider.Factory {

    /**
     * All dependencies are kept as given and passed on unchanged on every create call.
     */
    private final Application application;
    private final MenuCoreModule coreModule;
    private final OrderHelper orderHelper;
    private final MenuController menuController;
    private final StringResourceManager stringResourceManager;
    private final AnalyticsCallback analyticsCallback;
    private final FirebaseRemoteConfig firebaseRemoteConfig;

    public OrderSummaryViewModelFactory(Application application, MenuCoreModule coreModule,
                                        OrderHelper orderHelper, MenuController menuController,
                                        StringResourceManager stringResourceManager,
                                        AnalyticsCallback analyticsCallback,
                                        FirebaseRemoteConfig firebaseRemoteConfig) {
        this.application = application;
        this.coreModule = coreModule;
        this.orderHelper = orderHelper;
        this.menuController = menuController;
        this.stringResourceManager = stringResourceManager;
        this.analyticsCallback = analyticsCallback;
        this.firebaseRemoteConfig = firebaseRemoteConfig;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted: every call returns a new OrderSummaryViewModel, and the
        // unchecked cast lets it be returned as T.
        return (T) new OrderSummaryViewModel(application, coreModule, orderHelper, menuController,
                stringResourceManager, analyticsCallback, firebaseRemoteConfig);
    }
}
