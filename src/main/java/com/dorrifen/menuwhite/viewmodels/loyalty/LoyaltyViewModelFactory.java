/*
 * Hands ViewModelProvider a LoyaltyViewModel built from the five dependencies given to the
 * constructor, which are kept unchanged for the factory's lifetime. Because the same OrderHelper
 * instance goes into every view model the factory builds, their loyalty figures all come from the
 * calculations that helper holds.
 */
package com.dorrifen.menuwhite.viewmodels.loyalty;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.helper.OrderHelper;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * Builds LoyaltyViewModel with the order helper shared by the order summary screen.
 */
public class LoyaltyViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final MenuCoreModule coreModule;
    private final OrderHelper orderHelper;
    private final StringResourceManager stringResourceManager;
    private final AnalyticsCallback analyticsCallback;

    public LoyaltyViewModelFactory(Application application, MenuCoreModule coreModule,
                                   OrderHelper orderHelper,
                                   StringResourceManager stringResourceManager,
                                   AnalyticsCallback analyticsCallback) {
        this.application = application;
        this.coreModule = coreModule;
        this.orderHelper = orderHelper;
        this.stringResourceManager = stringResourceManager;
        this.analyticsCallback = analyticsCallback;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // A new LoyaltyViewModel is built whatever modelClass asks for, and the unchecked cast
        // only matches when the caller requests that class or a supertype of it.
        return (T) new LoyaltyViewModel(application, coreModule, orderHelper,
                stringResourceManager, analyticsCallback);
    }
}
