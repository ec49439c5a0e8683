package com.dorrifen.sdk.modules.modulescallbacks.customercallbacks;

/**
 * Told once the customer's session data has been cleared.
 */
public interface LogoutCallback {

    void logout();
}
