/*
 * Collects a table number and hands it to ConfigureOrderViewModel as a dine-in order. The confirm
 * button clears the old error and calls onOrderConfigured. The view model answers through three
 * events. wrongTableNumber puts an error on the input, and showDiscountConditionReducedDialog asks
 * whether to go on without discounts. onConfigurationSaved closes the screen.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.order.ConfigureOrderViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.PickupTime

/**
 * Asks for the table of a dine-in order placed without one. The number goes through the order
 * settings' rule; the screen closes with RESULT_OK once the table is saved.
 */
class TableNumberFragment : BaseFragment() {

    private lateinit var viewModel: ConfigureOrderViewModel
    private lateinit var tableInput: DefaultInputView

    override fun getScreenName(): Int = R.string.analytics_table_number

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = requireActivity().application
        // Always builds a ConfigureOrderViewModel, whatever class is asked for. The application
        // must implement AnalyticsCallback, or the cast throws.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ConfigureOrderViewModel(application, coreModule, application as AnalyticsCallback) as T
        }
        viewModel = ViewModelProvider(this, factory).get(ConfigureOrderViewModel::class.java)
        // Without a stored pickup time, the starting one is dine-in, with null as its first
        // argument and true as its last. It is set on every onCreate, even when the view model was
        // kept.
        viewModel.initialPickupTime = coreModule.pickupTimeSelected ?: PickupTime(null, OrderType.Type.DINEIN, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_table_number, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        tableInput = view.findViewById(R.id.table_number_input)
        tableInput.setHintText(getString("table"))
        // Shows a numeric keyboard, but whether the number is valid is still left to the view
        // model, which reports through wrongTableNumber.
        tableInput.setInputType(InputType.TYPE_CLASS_NUMBER)
        view.findViewById<MenuButton>(R.id.table_number_confirm_button).apply {
            title = getString("confirm")
            setOnClickListener {
                // Clearing first means a stale error disappears when the new number passes, and
                // returns only if wrongTableNumber fires again.
                tableInput.setErrorText(null)
                // Each time, a fresh dine-in pickup time is sent rather than initialPickupTime,
                // together with the raw input text.
                viewModel.onOrderConfigured(PickupTime(null, OrderType.Type.DINEIN, true), tableInput.inputText)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activeCoordinator?.setToolbarTitle(getString("table"))
        viewModel.wrongTableNumber.observe(viewLifecycleOwner) { tableInput.setErrorText(getString("wrong_number")) }
        viewModel.showDiscountConditionReducedDialog.observe(viewLifecycleOwner) {
            // Only the callback given here reaches the view model, through
            // onDiscountConditionReduced.
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                activity, getString("offer_not_available"), getString("discounts_not_available_dialog_description"),
                getString("continue"), getString("cancel"),
                { viewModel.onDiscountConditionReduced() })
        }
        viewModel.onConfigurationSaved.observe(viewLifecycleOwner) {
            activeCoordinator.finishActivity(Activity.RESULT_OK, Intent())
        }
    }
}
