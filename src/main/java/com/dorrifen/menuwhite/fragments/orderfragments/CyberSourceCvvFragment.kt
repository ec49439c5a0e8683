/*
 * Collects the card CVV and packs it, with the reference id from the arguments, into a JSON
 * object. That object is Base64-encoded as the auth info of a request posted for the CyberSource
 * processor id. A progress overlay covers the screen while the request runs. Success finishes the
 * activity with RESULT_OK; failure hides the overlay, shows the error and leaves the screen open
 * for another try.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.models.AuthInfo
import com.dorrifen.sdk.models.PPProperties
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.AuthPaymentRequestBody
import com.google.gson.JsonObject

/**
 * After CyberSource has collected the device data, asks for the card's CVV and authorizes the
 * payment with it and the payer authentication reference id.
 */
class CyberSourceCvvFragment : BaseFragment() {

    private lateinit var inputView: DefaultInputView

    override fun getScreenName(): Int {
        return R.string.analytics_cybersource_cvv
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_enter_receipt_code, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        view.findViewById<MenuTextView>(R.id.tvTitle).apply {
            setTextViewStyle(1)
            text = getString("validate_cvv")
        }
        inputView = view.findViewById<DefaultInputView>(R.id.inputView).apply {
            hintText = getString("credit_card_cvv_hint")
            // A number keypad with the password variation, so the digits are masked as typed.
            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        }
        view.findViewById<MenuButton>(R.id.btnConfirm).apply {
            setTitle(getString("confirm"))
            setOnClickListener { confirm() }
        }
        return view
    }

    private fun confirm() {
        val cvv = inputView.inputText?.trim()
        // Only an empty or blank entry is refused here; no other format check is made on this
        // screen.
        if (cvv.isNullOrEmpty()) {
            inputView.setCustomError(getString("empty_cvv_error"))
            return
        }
        Utils.hideKeyboard(activity)
        val result = JsonObject().apply {
            // When the argument is missing, Gson adds the reference_id key with a JSON null value.
            addProperty("reference_id", arguments?.getString(OrderActivity.EXTRA_CYBERSOURCE_REFERENCE_ID))
            addProperty("cvv", cvv)
        }
        val properties = PPProperties()
        // The JSON text is turned into UTF-8 bytes and encoded with the DEFAULT flag, which
        // inserts line breaks into long output.
        properties.authInfo = AuthInfo(Base64.encodeToString(result.toString().toByteArray(), Base64.DEFAULT))
        activeCoordinator.showProgressOverlay(true)
        // The success callback comes first, then the request body, then the error callback.
        coreModule.postAuthPayment({
            activeCoordinator.showProgressOverlay(false)
            activeCoordinator.finishActivity(Activity.RESULT_OK, null)
        }, AuthPaymentRequestBody(coreModule.getPaymentProcessorId(PaymentProcessorType.CYBERSOURCE), properties), { error ->
            activeCoordinator.showProgressOverlay(false)
            ErrorHelper.handleError(context, error)
        })
    }
}
