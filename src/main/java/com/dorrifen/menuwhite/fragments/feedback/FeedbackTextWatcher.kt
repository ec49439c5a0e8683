/*
 * Watches the feedback text and clears the text area's error message once it holds a
 * non-whitespace character.
 */
package com.dorrifen.menuwhite.fragments.feedback

import android.text.Editable
import android.text.TextWatcher
import com.dorrifen.menuwhite.views.molecules.textareaview.TextAreaView

/**
 * Clears the empty-feedback error of the text area as soon as some non-blank text is typed.
 */
class FeedbackTextWatcher(private val textAreaView: TextAreaView) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Null, empty or whitespace-only text leaves any error as it is, and this watcher never
        // sets one.
        if (!s.isNullOrBlank()) {
            textAreaView.setErrorTextWithMessage(null)
        }
    }
}
