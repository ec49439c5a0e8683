/*
 * Supplies a single IType whose name resource is resolved through IType.value when the event is
 * logged.
 */
package com.dorrifen.menuwhite.models.analytics.type

import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Event logged when an alert dialog is shown.
 */
enum class DialogType(@StringRes override val eventName: Int) : IType {
    DIALOG(R.string.analytics_event_name_dialog);
}
