/*
 * Argument-free hook; it carries no reason or error, unlike TokenValidationErrorCallback.
 */
package com.dorrifen.sdk.modules.modulescallbacks.customercallbacks;

/**
 * Told when the customer's session has expired, once its data has been cleared.
 */
public interface LogoutCallback {

    void logout();
}
