/*
 * Registration screens use these shared helpers to show a validation error on an input field,
 * focusing it and raising the keyboard, or to clear the error when the message is null or empty.
 */
package com.dorrifen.menuwhite.fragments.authfragments

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView

open class BaseRegistrationFragment : BaseFragment() {


    protected fun showValidationError(error: String?, view: DefaultInputView) {
        if (!TextUtils.isEmpty(error)) {
            // The keyboard call is only posted here, so the custom error is set first and focus
            // follows about 300 ms later.
            showKeyboard(view.inputMenu)
            view.setCustomError(error)
        } else {
            view.removeError(null)
        }
    }

    protected fun showKeyboard(view: View) {
        // Focus the view and open the keyboard after a short delay on the main thread
        Handler(Looper.getMainLooper()).postDelayed({
            view.requestFocus()
            Utils.showKeyboard(context, view)
        }, 300)
    }
}
