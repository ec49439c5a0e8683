/*
 * The brand check runs inside the success callback of initApplication, so it sees what that call
 * stored. The listener is called exactly once on every path: directly when no brand is set, after
 * the brand resource load finishes or fails, or with null when initApplication itself fails.
 */
package com.dorrifen.menuwhite.coordinators;

import android.util.Log;

import com.android.volley.Response;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.InitApplicationResponse;

/**
 * Starts the application through MenuCoreModule.initApplication. A failed start, or an answer
 * without a brand, still ends the start with a null response, so the screens after the splash can
 * decide what to show (offline or no brand).
 */
public class MenuRootCoordinator implements RootCoordinator {

    private static final String TAG = "MenuRootCoordinator";

    private final MenuCoreModule coreModule;

    /**
     * One core module instance serves both the start call and the brand lookups that follow it.
     */
    public MenuRootCoordinator(MenuCoreModule coreModule) {
        this.coreModule = coreModule;
    }

    @Override
    public void init(Response.Listener<InitApplicationResponse> onInitFinished) {
        // The brand's config (colours, icons, features) is refreshed when the stored one is old,
        // and the stored one is applied otherwise; the start ends either way.
        coreModule.initApplication(response -> {
            // With no brand there is no customization set id to load resources for, so the start
            // ends here with the response as received.
            if (coreModule.getBrand() == null) {
                onInitFinished.onResponse(response);
                return;
            }
            // Both outcomes of the resource load pass the original init response on, never the
            // config, so a failed resource load looks the same to the caller as a successful one.
            BrandResourceManager.get().loadBrandResourcesByTime(coreModule.getBrand().getCustomizationSetId(),
                    config -> onInitFinished.onResponse(response), error -> onInitFinished.onResponse(response));
        }, error -> {
            Log.w(TAG, "initApplication failed", error);
            // The error object goes only to the log; the caller receives null, so a null response
            // is its only sign of a failed start.
            onInitFinished.onResponse(null);
        });
    }
}
