/*
 * A flat response holding the status code, status text, server date and the Data payload.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.auth

data class GetRecaptchaKeyResponse(
    val code: Int,
    val `data`: Data,
    val serverDate: String,
    val status: String
)
