/*
 * Body with a single reassignable email property and data-class value equality.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth

import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody

data class ResetPasswordRequest(var email: String) : RequestBody()
