/*
 * Builds the pickup order settings screen around ConfigureOrderViewModel. The fragment forwards
 * user actions (save, date picker, filter taps) to the view model or the coordinator and renders
 * what the view model's LiveData emits. Pickup times flow into a single TimeSelectionAdapter,
 * which also holds the table input and the selected PickupTime that onSave reads back. Working
 * days arrive separately: they disable dates in the adapter and, when requested, open a date
 * picker whose choice reloads the data. Dialog confirmations call back into the view model, and
 * its final events close the activity.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.order_configuration.TimeSelectionAdapter
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.data.OrderInAdvanceData
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.components.OrderTypeFiltersComponent
import com.dorrifen.menuwhite.viewmodels.order.ConfigureOrderViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.configureordertype.ConfigureOrderTypeView
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.PickupTime
import java.util.Calendar

/**
 * Order settings of a pickup order: the order type (dine-in, takeout, curbside), the table for
 * dine-in and the time or day for the others. Closes with RESULT_OK once the view model has saved
 * the choice; the extras tell the caller which cart items the new type cannot take.
 */
class ConfigureOrderFragment : BaseFragment(), TimeSelectionAdapter.OnTimeSelectedListener,
    OrderTypeFiltersComponent.OnFilterClickListener {

    private lateinit var viewModel: ConfigureOrderViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var orderTypeView: ConfigureOrderTypeView
    private lateinit var progressBar: ProgressBar
    private lateinit var buttonSave: MenuButton
    private var adapter: TimeSelectionAdapter? = null
    private var datePickerRequested = false

    override fun getScreenName(): Int = R.string.analytics_order_configuration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = requireActivity().application
        // The factory runs only when the provider has no ConfigureOrderViewModel for this fragment
        // yet. The application must implement AnalyticsCallback, or the cast throws.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ConfigureOrderViewModel(application, coreModule, application as AnalyticsCallback) as T
        }
        viewModel = ViewModelProvider(this, factory).get(ConfigureOrderViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_configure_order, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundPoop(context))
        orderTypeView = view.findViewById(R.id.configure_order_type_view)
        view.findViewById<OrderTypeFiltersComponent>(R.id.configure_order_type_filters).apply {
            val types = coreModule.brandOrderTypes.orEmpty()
            // Dine-in and takeout are picked in the rows below.
            setDineInFilterVisible(false)
            setTakeoutFilterVisible(false)
            // Each remaining filter shows only when the brand offers its type. A null type list
            // counts as empty, which hides all three.
            setDeliveryFilterVisible(OrderType.Type.DELIVERY in types)
            setFoodspotFilterVisible(OrderType.Type.FOODSPOT in types)
            setCateringDeliveryFilterVisible(OrderType.Type.CATERING_DELIVERY in types)
            // Delivery is marked active only when the current order type is delivery.
            setDeliveryActive(coreModule.currentOrderType?.type == OrderType.Type.DELIVERY)
            setOnFilterClickListener(this@ConfigureOrderFragment)
        }
        progressBar = view.findViewById(R.id.configure_order_progress_bar)
        recyclerView = view.findViewById(R.id.configure_order_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        buttonSave = view.findViewById<MenuButton>(R.id.configure_order_save_button).apply {
            title = getString("save")
            setOnClickListener { onSave() }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activeCoordinator?.setToolbarTitle(getString("order_settings"))
        // Observers are tied to viewLifecycleOwner, so they stop with the view and are registered
        // again for a recreated view.
        observeChanges()
        viewModel.initCalendarDates()
        // Loads pickup times for the core module's advance ordering date. A date picked later
        // calls initData again with that date.
        viewModel.initData(coreModule.orderingAdvanceDate)
    }

    private fun observeChanges() {
        viewModel.pickupTimes.observe(viewLifecycleOwner) { data ->
            val timeAdapter = adapter ?: TimeSelectionAdapter(
                requireContext(), data.orderTypes,
                resources.getDimensionPixelSize(R.dimen.configure_order_button_space)
            ).also {
                // The adapter is built once, on the first pickup-times emission. Its initial
                // selection seeds the view model's initialPickupTime; a missing pickup type falls
                // back to the first order type, or null when there is none.
                it.setOnTimeSelectedListener(this)
                val initial = it.pickupTimeSelected
                viewModel.initialPickupTime = PickupTime(initial.date, initial.pickupType ?: data.orderTypes.firstOrNull()?.type, initial.isASAP)
                setOrderTypeImage(initial.pickupType)
                adapter = it
                recyclerView.adapter = it
            }
            // The adapter field outlives the view, so after the view is recreated the new
            // RecyclerView is given the kept adapter here.
            if (recyclerView.adapter !== timeAdapter) recyclerView.adapter = timeAdapter
            // Every emission replaces the time rows and the selected date.
            timeAdapter.setItems(data.pickupTimes, data.selectedDate)
        }
        viewModel.workingDays.observe(viewLifecycleOwner) { data ->
            adapter?.setDisableDates(data.specialDates)
            // The picker opens only for the first working-days emission after onDatePickerSelected
            // set the flag. The flag is cleared first, so later emissions just update the disabled
            // dates.
            if (datePickerRequested) {
                datePickerRequested = false
                // When every day in the venue's advance window is disabled, no picker is shown.
                if (!viewModel.allDaysDisabled(data.specialDates.size, coreModule.currentVenue.daysInAdvance)) {
                    showDatePicker(data)
                }
            }
        }
        viewModel.progressBarVisible.observe(viewLifecycleOwner) { visible ->
            progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        }
        viewModel.showPickupTimesError.observe(viewLifecycleOwner) { error -> ErrorHelper.handleError(context, error) }
        viewModel.showWorkingDaysError.observe(viewLifecycleOwner) { error -> ErrorHelper.handleError(context, error) }
        viewModel.showClosingTimeAlert.observe(viewLifecycleOwner) {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(context, getString("it_is_closing_time"), getString("it_is_closing_time_message"))
        }
        viewModel.wrongTableNumber.observe(viewLifecycleOwner) {
            // The error goes on the adapter's table input and is cleared again by the next save.
            adapter?.tableInput?.setErrorText(getString("wrong_number"))
        }
        viewModel.showStartNewOrderDialog.observe(viewLifecycleOwner) {
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                activity, getString("new_order"), getString("this_will_start_new_order"),
                getString("continue"), getString("cancel"),
                { viewModel.onStartNewOrder(true) })
        }
        // The emitted string must name an OrderTypeEnum constant, and its display name becomes the
        // dialog title.
        viewModel.showItemNotAvailableForTypeTypeDialog.observe(viewLifecycleOwner) { typeName ->
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                activity, OrderTypeEnum.valueOf(typeName).getName(), getString("not_available_for_order_type"),
                getString("continue"), getString("cancel"),
                { viewModel.onItemNotAvailableForType() })
        }
        viewModel.showDiscountConditionReducedDialog.observe(viewLifecycleOwner) {
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                activity, getString("offer_not_available"), getString("discounts_not_available_dialog_description"),
                getString("continue"), getString("cancel"),
                { viewModel.onDiscountConditionReduced() })
        }
        viewModel.onOrderTypeChangedAndItemsNotAvailableForDineIn.observe(viewLifecycleOwner) {
            // Both cases still close with RESULT_OK. Only the extra tells the caller which type
            // the cart items conflict with.
            activeCoordinator.finishActivity(Activity.RESULT_OK, Intent().putExtra("bundle_item_not_allowed_for_dine_in", true))
        }
        viewModel.onOrderTypeChangedAndItemsNotAvailableForTakeout.observe(viewLifecycleOwner) {
            activeCoordinator.finishActivity(Activity.RESULT_OK, Intent().putExtra("bundle_item_not_allowed_for_takeout", true))
        }
        viewModel.onConfigurationSaved.observe(viewLifecycleOwner) {
            activeCoordinator.finishActivity(Activity.RESULT_OK, Intent())
        }
    }

    private fun onSave() {
        // Nothing is saved until the first pickup times have built the adapter.
        val timeAdapter = adapter ?: return
        // The old table error is cleared first. wrongTableNumber sets it again if the view model
        // rejects the number.
        timeAdapter.tableInput?.setErrorText(null)
        viewModel.onOrderConfigured(timeAdapter.pickupTimeSelected, timeAdapter.tableInput?.inputText)
    }

    override fun onTimeSelected(time: PickupTime) {
        setOrderTypeImage(time.pickupType)
    }

    /**
     * Dine-in and takeout filters are hidden on this screen, so their clicks do nothing. The other
     * three open their own flows through the coordinator.
     */
    override fun onDineInFilterClick() = Unit

    override fun onTakeoutFilterClick() = Unit

    override fun onDeliveryFilterClick() = activeCoordinator.onGoToDeliverAddressEnter()

    override fun onFoodspotFilterClick() = activeCoordinator.onGoToFoodspotSelection(false)

    override fun onCateringDeliveryClick() = activeCoordinator.onGoToDeliveryCateringSelection(this)

    override fun onDatePickerSelected() {
        // The dates are refreshed first. The picker opens from the workingDays observer once they
        // arrive.
        datePickerRequested = true
        viewModel.prepareCalendarDates()
    }

    private fun showDatePicker(data: OrderInAdvanceData) {
        val first = data.firstAvailableDate
        // DatePickerDialog and Calendar both count months from 0, so the values pass through
        // unchanged. The picked Calendar keeps the current time of day.
        DatePickerDialog(requireContext(), { _, year, month, day ->
            val picked = Calendar.getInstance()
            picked.set(year, month, day)
            viewModel.initData(picked.time)
        }, first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH)).apply {
            // The picker is limited to minDate through maxDate and opens on the first available
            // date.
            datePicker.minDate = data.minDate.timeInMillis
            datePicker.maxDate = data.maxDate.timeInMillis
        }.show()
    }

    private fun setOrderTypeImage(type: OrderType.Type?) {
        // Both dine-in variants use the dine-in image. Every other type, and null, uses the
        // takeout image.
        val dineIn = type == OrderType.Type.DINEIN || type == OrderType.Type.DINEIN_QS
        orderTypeView.setConfigureImage(
            brandResourceManager.getAsset(context, if (dineIn) "dinein" else "takeout"),
            ResourceManager.getDrawableResource(context, if (dineIn) R.attr.iconLargeDineIn else R.attr.iconLargeTakeout)
        )
    }
}
