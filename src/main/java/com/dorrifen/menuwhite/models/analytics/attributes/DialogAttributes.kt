/*
 * Names the attributes that go with the dialog event: which dialog was shown and its error code.
 * value returns an empty string without a Context.
 */
package com.dorrifen.menuwhite.models.analytics.attributes

import android.content.Context
import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Names of the attributes of the dialog event.
 */
enum class DialogAttributes(@StringRes private val resId: Int) {
    DIALOG_NAME(R.string.analytics_event_attribute_dialog_name),
    ERROR_CODE(R.string.analytics_event_attribute_error_code);

    fun value(context: Context?): String = context?.getString(resId).orEmpty()
}
