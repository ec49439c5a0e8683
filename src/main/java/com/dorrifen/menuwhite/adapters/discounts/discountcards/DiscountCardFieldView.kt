/*
 * Holds one editable discount-card field row and writes what the user types straight into the
 * bound DiscountCardField. Styling, accessibility labels and a focus callback are set once when
 * the holder is created. bind then points the holder at a field and fills in the hint, text,
 * subtext or error, IME action and keyboard type. bind must run before any text change, because
 * the watcher reads the lateinit field.
 */
package com.dorrifen.menuwhite.adapters.discounts.discountcards

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.models.discountcards.DiscountCardField
import com.dorrifen.sdk.resources.StringResourceManager

class DiscountCardFieldView(
    itemView: View,
    private val onFieldFocusedListener: (DefaultInputView) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    val fieldInputView = itemView.findViewById<DefaultInputView>(R.id.field).apply {
        setBackgroundColor(ResourceManager.getBackgroundDefault(itemView.context))
        ellipsize = TextUtils.TruncateAt.END
        // Set content descriptions for accessibility
        setInputContentDescription(AccessibilityHandler.get().callback.discountCardInput)
        setInputInfoContentDescription(AccessibilityHandler.get().callback.discountCardInputTopLabel)
        setErrorTextContentDescription(AccessibilityHandler.get().callback.discountCardInputBottomLabel)
        setContentDescriptionForEditTextIcon(
            AccessibilityHandler.get().callback.discountCardInputClearButton
        )

        // Only gaining focus is reported, and the callback receives this input view so the owner
        // can track it.
        addOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onFieldFocusedListener(this)
            }
        }
    }

    private lateinit var discountCardField: DiscountCardField

    init {
        // Set listener for text changes on the input
        fieldInputView.addOnTextChangeListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit mutates the bound model object itself, so whoever holds that
                // DiscountCardField sees the typed value.
                discountCardField.value = s.toString()
                fieldInputView.setDescriptionSubtext(discountCardField.tooltip)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    fun bind(field: DiscountCardField, lastField: Boolean) {
        // This is assigned before inputText so that any text change fired while filling the input
        // is written to this field, not to the one bound before.
        discountCardField = field
        fieldInputView.apply {
            // Only isRequired == true adds the suffix, so null or false shows the bare label. For
            // the label Card number the hint becomes Card number (x), where x is the string stored
            // under the key required.
            hintText =
                if (discountCardField.isRequired == true) String.format(
                    "%s (%s)",
                    discountCardField.label,
                    StringResourceManager.get().getString("required")
                )
                else discountCardField.label
            inputText = discountCardField.value.orEmpty()
            if (discountCardField.isValid) {
                setDescriptionSubtext(discountCardField.tooltip)
            } else {
                customError = discountCardField.validationError
            }
            // The last field gets Done and every other field gets Next, so the keyboard steps
            // through the list.
            imeOptions =
                if (lastField) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
            inputType =
                if (discountCardField.isNumeric) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
    }
}
