/*
 * Pairs a nullable Volley error with a nullable parsed error response.
 */
package com.dorrifen.menuwhite.models.feedback

import com.android.volley.VolleyError
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ErrorResponse

data class FeedbackError(var volleyError: VolleyError?, var errorMessage: ErrorResponse?)
