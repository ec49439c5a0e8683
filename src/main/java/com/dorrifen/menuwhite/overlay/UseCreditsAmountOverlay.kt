/*
 * Lets the user type an amount of loyalty credit to spend, checks it against the banked balance
 * and, optionally, the cart subtotal, then stores it in hundredths on a punch loyalty module.
 * Construction inflates the layout, sets up the input filters, the text watcher and the done
 * button, prefills an earlier amount when either flag is set, and finally disables the button. The
 * watcher enables the button again once the typed text is worth at least one hundredth. Pressing
 * done runs handleEnterAmount, which either shows an error in the input or saves the amount and
 * hands control to the subclass through onFinished.
 */
package com.dorrifen.menuwhite.overlay

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.FilterEmojisUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.input.LargeInputView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.PunchLoyaltyModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * checkCartAmount adds a cap at the cart subtotal. Either flag makes the input start with the
 * punch module's creditsToBeUsed.
 */
abstract class UseCreditsAmountOverlay(context: Context,
                                       private val checkCartAmount: Boolean,
                                       private val hasSetAmount: Boolean) : ConstraintLayout(context) {

    private lateinit var viewPromoCodeInput: LargeInputView
    private lateinit var buttonDone: ImageButton
    private lateinit var tvDescription: MenuTextView
    private var resources = StringResourceManager.get()
    private var coreModule = MenuCoreModule.get()

    /**
     * Attached in initViews. On each change it clears any shown error, swaps a comma for a dot and
     * parses the text, with unparsable text counting as 0. It enables done only when the value
     * times 100 reaches 1: "0,5" gives 50 and enables the button, while "0" gives 0 and leaves it
     * disabled.
     */
    private var onTableInputTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            buttonDone.isEnabled = s.isNotEmpty() && ((s.toString().replace(",", ".").toDoubleOrNull() ?: 0.0) * 100 >= 1)
            viewPromoCodeInput.removeError()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    init {
        initViews()
    }

    private fun initViews() {
        val view = inflate(context, R.layout.credit_amount_view, this)
        val promotionCodeContainer = view.findViewById<ConstraintLayout>(R.id.promotion_code_container)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        viewPromoCodeInput = view.findViewById(R.id.view_promotion_code_input)
        // Limits the amount to two decimals, which matches the times-100 conversion to hundredths
        // used everywhere else.
        viewPromoCodeInput.setInputTypeNumbersWithDecimals(2)
        viewPromoCodeInput.setAllCapsFilter(arrayOf(InputFilter.AllCaps(), FilterEmojisUtils.getFilter()))
        viewPromoCodeInput.setInputContentDescription(AccessibilityHandler.get().callback.enterPromoCodeInput)
        buttonDone = view.findViewById(R.id.promotion_code_button_done)
        buttonDone.background = getButtonDrawable()
        buttonDone.contentDescription = AccessibilityHandler.get().callback.enterPromoCodeConfirmButton
        // The click handler repeats the enabled and non-empty checks before validating, so a
        // disabled or blank state never reaches handleEnterAmount.
        buttonDone.setOnClickListener {
            if(buttonDone.isEnabled && viewPromoCodeInput.inputText.isNotEmpty()) handleEnterAmount()
        }
        promotionCodeContainer.isClickable = true
        // Tapping anywhere in the container shows the keyboard for the inner large_input field.
        promotionCodeContainer.setOnClickListener { Utils.showKeyboard(context, viewPromoCodeInput.findViewById(R.id.large_input)) }
        viewPromoCodeInput.setOnTextChangeListener(onTableInputTextWatcher)
        viewPromoCodeInput.setHint(resources.getString("amount"))

        if(checkCartAmount || hasSetAmount) {
            if(coreModule.loyaltyModule is PunchLoyaltyModule) {
                val loyaltyModule = coreModule.loyaltyModule as PunchLoyaltyModule
                viewPromoCodeInput.setText(CurrencyUtils.getFormattedLocalizedCurrencyWithoutCurrency(loyaltyModule.creditsToBeUsed))
            }
        }

        tvDescription = view.findViewById(R.id.tvDescription)
        tvDescription.setTextViewStyle(28)
        tvDescription.setBackgroundColor(ResourceManager.getBackgroundPoop(context))

        if(coreModule.customerAccountLoyalty != null) {
            tvDescription.text = resources.getString("you_have_credit_balance", StringResourceParameter("credit_balance", CurrencyUtils.getFormattedLocalizedCurrency(coreModule.customerAccountLoyalty.bankedCurrency, coreModule.brand.currency, coreModule.country.currencySettings)))
        }

        // Runs last, so the done button starts disabled whatever text the prefill put in, until
        // the next text change.
        setData()
    }

    /**
     * Called only after a valid amount has been accepted. Error paths keep the overlay open.
     */
    abstract fun onFinished()

    private fun handleEnterAmount() {
        // Returns without any feedback when there is no loyalty account or the input is empty.
        if (coreModule.customerAccountLoyalty == null || viewPromoCodeInput.inputText.isEmpty()) return

        //Verify the available credits
        if(coreModule.customerAccountLoyalty.bankedCurrency!! < viewPromoCodeInput.inputText.replace(",", ".").toDouble() * 100) {
            //Return error
            viewPromoCodeInput.setErrorWithText(resources.getString("change_amount_error", StringResourceParameter("variable_amount", CurrencyUtils.getFormattedLocalizedCurrency(coreModule.customerAccountLoyalty.bankedCurrency, coreModule.brand.currency, coreModule.country.currencySettings))))
        } else {
            //Verify the cart amount
            if(checkCartAmount && viewPromoCodeInput.inputText.replace(",", ".").toDouble() * 100 > coreModule.cartSubtotalValue) {
                //Return error
                viewPromoCodeInput.setErrorWithText(resources.getString("change_amount_error", StringResourceParameter("variable_amount", CurrencyUtils.getFormattedLocalizedCurrency(coreModule.cartSubtotalValue.toDouble(), coreModule.brand.currency, coreModule.country.currencySettings))))
            } else {
                //Save the amount
                (coreModule.loyaltyModule as? PunchLoyaltyModule)?.setCreditToBeUsed(viewPromoCodeInput.inputText.replace(",", ".").toDouble() * 100)
                // With a punch loyalty module, the amount is saved in hundredths before onFinished,
                // so the callback sees the updated credit.
                onFinished()
            }
        }
    }


    private fun setData() {
        buttonDone.isEnabled = false
        viewPromoCodeInput.requestFocus()
    }

    /**
     * Builds an oval background that is the accent colour when enabled and the disabled colour
     * otherwise.
     */
    private fun getButtonDrawable(): Drawable {
        val enabledDrawable = GradientDrawable()
        val disabledDrawable = GradientDrawable()
        enabledDrawable.setColor(ResourceManager.getAccentDefault(context))
        enabledDrawable.shape = GradientDrawable.OVAL
        disabledDrawable.setColor(ResourceManager.getButtonDisabled(context))
        disabledDrawable.shape = GradientDrawable.OVAL
        val drawable = StateListDrawable()
        // StateListDrawable uses the first state set that matches. The not-enabled entry must
        // therefore come before the empty set, because the empty set matches every state.
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
        drawable.addState(intArrayOf(), enabledDrawable)
        return drawable
    }

}
