/*
 * Shows a bottom sheet where the user types a tip amount. The amount, currency and handler come
 * from the constructor and setITipsHandler, or, after recreation, from the saved bundle and the
 * parent fragment. onCreateView prefills the input with a shortened amount and limits input to
 * digits and '.'. It colors the done button by whether a starting amount exists, then swaps that
 * background as the text becomes empty or not. Tapping the check icon passes non-empty text to the
 * handler, then hides the keyboard and dismisses the sheet.
 */
package com.dorrifen.menuwhite.views.molecules.tips

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.RelativeLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.fragments.tips.ITipsHandler
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.inputfields.MenuInput
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class BottomAddTipsSheetDialog(
        var defaultTip: String = "",
        var currency: String = "",
        var calculatedTipAMount: String = ""
) : BottomSheetDialogFragment() {

    private var currencyTV: MenuTextView? = null
    private var iTipsHandler: ITipsHandler? = null
    private var viewTipsInput: MenuInput? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made again with no arguments after recreation: the amounts come from the saved state and
        // the tip goes to the summary that shows this dialog.
        savedInstanceState?.let {
            currency = it.getString("currency", currency)
            calculatedTipAMount = it.getString("calculated_tip_amount", calculatedTipAMount)
        }
        // A handler given through setITipsHandler before onCreate takes precedence. Otherwise the
        // parent fragment is used only if it implements ITipsHandler, and clicks with no handler
        // just close the sheet.
        if (iTipsHandler == null) iTipsHandler = parentFragment as? ITipsHandler
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.add_tips_amount_bottom_dialog, container, false)
        currencyTV = view.findViewById(R.id.currencyTV)
        currencyTV?.setText(currency)
        currencyTV?.setTextColor(ResourceManager.getFontDefaultColor(context))

        viewTipsInput = view.findViewById(R.id.view_tips_input)
        viewTipsInput?.hint = StringResourceManager.get().getString("tip_input_placeholder")
        viewTipsInput?.setText(getFormattedTipValue(calculatedTipAMount))
        viewTipsInput?.contentDescription = AccessibilityHandler.get().callback.tipsAmountInput
        viewTipsInput?.inputType = InputType.TYPE_CLASS_PHONE
        // Accepted characters are limited to availableDigits, while the phone input type chooses
        // the keypad.
        viewTipsInput?.keyListener = DigitsKeyListener.getInstance(availableDigits)
        viewTipsInput?.setMaxLength(lenght)
        viewTipsInput?.requestFocus()

        val tipsButtonDone: RelativeLayout = view.findViewById(R.id.tips_button_done)
        // The background resource must be set first, because setDoneButtonColor reads it back and
        // casts it to GradientDrawable. It then fills that drawable with the accent color when
        // there is a starting amount.
        tipsButtonDone.setBackgroundResource(doneButtonBackgroundResource())
        setDoneButtonColor(tipsButtonDone)
        val handler = Handler(Looper.getMainLooper())
        // Posting to the main looper runs the keyboard request 300 ms after onCreateView returns,
        // not while the view is still being built.
        handler.postDelayed({ Utils.showKeyboard(context, viewTipsInput) }, 300)

        val checkIconImageButton: ImageButton = view.findViewById(R.id.checkIcon)
        checkIconImageButton.contentDescription = AccessibilityHandler.get().callback.tipsApplyButton
        checkIconImageButton.setOnClickListener {
            // The text goes to the handler as typed, without passing through getFormattedTipValue.
            // The keyboard is hidden and the sheet dismissed whether or not anything was sent.
            if (!TextUtils.isEmpty(viewTipsInput?.text.toString()) && iTipsHandler != null) {
                iTipsHandler!!.onTipsSelected(viewTipsInput?.text.toString())
            }
            val imm: InputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
            dismiss()
        }

        viewTipsInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Each change loads a drawable resource afresh, replacing the one setDoneButtonColor
            // tinted, so the button follows the current text rather than the starting amount.
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(s.toString())) {
                    tipsButtonDone.setBackgroundResource(R.drawable.rounded_orange)
                } else {
                    tipsButtonDone.setBackgroundResource(R.drawable.rounded_gray)
                }
            }
        })
        return view
    }

    private fun doneButtonBackgroundResource(): Int {
        return if (calculatedTipAMount.length > 0) {
            R.drawable.rounded_orange
        } else {
            R.drawable.rounded_gray
        }
    }

    /**
     * Saves the amounts the dialog was opened with, not the current input text, under the keys
     * that onCreate reads back; defaultTip is not saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currency", currency)
        outState.putString("calculated_tip_amount", calculatedTipAMount)
    }

    fun setITipsHandler(iTipsHandler: ITipsHandler) {
        this.iTipsHandler = iTipsHandler
    }

    // Too long amounts lose everything from the last decimal separator on, and any other separators
    fun getFormattedTipValue(amount: String): String {
        // Example with '.' as the separator: '1234.56' has 7 characters, more than lenght 6, so
        // the cut at index 4 leaves '1234'. '12.50' has 5 characters and is returned as is, as is
        // a long amount with no separator.
        var tip = amount
        val decimalSeparator: String? = MenuCoreModule.get().country.currencySettings.decimalSeparator
        if (tip.length > lenght) {
            if (amount.contains(decimalSeparator!!)) {
                val indexOfNumber = amount.lastIndexOf(decimalSeparator[0])
                val subString = amount.substring(0, indexOfNumber)
                tip = subString.replace(decimalSeparator, "")
            }
        }
        return tip
    }

    private fun setDoneButtonColor(view: View?) {
        val background: Drawable? = view?.background
        val gradientDrawable = background as GradientDrawable
        // Tests the starting amount, not the current text, the same check that
        // doneButtonBackgroundResource uses.
        if (calculatedTipAMount.length > 0) {
            gradientDrawable.setColor(ResourceManager.getAccentDefault(context))
        } else {
            // The gray drawable is applied as the background, keeping its own fill color.
            view?.setBackgroundResource(R.drawable.rounded_gray)
        }
    }

    companion object {
        /**
         * availableDigits feeds DigitsKeyListener for the input, and lenght is both the input's
         * maximum length and the threshold in getFormattedTipValue.
         */
        val availableDigits = "0123456789."
        val lenght = 6
    }
}
