// Stand-in for com.google.android.recaptcha.RecaptchaAction (reCAPTCHA SDK), not the real SDK.
package com.google.android.recaptcha

class RecaptchaAction private constructor(val action: String) {
    /**
     * Only LOGIN is defined here; the real class offers more actions.
     */
    companion object {
        @JvmField
        val LOGIN = RecaptchaAction("login")
    }
}
