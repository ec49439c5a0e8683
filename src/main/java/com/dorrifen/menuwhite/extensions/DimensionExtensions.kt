/*
 * Three entry points share one dp-to-pixel conversion, e.g. 10 dp at density 2.625 gives 26.25,
 * which rounds to 26. On the JVM all three would compile to a static getDpToPx(int), so the
 * JvmName annotations give each one a distinct name for Java callers.
 */
@file:JvmName("DimensionExtensions")

package com.dorrifen.menuwhite.extensions

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Converts density-independent pixels to pixels with the display's density, rounded to the
 * nearest pixel. No Context is needed, so it works in adapters and layout managers alike.
 */
fun getDpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * The same conversion as [getDpToPx] for a receiver, e.g. `24.getDpToPx()`.
 */
@JvmName("intGetDpToPx")
fun Int.getDpToPx(): Int = getDpToPx(this)

/**
 * Property form of the conversion, e.g. `24.dpToPx`.
 */
val Int.dpToPx: Int
    /**
     * Without this name the property getter would be getDpToPx(int), the same JVM signature as the
     * top-level function.
     */
    @JvmName("intDpToPx")
    get() = getDpToPx(this)
