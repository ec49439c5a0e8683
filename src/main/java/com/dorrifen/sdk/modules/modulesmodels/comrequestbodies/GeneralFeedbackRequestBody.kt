package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

/**
 * Structures data representing feedback about the application
 */
data class GeneralFeedbackRequestBody(var comment: String) : RequestBody()
