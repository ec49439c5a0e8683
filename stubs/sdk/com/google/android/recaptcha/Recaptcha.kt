// Stand-in for com.google.android.recaptcha.Recaptcha (reCAPTCHA SDK), not the real SDK: it makes
// a local client that hands back a token, with no call to any outside service.
package com.google.android.recaptcha

import android.app.Application

object Recaptcha {

    suspend fun getClient(
        application: Application,
        siteKey: String,
        timeout: Long = 10000L
    ): Result<RecaptchaClient> {
        if (siteKey.isBlank()) {
            return Result.failure(IllegalArgumentException("Empty site key"))
        }
        return Result.success(StandInRecaptchaClient(application.packageName, siteKey))
    }

    private class StandInRecaptchaClient(
        private val packageName: String,
        private val siteKey: String
    ) : RecaptchaClient {
        private var counter = 0

        override suspend fun execute(action: RecaptchaAction, timeout: Long): Result<String> {
            // The timeout is ignored, and each token is plain text ending in a count kept per
            // client, such as ":login:1" and then ":login:2".
            counter++
            return Result.success("stand-in-token:$packageName:$siteKey:${action.action}:$counter")
        }
    }
}
