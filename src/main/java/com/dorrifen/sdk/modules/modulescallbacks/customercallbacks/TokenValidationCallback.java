/*
 * Two-branch callback; only the failure branch carries data, the VolleyError from the failed check
 * or refresh.
 */
package com.dorrifen.sdk.modules.modulescallbacks.customercallbacks;

import com.android.volley.VolleyError;

/**
 * Answer of CustomerModule.checkToken: the token is valid (refreshed if it had expired), or it
 * could not be made valid.
 */
public interface TokenValidationCallback {

    void tokenValidationValid();

    void tokenValidationError(VolleyError error);
}
