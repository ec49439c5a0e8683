// Stand-in for com.adyen.checkout.redirect.RedirectComponent (Adyen redirect module, which the build
// does not include), not the real SDK: opens a redirect action's URL in the browser and hands the
// query of the URL that comes back into the app on as the action's details.
package com.adyen.checkout.redirect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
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
import com.adyen.checkout.components.base.IntentHandlingComponent;
import com.adyen.checkout.components.model.payments.response.Action;
import com.adyen.checkout.components.model.payments.response.RedirectAction;
import com.adyen.checkout.core.exception.ComponentException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class RedirectComponent extends BaseActionComponent<RedirectConfiguration> implements IntentHandlingComponent {

    private static final String ACTION_TYPE = "redirect";

    public static final ActionComponentProvider<RedirectComponent, RedirectConfiguration> PROVIDER =
            new ActionComponentProvider<RedirectComponent, RedirectConfiguration>() {
                @NonNull
                @Override
                public <T extends SavedStateRegistryOwner & ViewModelStoreOwner> RedirectComponent get(
                        @NonNull T owner, @NonNull Application application, @NonNull RedirectConfiguration configuration) {
                    return get(owner, owner, application, configuration, null);
                }

                @NonNull
                @Override
                public RedirectComponent get(@NonNull SavedStateRegistryOwner savedStateRegistryOwner,
                                             @NonNull ViewModelStoreOwner viewModelStoreOwner,
                                             @NonNull Application application,
                                             @NonNull RedirectConfiguration configuration,
                                             @Nullable Bundle defaultArgs) {
                    ViewModelProvider.Factory factory = new AbstractSavedStateViewModelFactory(savedStateRegistryOwner, defaultArgs) {
                        @NonNull
                        @Override
                        @SuppressWarnings("unchecked")
                        protected <V extends ViewModel> V create(@NonNull String key, @NonNull Class<V> modelClass, @NonNull SavedStateHandle handle) {
                            return (V) new RedirectComponent(handle, application, configuration);
                        }
                    };
                    return new ViewModelProvider(viewModelStoreOwner, factory).get(RedirectComponent.class);
                }

                @Override
                public boolean requiresConfiguration() {
                    return true;
                }

                @Override
                public boolean canHandleAction(@NonNull Action action) {
                    return ACTION_TYPE.equals(action.getType());
                }

                @Override
                public boolean requiresView(@NonNull Action action) {
                    return false;
                }

                @NonNull
                @Override
                public List<String> getSupportedActionTypes() {
                    return Collections.singletonList(ACTION_TYPE);
                }

                @Override
                public boolean providesDetails() {
                    return true;
                }
            };

    public RedirectComponent(@NonNull SavedStateHandle savedStateHandle, @NonNull Application application,
                             @NonNull RedirectConfiguration configuration) {
        super(savedStateHandle, application, configuration);
    }

    @Override
    public boolean canHandleAction(@NonNull Action action) {
        return PROVIDER.canHandleAction(action);
    }

    @Override
    protected void handleActionInternal(@NonNull Activity activity, @NonNull Action action) throws ComponentException {
        String url = action instanceof RedirectAction ? ((RedirectAction) action).getUrl() : null;
        if (url == null || url.isEmpty()) {
            throw new ComponentException("Redirect action has no URL");
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Every query parameter of the returning URL becomes one field of the details.
     */
    @Override
    public void handleIntent(@NonNull Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            notifyException(new ComponentException("Redirect returned without data"));
            return;
        }
        try {
            JSONObject details = new JSONObject();
            for (String name : data.getQueryParameterNames()) {
                details.put(name, data.getQueryParameter(name));
            }
            notifyDetails(details);
        } catch (JSONException e) {
            notifyException(new ComponentException("Redirect details could not be built", e));
        } catch (ComponentException e) {
            notifyException(e);
        }
    }
}
