package com.dorrifen.menuwhite.overlay

import android.content.Context
import android.text.InputFilter
import android.widget.ImageButton
import android.widget.LinearLayout

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.FilterEmojisUtils
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.input.LargeInputView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PostReferralCodeBody
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Overlay for adding a friend's referral code at checkout; onFinished runs once the code is
 * accepted.
 */
abstract class ReferralCodeOverlay(context: Context) : LinearLayout(context) {

    private lateinit var viewCodeInput: LargeInputView
    private lateinit var buttonDone: ImageButton
    private val strings = StringResourceManager.get()

    init {
        val view = inflate(context, R.layout.credit_amount_view, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        viewCodeInput = view.findViewById(R.id.view_promotion_code_input)
        viewCodeInput.setAllCapsFilter(arrayOf(InputFilter.AllCaps(), FilterEmojisUtils.getFilter()))
        viewCodeInput.setHint(strings.getString("referral_code"))
        view.findViewById<MenuTextView>(R.id.tvDescription).text = strings.getString("referral_code_description")
        buttonDone = view.findViewById(R.id.promotion_code_button_done)
        buttonDone.setOnClickListener {
            if (viewCodeInput.inputText.isNotBlank()) send(viewCodeInput.inputText.trim())
        }
    }

    abstract fun onFinished()

    private fun send(code: String) {
        buttonDone.isEnabled = false
        MenuCoreModule.get().postReferralCode(PostReferralCodeBody(code), {
            onFinished()
        }, { error ->
            buttonDone.isEnabled = true
            ErrorHelper.handleError(context, error)
        })
    }
}
