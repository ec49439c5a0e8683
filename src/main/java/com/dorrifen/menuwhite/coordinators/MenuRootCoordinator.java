package com.dorrifen.menuwhite.coordinators;

import android.util.Log;

import com.android.volley.Response;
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

    public MenuRootCoordinator(MenuCoreModule coreModule) {
        this.coreModule = coreModule;
    }

    @Override
    public void init(Response.Listener<InitApplicationResponse> onInitFinished) {
        coreModule.initApplication(onInitFinished, error -> {
            Log.w(TAG, "initApplication failed", error);
            onInitFinished.onResponse(null);
        });
    }
}
