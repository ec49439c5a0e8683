package com.dorrifen.menuwhite.utils

import android.util.Pair

/**
 * Empty input gives an empty string; separators inside keys or values are not escaped, so the
 * output may not split back into the same pairs.
 */
fun pairListToString(pairs: List<Pair<String, String>>, keySeparator: String, pairSeparator: String): String =
    pairs.joinToString(separator = pairSeparator) { "${it.first}${keySeparator}${it.second}" }
