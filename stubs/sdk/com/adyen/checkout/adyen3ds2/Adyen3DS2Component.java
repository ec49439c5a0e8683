// Stand-in for com.adyen.checkout.adyen3ds2.Adyen3DS2Component (Adyen 3DS2 module, which the build
// does not include), not the real SDK: without the 3-D Secure 2 SDK it cannot fingerprint the
// device or show a challenge, so every action it is given ends in a component error.
package com.adyen.checkout.adyen3ds2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryOwner;

import com.adyen.checkout.components.ActionComponentProvider;
import com.adyen.checkout.components.base.BaseActionComponent;
import com.adyen.checkout.components.model.payments.response.Action;
import com.adyen.checkout.core.exception.ComponentException;

import java.util.Arrays;
import java.util.List;

public final class Adyen3DS2Component extends BaseActionComponent<Adyen3DS2Configuration> {

    private static final List<String> ACTION_TYPES = Arrays.asList("threeDS2Fingerprint", "threeDS2Challenge", "threeDS2");

    public static final ActionComponentProvider<Adyen3DS2Component, Adyen3DS2Configuration> PROVIDER =
            new ActionComponentProvider<Adyen3DS2Component, Adyen3DS2Configuration>() {
                @NonNull
                @Override
                public <T extends SavedStateRegistryOwner & ViewModelStoreOwner> Adyen3DS2Component get(
                        @NonNull T owner, @NonNull Application application, @NonNull Adyen3DS2Configuration configuration) {
                    return get(owner, owner, application, configuration, null);
                }

                @NonNull
                @Override
                public Adyen3DS2Component get(@NonNull SavedStateRegistryOwner savedStateRegistryOwner,
                                              @NonNull ViewModelStoreOwner viewModelStoreOwner,
                                              @NonNull Application application,
                                              @NonNull Adyen3DS2Configuration configuration,
                                              @Nullable Bundle defaultArgs) {
                    ViewModelProvider.Factory factory = new AbstractSavedStateViewModelFactory(savedStateRegistryOwner, defaultArgs) {
                        @NonNull
                        @Override
                        @SuppressWarnings("unchecked")
                        protected <V extends ViewModel> V create(@NonNull String key, @NonNull Class<V> modelClass, @NonNull SavedStateHandle handle) {
                            return (V) new Adyen3DS2Component(handle, application, configuration);
                        }
                    };
                    return new ViewModelProvider(viewModelStoreOwner, factory).get(Adyen3DS2Component.class);
                }

                @Override
                public boolean requiresConfiguration() {
                    return true;
                }

                @Override
                public boolean canHandleAction(@NonNull Action action) {
                    return ACTION_TYPES.contains(action.getType());
                }

                @Override
                public boolean requiresView(@NonNull Action action) {
                    return false;
                }

                @NonNull
                @Override
                public List<String> getSupportedActionTypes() {
                    return ACTION_TYPES;
                }

                @Override
                public boolean providesDetails() {
                    return true;
                }
            };

    public Adyen3DS2Component(@NonNull SavedStateHandle savedStateHandle, @NonNull Application application,
                              @NonNull Adyen3DS2Configuration configuration) {
        super(savedStateHandle, application, configuration);
    }

    @Override
    public boolean canHandleAction(@NonNull Action action) {
        return PROVIDER.canHandleAction(action);
    }

    @Override
    protected void handleActionInternal(@NonNull Activity activity, @NonNull Action action) throws ComponentException {
        // Unlike the real Adyen component, which runs the device fingerprint or challenge through
        // the 3DS2 SDK and reports the outcome as action details, this stub never produces
        // details, even though its provider's providesDetails still answers true.
        throw new ComponentException("3-D Secure 2 action " + action.getType() + " needs the Adyen 3DS2 SDK");
    }
}
