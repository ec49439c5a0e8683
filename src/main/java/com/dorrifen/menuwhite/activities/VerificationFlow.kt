/*
 * Stores the flow in an intent as its ordinal: attachTo writes it as an int extra, and getFrom
 * reads it back, returning null when the extra is absent.
 */
package com.dorrifen.menuwhite.activities

import android.content.Intent

enum class VerificationFlow {
    EMAIL,
    PHONE;

    fun attachTo(intent: Intent) {
        intent.putExtra("BUNDLE_VERIFICATION_FLOW", this.ordinal)
    }

    companion object {

        @JvmStatic
        fun getFrom(intent: Intent): VerificationFlow? {
            val ordinal = intent.getIntExtra("BUNDLE_VERIFICATION_FLOW", -1)
            return if (ordinal > -1) values()[ordinal] else null
        }
    }
}
