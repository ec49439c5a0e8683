package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

/**
 * The code the customer received to confirm a changed email or phone number.
 */
data class ConfirmationCodeBody(var code: String) : RequestBody()
