/*
 * A one-method contract; the implementer receives the redirect Intent and decides how to handle
 * it.
 */
package com.dorrifen.menuwhite.callbacks;

import android.content.Intent;

/**
 * Receives the redirect back into the app that ends a 3-D Secure check.
 */
public interface ThreeDRedirectCallback {

    void notifyRedirectComponent(Intent intent);
}
