package com.dorrifen.sdk.modules.modulescallbacks;

/**
 * Registered by the host screen on MenuCoreModule, which keeps it for the screens that ask the
 * customer to update the app.
 */
public interface ForceUpdateCallback {
}
