/*
 * Carries the recaptcha_key string nested inside GetRecaptchaKeyResponse's data field.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.auth

data class Data(
    val recaptcha_key: String
)
