/*
 * Small string helpers that join key-value pairs into one string and format a minute count as a
 * duration.
 */
package com.dorrifen.menuwhite.utils

import android.util.Pair

/**
 * Pairs (a,1) and (b,2) with "=" and "&" give "a=1&b=2"; an empty list gives "".
 */
fun pairListToString(pairs: List<Pair<String, String>>, keySeparator: String, pairSeparator: String): String =
    pairs.joinToString(separator = pairSeparator) { "${it.first}${keySeparator}${it.second}" }

object StringUtils {

    /**
     * Duration such as "45 min", "2 h" or "1 h 5 min"; negative input counts as zero.
     */
    @JvmStatic
    fun getHoursMinutesFromMinutes(minutes: Long): String {
        val total = minutes.coerceAtLeast(0)
        val hours = total / 60
        val rest = total % 60
        // 125 minutes gives hours 2 and rest 5, so "2 h 5 min".
        return when {
            hours == 0L -> "$rest min"
            rest == 0L -> "$hours h"
            else -> "$hours h $rest min"
        }
    }
}
