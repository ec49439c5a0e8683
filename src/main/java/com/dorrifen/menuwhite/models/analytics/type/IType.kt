/*
 * Shared by all the event enums: each supplies a name resource, and value resolves it, returning
 * an empty string without a Context.
 */
package com.dorrifen.menuwhite.models.analytics.type

import android.content.Context
import androidx.annotation.StringRes

/**
 * An analytics event type; the event name is a string resource.
 */
interface IType {
    @get:StringRes
    val eventName: Int

    fun value(context: Context?): String = context?.getString(eventName).orEmpty()
}
