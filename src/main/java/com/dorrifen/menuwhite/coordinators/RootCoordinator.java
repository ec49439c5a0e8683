/*
 * A single entry point that takes a Volley Response.Listener; MenuRootCoordinator is an
 * implementation that may pass that listener a null response.
 */
package com.dorrifen.menuwhite.coordinators;

import com.android.volley.Response;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.InitApplicationResponse;

/**
 * Starts the application before the first screen: the listener is told once the start has ended,
 * whether it succeeded or not.
 */
public interface RootCoordinator {
    void init(Response.Listener<InitApplicationResponse> onInitFinished);
}
