/*
 * One-method listener; the VolleyError passed in is the refresh failure that ended the session.
 */
package com.dorrifen.sdk.modules.modulescallbacks.customercallbacks;

import com.android.volley.VolleyError;

/**
 * Told when an expired token could not be refreshed, so the session is over.
 */
public interface TokenValidationErrorCallback {

    void onTokenValidationError(VolleyError error);
}
