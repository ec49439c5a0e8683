/*
 * Backs the foodspot order configuration screen. initData requests foodspot times for the current
 * foodspot, with an advance day when one is chosen, and posts them with the chosen time through
 * foodspotConfigData. When no times exist but advance ordering is possible, it loads working days
 * and posts calendar data through workingDays. onSaveConfiguration writes the chosen time and
 * in-advance date to coreModule, logs old and new times, and fires onConfigurationSaved.
 * initCalendarDates should run before the calendar is built, and a times response must arrive
 * before saving.
 */
package com.dorrifen.menuwhite.viewmodels.order

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.FoodspotOrderConfigData
import com.dorrifen.menuwhite.data.OrderInAdvanceData
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.OrderType
import com.dorrifen.sdk.models.AvailableDate
import com.dorrifen.sdk.models.FoodspotTime
import com.dorrifen.sdk.models.Venue
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.FoodspotTimesRequestBody
import com.dorrifen.sdk.utils.DateUtils

import java.util.Calendar
import java.util.Date

open class FoodspotOrderViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback,
) : AndroidViewModel(application) {

    private val applicationContext: Context
        get() = getApplication()

    private var selectedDate: Date? = null
    private lateinit var firstAvailableDateInCalendar: Calendar
    /**
     * Set on each successful times response. onSaveConfiguration reads it as the previous time, so
     * saving before any response throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedFoodspotTime: FoodspotTime

    private val _foodspotConfigData = MutableLiveData<FoodspotOrderConfigData>()
    val foodspotConfigData: LiveData<FoodspotOrderConfigData> = _foodspotConfigData

    private val _showFoodspotTimesError = SingleLiveEvent<VolleyError>()
    val showFoodspotTimesError: LiveData<VolleyError> = _showFoodspotTimesError

    private val _onConfigurationSaved = SingleLiveEvent<Boolean>()
    val onConfigurationSaved: LiveData<Boolean> = _onConfigurationSaved

    private val _workingDays = MutableLiveData<OrderInAdvanceData>()
    val workingDays: LiveData<OrderInAdvanceData> = _workingDays

    private val _showWorkingDaysError = SingleLiveEvent<VolleyError>()
    val showWorkingDaysError: LiveData<VolleyError> = _showWorkingDaysError

    private val _progressBarVisible = SingleLiveEvent<Boolean>()
    val progressBarVisible: LiveData<Boolean> = _progressBarVisible

    val screenName: Int
        get() = R.string.analytics_order_configuration

    fun initCalendarDates() {
        firstAvailableDateInCalendar = Calendar.getInstance()
    }

    fun initData(date: Date?) {
        selectedDate = date
        // A date that compares as today is dropped, so no in-advance day is sent for today.
        if (DateUtils.compareDates(date, Calendar.getInstance().time)) {
            selectedDate = null
        }
        val foodspotTimesRequestBody = FoodspotTimesRequestBody(coreModule.currentFoodspot.id)
        if (selectedDate != null && coreModule.currentVenue.isAvailableOrderingInAdvance) {
            foodspotTimesRequestBody.setInAdvanceDate(
                DateUtils.dateToDateWithNoTimeAdvanceString(
                    selectedDate
                )
            )
        }
        coreModule.postFoodspotTimes(foodspotTimesRequestBody, { response ->
            selectedFoodspotTime = coreModule.selectedFoodspotTime
            // The search starts from coreModule's selection. The first offered time replaces it
            // when later, or when earlier and not matched by compareDates. Kept 12:00 and first
            // 12:15 gives 12:15, and equal times keep the selection.
            if (response.foodspotTimes.isNotEmpty()) {
                val firstAvailableTime = response.foodspotTimes[0]
                if (firstAvailableTime.deliveryAt.after(selectedFoodspotTime.deliveryAt) ||
                    firstAvailableTime.deliveryAt.before(selectedFoodspotTime.deliveryAt) && !DateUtils.compareDates(
                        selectedFoodspotTime.deliveryAt, firstAvailableTime.deliveryAt
                    )
                ) {
                    selectedFoodspotTime = firstAvailableTime
                }
            } else if (response.foodspotTimes.isNullOrEmpty() &&
                !coreModule.currentVenue.isOpenOrWillBeOpen && coreModule.currentVenue.isAvailableOrderingInAdvance
            ) {
                prepareCalendarDates()
            } else if (response.foodspotTimes.isNullOrEmpty() &&
                coreModule.currentVenue.isOpenOrWillBeOpen && coreModule.currentVenue.isAvailableOrderingInAdvance &&
                coreModule.isFoodspotOpen.not()
            ) {
                prepareCalendarDates()
            } else {
                coreModule.setSelectedFoodspotTime(null)
            }
            // The result is posted in every success case, including when the calendar is also
            // being loaded.
            _foodspotConfigData.postValue(
                FoodspotOrderConfigData(
                    response.foodspotTimes,
                    selectedFoodspotTime,
                    selectedDate
                )
            )
        }, { error ->
            _showFoodspotTimesError.postValue(error)
        })
    }

    private fun getDateInAdvance(venue: Venue, pickupTime: FoodspotTime?): Date? {
        // An open venue with no chosen date gives null. A closed venue falls back to the time's
        // deliveryAt.
        return selectedDate ?: pickupTime?.deliveryAt.takeIf { !venue.isOpen }
    }

    fun onSaveConfiguration(selectedTime: FoodspotTime?) {
        // selectedDate is set first, so getDateInAdvance returns this deliveryAt, or null for a
        // null time. Logging uses the older selectedFoodspotTime before coreModule stores the new
        // one.
        selectedDate = selectedTime?.deliveryAt
        coreModule.run {
            setOrderingInAdvanceSelected(getDateInAdvance(currentVenue, selectedTime))
            logOrderConfigurationSaved(selectedFoodspotTime, selectedTime)
            setSelectedFoodspotTime(selectedTime)
        }
        _onConfigurationSaved.call()
    }

    private fun logOrderConfigurationSaved(
        previousTime: FoodspotTime?,
        selectedTime: FoodspotTime?,
    ) {
        // Missing times become empty strings so that both analytics attributes are always present.
        val previousOrderTime =
            if (previousTime?.deliveryAt != null) DateUtils.dateToTimeString(previousTime.deliveryAt) else ""
        val newOrderTime =
            if (selectedTime?.deliveryAt != null) DateUtils.dateToTimeString(selectedTime.deliveryAt) else ""
        analyticsCallback.logEventData(
            EventData.Builder(OrderType.SAVE_ORDER_CONFIGURATION)
                .addCustomAttribute(
                    Attributes.SOURCE_PAGE.value(applicationContext),
                    applicationContext.getString(screenName)
                )
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(applicationContext),
                    LinkLocations.SAVE_BUTTON.value(applicationContext)
                )
                .addCustomAttribute(
                    Attributes.ORDER_TYPE_PREVIOUS.value(applicationContext),
                    OrderTypeEnum.FOODSPOT.getName()
                )
                .addCustomAttribute(
                    Attributes.ORDER_TYPE_NEW.value(applicationContext),
                    OrderTypeEnum.FOODSPOT.getName()
                )
                .addCustomAttribute(
                    Attributes.PREVIOUS_ORDER_DATE.value(applicationContext),
                    pickupDateToString(previousTime)
                )
                .addCustomAttribute(
                    Attributes.NEW_ORDER_DATE.value(applicationContext),
                    pickupDateToString(selectedTime)
                )
                .addCustomAttribute(
                    Attributes.ORDER_TIME_PREVIOUS.value(applicationContext),
                    previousOrderTime
                )
                .addCustomAttribute(
                    Attributes.ORDER_TIME_NEW.value(applicationContext),
                    newOrderTime
                )
                .build()
        )
    }

    /**
     * Shifts deliveryAt by the current venue's timezone offset, or by an empty offset without a
     * venue. A missing time gives an empty string.
     */
    private fun pickupDateToString(pickupTime: FoodspotTime?): String {
        val currentTimeZone =
            if (coreModule.currentVenue != null) coreModule.currentVenue.timezone.offset else ""
        return if (pickupTime != null && pickupTime.deliveryAt != null) {
            DateUtils.dateToDateWithNoTimeAdvanceString(
                DateUtils.getDateWithTimezone(
                    currentTimeZone,
                    pickupTime.deliveryAt
                )
            )
        } else ""
    }

    /**
     * Unlike the initial times request, this always runs and sends the foodspot request body with
     * the venue id and order type. Failures go to handleError, which also hides the progress bar.
     */
    fun prepareCalendarDates() {
        _progressBarVisible.postValue(true)
        val foodspotTimesRequestBody = FoodspotTimesRequestBody(coreModule.currentFoodspot.id)
        coreModule.getWorkingDays(
            foodspotTimesRequestBody,
            coreModule.getCurrentVenue().id,
            coreModule.currentOrderType.typeId,
            { response ->
                val workingDays = response.workingDays as MutableList<AvailableDate>
                val availableDates = mutableListOf<Calendar>()
                prepareSpecialDates(workingDays, availableDates)
                prepareHighlightedDate(workingDays)
                val highlightedDates = mutableListOf<Calendar>()
                prepareFirstAvailableDate(highlightedDates)
                _workingDays.postValue(
                    OrderInAdvanceData(
                        minDate = minDate(),
                        maxDate = maxDate(),
                        specialDates = availableDates,
                        highlightedDates = highlightedDates,
                        firstAvailableDate = firstAvailableDateInCalendar
                    )
                )
                _progressBarVisible.postValue(false)
            },
            ::handleError
        )
    }

    private fun prepareSpecialDates(
        workingDays: List<AvailableDate>,
        specialDates: MutableList<Calendar>,
    ) {
        // Today is disabled when the venue is neither open nor about to open, or else when the
        // foodspot is closed. Then each non-working day is added.
        if (coreModule.currentVenue.isOpen.not() && coreModule.currentVenue.isWillOpen.not()) {
            specialDates.add(Calendar.getInstance())
        } else if (coreModule.isFoodspotOpen.not()) {
            specialDates.add(Calendar.getInstance())
        }
        for (availableDate in workingDays) {
            if (!availableDate.working) {
                specialDates.add(toCalendar(availableDate.date_2))
            }
        }
    }

    private fun prepareHighlightedDate(workingDays: List<AvailableDate>) {
        // A chosen date is checked before the about-to-open case here. If no working day is found,
        // the field keeps its value from initCalendarDates.
        if (coreModule.currentVenue.isOpen && selectedDate == null) {
            firstAvailableDateInCalendar = Calendar.getInstance()
        } else if (selectedDate != null) {
            firstAvailableDateInCalendar = toCalendar(selectedDate)
        } else if (!coreModule.currentVenue.isOpen && coreModule.currentVenue.isWillOpen) {
            firstAvailableDateInCalendar = Calendar.getInstance()
        } else {
            for (availableDate in workingDays) {
                if (availableDate.working) {
                    firstAvailableDateInCalendar = toCalendar(availableDate.date_2)
                    break
                }
            }
        }
    }

    private fun prepareFirstAvailableDate(highlighted: MutableList<Calendar>) {
        if (selectedDate != null) {
            highlighted.add(toCalendar(selectedDate))
        } else {
            highlighted.add(firstAvailableDateInCalendar)
        }
    }

    /**
     * One day before now, at the current time of day.
     */
    private fun minDate(): Calendar {
        val minDate: Calendar = Calendar.getInstance()
        minDate.add(Calendar.DATE, -1)
        return minDate
    }

    /**
     * With daysInAdvance of 7, this is seven days from now.
     */
    private fun maxDate(): Calendar {
        val maxDate: Calendar = Calendar.getInstance()
        maxDate.add(Calendar.DATE, coreModule.currentVenue.daysInAdvance)
        return maxDate
    }

    private fun toCalendar(date: Date?): Calendar {
        val calendar = Calendar.getInstance()
        // A null date leaves the calendar at the current time.
        date?.let(calendar::setTime)
        return calendar
    }

    fun isOrderingInAdvanceSelected(): Boolean {
        return coreModule.orderingAdvanceDate != null
    }

    fun handleError(error: VolleyError) {
        _showWorkingDaysError.postValue(error)
        _progressBarVisible.postValue(false)
    }

    /**
     * With 5 and 5 it gives true; with 4 and 5 it gives false.
     */
    fun allDaysDisabled(numDisabledDays: Int, orderingInAdvanceDays: Int): Boolean {
        if (numDisabledDays >= orderingInAdvanceDays) {
            return true
        }
        return false
    }
}
