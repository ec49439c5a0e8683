/*
 * One-method listener receiving the Volley error object itself, so its status and response stay
 * inspectable.
 */
package com.dorrifen.sdk.modules.modulescallbacks;

import com.android.volley.VolleyError;

/**
 * Told about every failed request sent through CommModule, besides the request's own error
 * listener.
 */
public interface OnVolleyError {

    void onVolleyError(VolleyError error);
}
