package com.dorrifen.menuwhite.overlay

import android.content.Context
import android.text.InputFilter
import android.widget.ImageButton
import android.widget.LinearLayout

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.DiscountUtils
import com.dorrifen.menuwhite.utils.FilterEmojisUtils
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.input.LargeInputView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Overlay for typing a promo code by hand. The code is redeemed at once; onFinished gets the
 * promotion it added and whether the customer's order count misses the promotion's condition.
 */
abstract class EnterPromoCodeOverlay(context: Context) : LinearLayout(context) {

    private lateinit var viewPromoCodeInput: LargeInputView
    private lateinit var buttonDone: ImageButton
    private val resources = StringResourceManager.get()
    private val coreModule = MenuCoreModule.get()

    init {
        initViews()
    }

    private fun initViews() {
        val view = inflate(context, R.layout.credit_amount_view, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        viewPromoCodeInput = view.findViewById(R.id.view_promotion_code_input)
        viewPromoCodeInput.setAllCapsFilter(arrayOf(InputFilter.AllCaps(), FilterEmojisUtils.getFilter()))
        viewPromoCodeInput.setInputContentDescription(AccessibilityHandler.get().callback.enterPromoCodeInput)
        viewPromoCodeInput.setHint(resources.getString("promo_code"))
        view.findViewById<MenuTextView>(R.id.tvDescription).text = resources.getString("promo_code_desc")
        buttonDone = view.findViewById(R.id.promotion_code_button_done)
        buttonDone.contentDescription = AccessibilityHandler.get().callback.enterPromoCodeConfirmButton
        buttonDone.setOnClickListener {
            if (viewPromoCodeInput.inputText.isNotBlank()) redeem(viewPromoCodeInput.inputText.trim())
        }
    }

    abstract fun onFinished(promotionId: Long, orderCountNotMet: Boolean)

    private fun redeem(code: String) {
        buttonDone.isEnabled = false
        coreModule.applyCoupon(code, { response ->
            val discount = response.discount
            coreModule.getOrderCount({
                onFinished(discount.id, !DiscountUtils.isOrderCountConditionFulfilled(discount, it.orderCount.toLong()))
            }, {
                onFinished(discount.id, false)
            })
        }, { error ->
            buttonDone.isEnabled = true
            ErrorHelper.handleError(context, error)
        })
    }
}
