/*
 * Supplies the payment screen's view model from dependencies that the caller builds and hands in,
 * so the view model never creates its own core module, order helper, Cardinal session, strings or
 * analytics sink. The factory only stores these six references and passes them, in constructor
 * order, to each view model it makes.
 */
package com.dorrifen.menuwhite.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.helper.OrderHelper;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.solretix.cardinalmobilesdk.Cardinal;

/**
 * Builds PaymentViewModel; the Cardinal instance is the one the screen also uses to continue a
 * card challenge.
 */
public class PaymentViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Held as given and shared with every view model this factory creates; the constructor does
     * not check any of them for null.
     */
    private final Application application;
    private final MenuCoreModule coreModule;
    private final OrderHelper orderHelper;
    private final Cardinal cardinal;
    private final StringResourceManager stringResourceManager;
    private final AnalyticsCallback analyticsCallback;

    public PaymentViewModelFactory(Application application, MenuCoreModule coreModule,
                                   OrderHelper orderHelper, Cardinal cardinal,
                                   StringResourceManager stringResourceManager,
                                   AnalyticsCallback analyticsCallback) {
        this.application = application;
        this.coreModule = coreModule;
        this.orderHelper = orderHelper;
        this.cardinal = cardinal;
        this.stringResourceManager = stringResourceManager;
        this.analyticsCallback = analyticsCallback;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Ignores modelClass and always builds a new PaymentViewModel; the unchecked cast is what
        // lets it return T.
        return (T) new PaymentViewModel(application, coreModule, orderHelper, cardinal,
                stringResourceManager, analyticsCallback);
    }
}
