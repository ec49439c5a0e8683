package com.dorrifen.menuwhite.callbacks;

/**
 * Implemented by the Application to describe the app itself.
 */
public interface ApplicationInfoCallback {

    /**
     * The URI scheme that redirects back into this app start with, for example after a
     * 3-D Secure check in the browser.
     */
    String getApplicationScheme();
}
