/*
 * Argument-free, result-free hook; how the mandatory update is presented is left entirely to the
 * implementer.
 */
package com.dorrifen.sdk.modules.modulescallbacks;

/**
 * Registered by the app's start on MenuCoreModule; the network layer calls it when the server
 * answers that this app version must be updated before it answers anything else.
 */
public interface ForceUpdateCallback {

    void showForceUpdate();
}
