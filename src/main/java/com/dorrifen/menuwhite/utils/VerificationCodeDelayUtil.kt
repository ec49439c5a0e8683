package com.dorrifen.menuwhite.utils

import android.content.Context

import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.DateUtils
import com.dorrifen.sdk.utils.Preferences

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Verification code input and request code delays
 */
fun resetVerificationAttemptsTimer(context: Context) {
    // A time of -1 with a zero delay makes the remaining time negative, so no wait is applied.
    Preferences.saveVerificationAttemptTime(context, -1L)
    Preferences.saveVerificationAttemptDelay(context, 0)
}

fun saveVerificationAttempt(context: Context) {
    Preferences.saveVerificationAttemptTime(context, System.currentTimeMillis())
    // The delay is read before it is overwritten, so each attempt steps 0→30→60→120→300 seconds,
    // then stays at 300.
    Preferences.saveVerificationAttemptDelay(context, getNextDelay(context))
}

/**
 * Returns the next delay that is going to be applied for code requesting
 */
private fun getNextDelay(context: Context): Int {
    return when (getCurrentDelay(context)) {
        0 -> 30
        30 -> 60
        60 -> 2 * 60
        else -> 5 * 60
    }
}

private fun getCurrentDelay(context: Context): Int {
    return Preferences.getVerificationAttemptDelay(context)
}

/**
 * Returns the resend code message with [remainingMillis] formatted as minutes and seconds
 */
fun getVerificationRemainingTimeString(remainingMillis: Long): String = StringResourceManager.get().getString(
    "resend_code_in",
    StringResourceParameter("time", DateUtils.dateToMinutesSecondsString(Date(remainingMillis)))
)

/**
 * Returns remaining in millis before user can request verification code or enter code
 */
fun getVerificationAttemptRemainingMillis(context: Context): Long {
    // Stored time plus delay in ms, minus now: for an attempt 10s ago with a 30s delay this is
    // 20000. A zero or negative value means no wait.
    return (Preferences.getVerificationAttemptTime(context) +
            TimeUnit.SECONDS.toMillis(Preferences.getVerificationAttemptDelay(context).toLong())) -
            System.currentTimeMillis()
}
