/*
 * Runs one of two flows, chosen by whether the arguments carry EXTRA_FOODSPOT_DELIVERY_FLOW. In
 * the selection flow only the code input shows, and confirming calls the core module directly.
 * That call looks up the code, makes its foodspot current, fetches its venue, opens the menu and
 * finishes. In the times flow the fragment observes FoodspotOrderViewModel: data from initData
 * feeds showTimes, and the date row asks for working days, which feed showDatePicker. A picked day
 * calls initData again, and saving hands selectedTime to the view model, whose
 * onConfigurationSaved closes the screen with RESULT_OK.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.data.FoodspotOrderConfigData
import com.dorrifen.menuwhite.data.OrderInAdvanceData
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.order.FoodspotOrderViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView
import com.dorrifen.menuwhite.views.molecules.selectviews.IconSelectView
import com.dorrifen.sdk.models.DirectoryType
import com.dorrifen.sdk.models.FoodspotTime
import com.dorrifen.sdk.utils.DateUtils
import java.util.Calendar
import java.util.Date

/**
 * The foodspot of an order and its delivery time. Opened to select a foodspot, it takes the
 * foodspot's code and opens that foodspot's menu; otherwise it lists the current foodspot's times,
 * with a day to pick when the venue takes orders in advance, and saves the chosen time.
 */
class FoodspotConfigureOrderFragment : BaseFragment() {

    /**
     * Created in onCreate. getScreenName reads it in the times flow, so a screen name must not be
     * asked for before onCreate has run.
     */
    private lateinit var viewModel: FoodspotOrderViewModel
    private lateinit var codeContainer: View
    private lateinit var codeInput: DefaultInputView
    private lateinit var timesContainer: View
    private lateinit var dateView: IconSelectView
    private lateinit var timesSection: SectionView
    private lateinit var timesList: LinearLayout
    private lateinit var progressBar: ProgressBar

    /**
     * The time the save button sends. Every data update replaces it with the view model's selected
     * time, and a tapped row replaces it too; it is null until either happens.
     */
    private var selectedTime: FoodspotTime? = null

    /**
     * Only the key's presence counts, not its value. With no arguments at all this is false and
     * the times flow runs.
     */
    private val isFoodspotSelection: Boolean
        get() = arguments?.containsKey(EXTRA_FOODSPOT_DELIVERY_FLOW) == true

    override fun getScreenName(): Int =
        if (isFoodspotSelection) R.string.analytics_foodspot_screen else viewModel.screenName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = requireActivity().application
        // The factory ignores modelClass and always builds a FoodspotOrderViewModel. The
        // application must implement AnalyticsCallback, or the cast throws when the model is first
        // requested.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                FoodspotOrderViewModel(application, coreModule, application as AnalyticsCallback) as T
        }
        // Scoped to this fragment, so the provider reuses the stored instance after a
        // configuration change and the factory runs only when none exists.
        viewModel = ViewModelProvider(this, factory)[FoodspotOrderViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_foodspot_configure_order, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        codeContainer = view.findViewById(R.id.foodspot_input_container)
        codeInput = view.findViewById(R.id.foodspot_code_input_field)
        codeInput.setHintText(getString("enter_code"))
        val confirmButton = view.findViewById<MenuButton>(R.id.foodspot_confirm_code_button)
        confirmButton.setTitle(getString("confirm"))
        // The code goes to the lookup exactly as typed, with no trimming or empty check.
        confirmButton.setOnClickListener { findFoodspot(codeInput.inputText) }

        timesContainer = view.findViewById(R.id.foodspot_times_container)
        dateView = view.findViewById(R.id.foodspot_date_view)
        dateView.setInfoText(getString("change"))
        dateView.setOnClickListener { viewModel.prepareCalendarDates() }
        timesSection = view.findViewById(R.id.foodspot_times_section)
        timesList = view.findViewById(R.id.foodspot_times_list)
        val saveButton = view.findViewById<MenuButton>(R.id.foodspot_save_button)
        saveButton.setTitle(getString("save"))
        // Sends whatever selectedTime holds, including null when no time was offered or picked.
        saveButton.setOnClickListener { viewModel.onSaveConfiguration(selectedTime) }
        progressBar = view.findViewById(R.id.foodspot_progress_bar)

        codeContainer.visibility = if (isFoodspotSelection) View.VISIBLE else View.GONE
        timesContainer.visibility = if (isFoodspotSelection) View.GONE else View.VISIBLE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activeCoordinator.setToolbarTitle(getString("foodspot"))
        // The selection flow needs no observers: findFoodspot talks to the core module and
        // finishes the activity itself.
        if (isFoodspotSelection) {
            return
        }
        observeViewModel()
        viewModel.initCalendarDates()
        // Times first load for coreModule.orderingAdvanceDate; later loads come from the date
        // picker with the picked day.
        viewModel.initData(coreModule.orderingAdvanceDate)
    }

    private fun observeViewModel() {
        viewModel.foodspotConfigData.observe(viewLifecycleOwner) { showTimes(it) }
        viewModel.workingDays.observe(viewLifecycleOwner) { showDatePicker(it) }
        viewModel.showFoodspotTimesError.observe(viewLifecycleOwner) { ErrorHelper.handleError(context, it) }
        viewModel.showWorkingDaysError.observe(viewLifecycleOwner) { ErrorHelper.handleError(context, it) }
        viewModel.progressBarVisible.observe(viewLifecycleOwner) { visible ->
            progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        }
        viewModel.onConfigurationSaved.observe(viewLifecycleOwner) {
            // Closes with RESULT_OK and an empty Intent, whatever the saved event carries.
            activeCoordinator.finishActivity(Activity.RESULT_OK, Intent())
        }
    }

    /**
     * One row per time, the chosen one checked; choosing a row unchecks the others.
     */
    private fun showTimes(data: FoodspotOrderConfigData) {
        // Each data update resets the pick to the view model's choice, so a row tapped before a
        // new day loads does not survive that load.
        selectedTime = data.selectedFoodspotTime
        // The date row appears only when the current venue takes orders in advance. A missing
        // selectedDate shows today.
        dateView.visibility = if (coreModule.currentVenue.isAvailableOrderingInAdvance) View.VISIBLE else View.GONE
        dateView.setTitle(DateUtils.dateToDateInAdvanceString(data.selectedDate ?: Date()))
        val times = data.foodspotTimes.orEmpty()
        // No times means the section title becomes the closed message and the list below stays
        // empty.
        timesSection.setTitle(getString(if (times.isEmpty()) "foodspot_closed_message" else "section_order_time"))
        // Rows are rebuilt on each update, so rows from a previous day never linger.
        timesList.removeAllViews()
        val offset = coreModule.currentVenue.timezone.offset
        for (time in times) {
            val row = CheckboxSelectView(context)
            row.setTitle(DateUtils.dateToTimeString(DateUtils.getDateWithTimezone(offset, time.deliveryAt)))
            row.setDividerStyle(2)
            // A row starts checked when its deliveryAt equals the selected time's. With no
            // selection none is checked, and equal deliveryAt values would check several rows.
            row.setChecked(time.deliveryAt == selectedTime?.deliveryAt)
            // A check change on any row checks that row and unchecks all others, making the list
            // single-choice. It then records that row's own time for saving.
            row.setOnCheckChangedListener { view, _ ->
                for (i in 0 until timesList.childCount) {
                    (timesList.getChildAt(i) as CheckboxSelectView).setChecked(timesList.getChildAt(i) == view)
                }
                selectedTime = time
            }
            timesList.addView(row)
        }
    }

    /**
     * The days the venue takes orders for; a chosen day loads that day's times.
     */
    private fun showDatePicker(data: OrderInAdvanceData) {
        // When allDaysDisabled finds no open day, judging from the number of special dates and the
        // venue's daysInAdvance, only an alert shows and no picker opens.
        if (viewModel.allDaysDisabled(data.specialDates.size, coreModule.currentVenue.daysInAdvance)) {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(context, getString("closed_order_in_advance_not_available"), null)
            return
        }
        val first = data.firstAvailableDate
        // The picker opens on firstAvailableDate. Calendar.MONTH and the picker's month are both
        // zero-based, so the values pass through unchanged.
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            val date = Calendar.getInstance()
            // Calendar.getInstance keeps the current time of day, so only the date changes. For
            // example, picking the third day of the second month (month 1) gives that day at the
            // present hour.
            date.set(year, month, day)
            viewModel.initData(date.time)
        }, first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH))
        dialog.datePicker.minDate = data.minDate.timeInMillis
        dialog.datePicker.maxDate = data.maxDate.timeInMillis
        dialog.show()
    }

    /**
     * The foodspot of the code becomes the current one, and its venue's menu opens for a foodspot
     * order.
     */
    private fun findFoodspot(code: String) {
        // The bar stays visible through both requests and hides only on a failure; on success the
        // activity finishes instead.
        progressBar.visibility = View.VISIBLE
        coreModule.findFoodspotByCode(code, { response ->
            coreModule.setCurrentFoodspot(response.foodspot)
            coreModule.getFoodspotVenueByIdAsync(response.foodspot.venueId, { venueResponse ->
                activeCoordinator.onGoToMenuScreen(venueResponse.venue, DirectoryType.FOODSPOT)
                activeCoordinator.finishActivity()
            }, { error ->
                progressBar.visibility = View.GONE
                ErrorHelper.handleError(context, error)
            })
        }, {
            // A failed code lookup ignores the error's details and shows the code error on the
            // input.
            progressBar.visibility = View.GONE
            codeInput.setErrorText(getString("foodspot_code_error"))
        })
    }

    companion object {
        const val EXTRA_FOODSPOT_DELIVERY_FLOW = "bundle_foodspot_delivery_flow"
    }
}
