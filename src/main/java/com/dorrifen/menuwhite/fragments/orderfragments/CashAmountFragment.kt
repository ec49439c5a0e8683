/*
 * Shows a title, a description and a decimal number field, and checks the typed cash amount
 * against the amount requested in the fragment's arguments when confirm is tapped. A valid amount
 * closes the screen through the coordinator with an OK result that carries the amount as a double.
 * An unreadable or too small amount shows an error under the field, and the screen stays open.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.PaymentViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView

/**
 * Asks how much cash the customer pays with, at least the amount requested (in cents), and hands
 * it back in currency units.
 */
class CashAmountFragment : BaseFragment() {

    private lateinit var inputView: DefaultInputView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_enter_receipt_code, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        view.findViewById<MenuTextView>(R.id.tvTitle).apply {
            setTextViewStyle(1)
            text = getString("enter_cash_amount")
        }
        view.findViewById<MenuTextView>(R.id.tvDescription).apply {
            setTextViewStyle(7)
            text = getString("enter_cash_amount_description")
        }
        inputView = view.findViewById<DefaultInputView>(R.id.inputView).apply {
            hintText = getString("amount")
            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        }
        view.findViewById<MenuButton>(R.id.btnConfirm).apply {
            setTitle(getString("confirm"))
            setOnClickListener { confirm() }
        }
        return view
    }

    private fun confirm() {
        // A comma is read as a decimal point, so "12,5" and "12.5" both give 12.5. Text that is
        // still not a number gives null.
        val amount = inputView.inputText?.trim()?.replace(',', '.')?.toDoubleOrNull()
        val requested = arguments?.getDouble(OrderActivity.EXTRA_CASH_AMOUNT_REQUESTED) ?: 0.0
        // The amount is turned into cents and rounded before the comparison. With 1250 requested,
        // 12.5 gives 1250 and passes, while 12.49 gives 1249 and is refused. Without the argument
        // the requested amount is 0.
        if (amount == null || Math.round(amount * 100) < requested) {
            inputView.setCustomError(getString("low_cash_amount"))
            return
        }
        Utils.hideKeyboard(activity)
        activeCoordinator.finishActivity(Activity.RESULT_OK, Intent().putExtra(PaymentViewModel.EXTRA_CASH_AMOUNT, amount))
    }
}
