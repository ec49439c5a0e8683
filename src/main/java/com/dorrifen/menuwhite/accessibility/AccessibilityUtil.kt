/*
 * Sets the description, then a state description from the current accessibility callback, trimmed.
 * An unselected view or a blank state text sets the state to null.
 */
package com.dorrifen.menuwhite.accessibility

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Describes a selectable view: description is what is read for it, and a selected view also
 * announces its selected state.
 */
fun View.setSelectedStateDescription(selected: Boolean, description: String?) {
    contentDescription = description
    val selectedState = AccessibilityHandler.get().callback.selectedStateDescription.trim()
    ViewCompat.setStateDescription(this, if (selected && selectedState.isNotEmpty()) selectedState else null)
}
