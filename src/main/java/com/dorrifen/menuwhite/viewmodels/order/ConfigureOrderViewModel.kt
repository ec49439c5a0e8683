/*
 * Backs the order configuration screen. It loads pickup times for the current venue, checks a
 * chosen order type, time and table against the cart and any cart discount, and then writes the
 * choices into the core module. It also builds the ordering-in-advance calendar from the venue's
 * working days. Results go out through observables: plain LiveData keeps the last value, and
 * SingleLiveEvent fields fire once. Call order matters. initialPickupTime must be assigned before
 * onOrderConfigured. onOrderConfigured must run before the dialog follow-ups, because those read
 * selectedPickupTime. initCalendarDates should run before prepareCalendarDates so the highlighted
 * date always has a value.
 */
package com.dorrifen.menuwhite.viewmodels.order

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError
import com.google.android.gms.common.util.CollectionUtils
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.OrderConfigData
import com.dorrifen.menuwhite.data.OrderInAdvanceData
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.utils.DiscountUtils
import com.dorrifen.menuwhite.utils.MenuUtils
import com.dorrifen.sdk.models.Area
import com.dorrifen.sdk.models.AvailableDate
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.PickupTime
import com.dorrifen.sdk.models.Venue
import com.dorrifen.sdk.models.items.DiscountItem
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PickupTimeRequestBody
import com.dorrifen.sdk.utils.DateUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * All venue, cart and order state is read from and written to coreModule. The ViewModel itself
 * keeps only the in-progress selection, and every saved change is reported to analyticsCallback.
 */
open class ConfigureOrderViewModel(application: Application, private val coreModule: MenuCoreModule, private val analyticsCallback: AnalyticsCallback) : AndroidViewModel(application) {
    /**
     * The SingleLiveEvent fields below drive one-shot dialogs and navigation, so a configuration
     * change does not show them again. The MutableLiveData fields keep their last value for new
     * observers.
     */
    private val _showClosingTimeAlert = SingleLiveEvent<Boolean>()
    private val _showStartNewOrderDialog = SingleLiveEvent<String>()
    private val _showItemNotAvailableForTypeTypeDialog = SingleLiveEvent<String>()
    private val _showDiscountConditionReducedDialog = SingleLiveEvent<String>()
    private val _showPickupTimesError = SingleLiveEvent<VolleyError>()
    private val _wrongTableNumber = SingleLiveEvent<Any>()
    private val _pickupTimes = MutableLiveData<OrderConfigData>()
    private val _onOrderTypeChangedAndItemsNotAvailableForDineIn = SingleLiveEvent<Any>()
    private val _onOrderTypeChangedAndItemsNotAvailableForTakeout = SingleLiveEvent<Any>()
    private val _onConfigurationSaved = SingleLiveEvent<Boolean>()

    /**
     * Holds the table resolved from the typed table number. A value of 0 means no table matched,
     * which onOrderConfigured reports as a wrong number only when some input was typed.
     */
    private var selectedSingularPoint = 0
    /**
     * Assigned only in onOrderConfigured. The derived properties and saveSelections throw if they
     * read it earlier.
     */
    private lateinit var selectedPickupTime: PickupTime
    /**
     * Must be set by the screen before saving, because the analytics event reads it for every
     * "previous" order type, date and time value.
     */
    lateinit var initialPickupTime: PickupTime
    /**
     * Null means no future date is chosen. initData also stores null when the given date is today.
     */
    private var selectedDate: Date? = null

    private val _workingDays = MutableLiveData<OrderInAdvanceData>()
    private val _showWorkingDaysError = SingleLiveEvent<VolleyError>()
    private val _progressBarVisible = SingleLiveEvent<Boolean>()

    /**
     * Assigned by initCalendarDates and by prepareHighlightedDate. The latter can return without
     * assigning it, so the earlier value is then reused.
     */
    private lateinit var firstAvailableDateInCalendar: Calendar

    private val applicationContext: Context
        get() = getApplication<Application>()

    private val initialOrderType: OrderType.Type
        get() = initialPickupTime.pickupType

    /**
     * Null when the selected pickup type is not among the types the user can choose.
     */
    private val selectedOrderType: OrderType?
        get() = getOrderTypeByType(selectedPickupTime.pickupType)

    private val selectedOrderTypeName: String
        get() = OrderTypeEnum.getTypeByEnum(selectedPickupTime.pickupType).name

    val showClosingTimeAlert: LiveData<Boolean>
        get() = _showClosingTimeAlert

    val showStartNewOrderDialog: LiveData<String>
        get() = _showStartNewOrderDialog

    val showItemNotAvailableForTypeTypeDialog: LiveData<String>
        get() = _showItemNotAvailableForTypeTypeDialog

    val showDiscountConditionReducedDialog: LiveData<String>
        get() = _showDiscountConditionReducedDialog

    val showPickupTimesError: LiveData<VolleyError>
        get() = _showPickupTimesError

    val wrongTableNumber: LiveData<Any>
        get() = _wrongTableNumber

    val pickupTimes: LiveData<OrderConfigData>
        get() = _pickupTimes

    val onOrderTypeChangedAndItemsNotAvailableForDineIn: LiveData<Any>
        get() = _onOrderTypeChangedAndItemsNotAvailableForDineIn

    val onOrderTypeChangedAndItemsNotAvailableForTakeout: LiveData<Any>
        get() = _onOrderTypeChangedAndItemsNotAvailableForTakeout

    val onConfigurationSaved: LiveData<Boolean>
        get() = _onConfigurationSaved

    val workingDays: LiveData<OrderInAdvanceData>
        get() = _workingDays

    val showWorkingDaysError: LiveData<VolleyError>
        get() = _showWorkingDaysError

    val progressBarVisible: LiveData<Boolean>
        get() = _progressBarVisible

    /**
     * Open so that subclasses can report a different source page in the analytics event.
     */
    open val screenName: Int
        get() = R.string.analytics_order_configuration

    fun initCalendarDates() {
        firstAvailableDateInCalendar = Calendar.getInstance()
    }

    /**
     * Requests pickup times for the area of the current venue and posts them with the choosable
     * order types. It does nothing when there is no current venue.
     */
    fun initData(date: Date?) {
        this.selectedDate = date
        if (DateUtils.compareDates(date, Calendar.getInstance().time)) {
            this.selectedDate = null
        }
        val currentVenue = coreModule.currentVenue
        if (currentVenue != null) {
            // When the venue offers neither takeout nor quick-service dine-in, an empty list is
            // posted at once and no request is made.
            if (!currentVenue.contains(OrderType.Type.TAKEOUT) && !currentVenue.contains(OrderType.Type.DINEIN_QS)) {
                _pickupTimes.postValue(OrderConfigData(emptyList(), availableOrderTypes, date))
            } else {
                val area: Area
                // Takeout takes precedence: the dine-in quick-service area is used only when the
                // venue has no takeout.
                if (currentVenue.contains(OrderType.Type.TAKEOUT)) {
                    area = currentVenue.getAreaByOrderType(OrderType.Type.TAKEOUT)
                } else {
                    area = currentVenue.getAreaByOrderType(OrderType.Type.DINEIN_QS)
                }
                val requestBody = PickupTimeRequestBody(area.singularPointId)
                // A date is added to the request only when a non-today date is selected and the
                // venue allows ordering in advance. Otherwise the server is asked for the default
                // pickup times.
                if (!DateUtils.compareDates(selectedDate, Calendar.getInstance().time) && selectedDate != null &&
                        coreModule.currentVenue.isAvailableOrderingInAdvance) {
                    requestBody.setInAdvanceDate(DateUtils.dateToDateWithNoTimeAdvanceString(selectedDate))
                }
                coreModule.postPickupTimes(requestBody, { response ->
                    val pickupTimes = response.pickupTimes
                    // Since && binds tighter than ||, the alert shows only when all of these hold:
                    // there are no pickup times, the cart is not empty, the venue is neither open
                    // nor opening, and advance ordering is off. Example: an empty list, one cart
                    // item, a closed venue and no advance ordering lead to the closing alert.
                    if (pickupTimes != null && pickupTimes.size != 0 || coreModule.isCartEmpty || coreModule.currentVenue.isOpenOrWillBeOpen ||
                            coreModule.currentVenue.isAvailableOrderingInAdvance) {
                        if (coreModule.currentOrderType != null && coreModule.currentOrderType.type != OrderType.Type.DINEIN) {
                            val currentPickupTimes = response.pickupTimes
                            // For a non-dine-in order at a closed venue that takes advance orders,
                            // an empty pickup list means only future days work, so the calendar is
                            // loaded.
                            if ((currentPickupTimes == null || currentPickupTimes.size == 0) && !coreModule.currentVenue.isOpenOrWillBeOpen &&
                                    coreModule.currentVenue.isAvailableOrderingInAdvance) {
                                prepareCalendarDates()
                            }
                        }
                    } else {
                        _showClosingTimeAlert.call()
                    }
                    // Posted after either branch, so the list reaches observers even when the
                    // closing alert was raised. The original date argument is passed here, not
                    // selectedDate.
                    _pickupTimes.postValue(OrderConfigData(response.pickupTimes?.toList(), availableOrderTypes, date))
                }) {
                    error ->
                    _showPickupTimesError.postValue(error)
                }
            }
        }
    }

    val availableOrderTypes: List<OrderType>
        get() = coreModule.listOfOrderTypesAvailableToChoose

    /**
     * Returns selectedDate when one is set. Otherwise it returns the pickup time's date, but only
     * while the venue is closed. Example: with no selectedDate, a closed venue and a pickup dated
     * tomorrow, the result is tomorrow; with an open venue the result is null.
     */
    private fun getDateInAdvance(venue: Venue, pickupTime: PickupTime?): Date? {
        var dateInAdvance = selectedDate
        if (dateInAdvance == null) {
            if (!venue.isOpen && pickupTime != null && pickupTime.date != null) {
                dateInAdvance = pickupTime.date
            } else {
                dateInAdvance = null
            }
        }
        return dateInAdvance
    }

    /**
     * Runs the checks for the user's choice. It either saves at once or raises the dialog that
     * must be answered first, and the matching follow-up method then completes the save.
     */
    fun onOrderConfigured(pickupTime: PickupTime, tableInput: String?) {
        // Since selectedDate is taken from pickupTime.date just before the call, the
        // getDateInAdvance call below yields that same date, or null.
        selectedDate = pickupTime.date
        val venue = coreModule.currentVenue
        coreModule.setOrderingInAdvanceSelected(getDateInAdvance(venue, pickupTime))
        selectedPickupTime = pickupTime
        // Logged before any check, so the analytics event is sent even when a dialog then stops
        // the save.
        logOrderConfigurationSaved(pickupTime)
        // An ASAP pickup never counts as ordering in advance, so the date set above is cleared
        // again.
        if (pickupTime.isASAP) {
            coreModule.setOrderingInAdvanceSelected(null)
        }
        val pickupType = pickupTime.pickupType
        // A current menu id that differs from the venue's menu means a different menu is in use. A
        // non-empty cart then needs the user's consent; an empty cart starts the new order right
        // away without clearing.
        if (coreModule.hasMenuId() && coreModule.currentVenue != null && coreModule.menuId != coreModule.currentVenue.menuId) {
            if (!coreModule.isCartEmpty) {
                _showStartNewOrderDialog.postValue(selectedOrderTypeName)
            } else {
                onStartNewOrder(false)
            }
        } else if (pickupType == OrderType.Type.DINEIN) {
            if (coreModule.orderingAdvanceDate != null) {
                coreModule.setOrderingInAdvanceSelected(null)
            }
            selectedSingularPoint = coreModule.getAreaByOrderType(getOrderTypeByType(pickupType)).getSingularPointByNumber(tableInput)
            if (coreModule.currentOrderType != null && coreModule.currentOrderType.type !== OrderType.Type.DINEIN && MenuUtils.containsCartItemsNotAllowedForDineIn(coreModule.cart)) {
                _showItemNotAvailableForTypeTypeDialog.postValue(selectedOrderTypeName)
            } else if (!TextUtils.isEmpty(tableInput) && selectedSingularPoint == 0) {
                _wrongTableNumber.call()
            } else {
                prepareToSaveConfiguration()
            }
        } else if (pickupType === OrderType.Type.TAKEOUT && coreModule.currentOrderType?.type != OrderType.Type.TAKEOUT &&
                MenuUtils.containsCartItemsNotAllowedForTakeout(coreModule.cart)) {
            _showItemNotAvailableForTypeTypeDialog.postValue(selectedOrderTypeName)
        } else if (pickupType == OrderType.Type.DINEIN_QS && coreModule.currentOrderType?.type != OrderType.Type.DINEIN_QS &&
                MenuUtils.containsCartItemsNotAllowedForDineIn(coreModule.cart)) {
            _showItemNotAvailableForTypeTypeDialog.postValue(selectedOrderTypeName)
        } else {
            prepareToSaveConfiguration()
        }
    }

    /**
     * Completes the new-order path. It posts true so that observers can tell this path from the
     * plain saves, which post false.
     */
    fun onStartNewOrder(clearCard: Boolean) {
        if (clearCard) {
            coreModule.clearCart()
        }
        saveSelections()
        _onConfigurationSaved.postValue(true)
    }

    /**
     * The user accepted the incompatible items. The selection is saved first, and then the event
     * for the new order type tells observers which items to deal with. Types other than the three
     * listed fire no event.
     */
    fun onItemNotAvailableForType() {
        saveSelections()
        val pickupType = selectedPickupTime.pickupType
        when (pickupType) {
            OrderType.Type.DINEIN, OrderType.Type.DINEIN_QS -> _onOrderTypeChangedAndItemsNotAvailableForDineIn.call()
            OrderType.Type.TAKEOUT -> _onOrderTypeChangedAndItemsNotAvailableForTakeout.call()
            else -> {}
        }
    }

    /**
     * Called after the user accepts losing the discount's order-type condition. It saves just like
     * the plain path.
     */
    fun onDiscountConditionReduced() {
        saveSelections()
        _onConfigurationSaved.postValue(false)
    }

    /**
     * When the discount would lose a condition, saving waits for onDiscountConditionReduced.
     * Otherwise the selection is saved now.
     */
    private fun prepareToSaveConfiguration() {
        if (isDiscountConditionOrderTypeReduced) {
            _showDiscountConditionReducedDialog.postValue(selectedOrderTypeName)
        } else {
            saveSelections()
            _onConfigurationSaved.postValue(false)
        }
    }

    /**
     * True only when the first discount in the cart has conditions, all of them are fulfilled, an
     * order-type condition lists types, and the new type is not in that list. Example: types
     * [TAKEOUT] with DINEIN_QS chosen gives true; with TAKEOUT chosen it gives false. An empty
     * type list always gives true.
     */
    private val isDiscountConditionOrderTypeReduced: Boolean
        get() {
            val discount = discountInCart
            if (discount != null && !CollectionUtils.isEmpty(discount.discountConditions)) {
                if (discount.discountConditions!!.any { !it.isFulFilled }) {
                    // some conditions are already not fulfilled
                    return false
                }

                // check if order type was defined as discount condition
                val condition = DiscountUtils.getDiscountOrderTypeCondition(discount.discountConditions)
                if (condition != null && condition.properties != null && condition.properties!!.orderTypes != null) {
                    for (type in condition.properties!!.orderTypes!!) {
                        // The result is false when the newly selected type appears in the
                        // discount's order-type condition.
                        if (type == selectedPickupTime.pickupType) {
                            return false
                        }
                    }
                    return true
                }
            }
            return false
        }

    private val discountInCart: DiscountItem?
        get() {
            if (coreModule.cart != null) {
                for (item in coreModule.cart!!) {
                    if (item is DiscountItem) {
                        // the first discount item in the cart is used
                        return item
                    }
                }
            }
            return null
        }

    /**
     * Writes the pickup time, the order type and the table into the core module. The order type is
     * resolved from the choosable list and may be null.
     */
    private fun saveSelections() {
        // Full-service dine-in is always stored as ASAP. This changes the PickupTime object passed
        // into onOrderConfigured.
        if (selectedPickupTime.pickupType == OrderType.Type.DINEIN) {
            selectedPickupTime.isASAP = true
        }
        coreModule.setPickupTimeSelected(selectedPickupTime)
        coreModule.currentOrderType = selectedOrderType
        coreModule.currentSingularPoint = selectedSingularPoint
    }

    private fun getOrderTypeArea(orderType: OrderType.Type): Area {
        return coreModule.currentVenue.getAreaByOrderType(orderType)
    }

    /**
     * Picks the first choosable order type with a matching enum value, or null if there is none.
     */
    private fun getOrderTypeByType(type: OrderType.Type): OrderType? {
        return coreModule.listOfOrderTypesAvailableToChoose.firstOrNull { it.type == type }
    }

    /**
     * Sends one save event that compares the previous and new selection. Dates and times of
     * full-service dine-in are sent as empty strings because that type carries no pickup time.
     */
    private fun logOrderConfigurationSaved(pickupTime: PickupTime) {
        analyticsCallback.logEventData(
                EventData.Builder(com.dorrifen.menuwhite.models.analytics.type.OrderType.SAVE_ORDER_CONFIGURATION)
                        .addCustomAttribute(Attributes.SOURCE_PAGE.value(applicationContext), applicationContext.getString(screenName))
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(applicationContext), LinkLocations.SAVE_BUTTON.value(applicationContext))
                        .addCustomAttribute(Attributes.ORDER_TYPE_PREVIOUS.value(applicationContext), getNameForLogging(initialOrderType))
                        .addCustomAttribute(Attributes.ORDER_TYPE_NEW.value(applicationContext), getNameForLogging(pickupTime.pickupType))
                        .addCustomAttribute(Attributes.PREVIOUS_ORDER_DATE.value(applicationContext), if (initialOrderType == OrderType.Type.DINEIN) "" else pickupDateToString(
                                initialPickupTime))
                        .addCustomAttribute(Attributes.NEW_ORDER_DATE.value(applicationContext), if (pickupTime.pickupType == OrderType.Type.DINEIN) "" else pickupDateToString(
                                pickupTime))
                        .addCustomAttribute(Attributes.ORDER_TIME_PREVIOUS.value(applicationContext), if (initialOrderType == OrderType.Type.DINEIN) "" else pickupTimeToString(initialPickupTime))
                        .addCustomAttribute(Attributes.ORDER_TIME_NEW.value(applicationContext), if (pickupTime.pickupType == OrderType.Type.DINEIN) "" else pickupTimeToString(pickupTime))
                        .build()
        )
    }

    /**
     * ASAP takes precedence over the date. With no date the result is an empty string. Times are
     * shifted by the venue's timezone offset, and an empty offset is passed when there is no
     * venue.
     */
    private fun pickupTimeToString(pickupTime: PickupTime): String {
        var pickupTimeString = ""
        val offset = if (coreModule.currentVenue != null) coreModule.currentVenue.timezone.offset else ""
        if (pickupTime.isASAP) {
            pickupTimeString = "ASAP"
        } else if (pickupTime.date != null) {
            pickupTimeString = DateUtils.dateToTimeString(DateUtils.getDateWithTimezone(offset, pickupTime.date))
        }
        return pickupTimeString
    }

    private fun pickupDateToString(pickupTime: PickupTime): String {
        var pickupDateString = ""
        val offset = if (coreModule.currentVenue != null) coreModule.currentVenue.timezone.offset else ""
        if (pickupTime.date != null) {
            pickupDateString = DateUtils.dateToDateWithNoTimeAdvanceString(DateUtils.getDateWithTimezone(offset, pickupTime.date))
        }
        return pickupDateString
    }

    /**
     * Gives fixed labels to the four known types. Any other type falls back to the enum constant
     * name.
     */
    private fun getNameForLogging(name: OrderType.Type): String {
        return when (name) {
            OrderType.Type.DINEIN -> "Dine-in (FS)"
            OrderType.Type.DINEIN_QS -> "Dine-in (QS)"
            OrderType.Type.TAKEOUT -> "Takeout"
            OrderType.Type.CURBSIDE -> "Curbside"
            else -> {
                name.name
            }
        }
    }

    /**
     * Shows the progress bar and fetches working days for the current venue and order type. The
     * progress bar is hidden on both success and error.
     */
    fun prepareCalendarDates() {
        _progressBarVisible.postValue(true)

        coreModule.getWorkingDays(null, coreModule.currentVenue.id, coreModule.currentOrderType.typeId,
                { response ->
                    val availableDates = response.workingDays
                    val specialDates = ArrayList<Calendar>()
                    prepareSpecialDates(availableDates, specialDates)

                    // Must run before prepareFirstAvailableDate, which may read the field that
                    // this call sets.
                    prepareHighlightedDate(availableDates)

                    val highlightedDates = ArrayList<Calendar>()
                    prepareFirstAvailableDate(highlightedDates)

                    _workingDays.postValue(OrderInAdvanceData(minDate(), maxDate(), specialDates, highlightedDates, firstAvailableDateInCalendar))
                    _progressBarVisible.postValue(false)

                }) { error -> handleError(error!!) }
    }

    /**
     * Collects the dates shown as unavailable. Today is added when the venue is neither open nor
     * about to open, and then every non-working day from the response is added.
     */
    private fun prepareSpecialDates(availableDates: List<AvailableDate>, specialDates: MutableList<Calendar>) {
        if (!coreModule.currentVenue.isOpen && !coreModule.currentVenue.isWillOpen) {
            specialDates.add(Calendar.getInstance())
        }
        for (date in availableDates) {
            if (!date.working) { // days when restaurant is closed
                specialDates.add(date.date_2.toCalendar())
            }
        }
    }

    /**
     * Picks the date to focus in the calendar. A selected date wins. Without one, today is used if
     * the venue is open or will open, and otherwise the first working day from the response.
     */
    private fun prepareHighlightedDate(availableDates: List<AvailableDate>) {
        if (coreModule.currentVenue.isOpen && selectedDate == null) {
            firstAvailableDateInCalendar = Calendar.getInstance()
        } else if (!coreModule.currentVenue.isOpen && coreModule.currentVenue.isWillOpen && selectedDate == null) {
            firstAvailableDateInCalendar = Calendar.getInstance()
        } else if (selectedDate == null) {
            val firstAvailableDate = availableDates.firstOrNull { it.working }

            // With no working day in the response, the earlier value is kept, such as today from
            // initCalendarDates.
            if (firstAvailableDate == null)
                return

            firstAvailableDateInCalendar = firstAvailableDate.date_2.toCalendar()
        } else {
            firstAvailableDateInCalendar = selectedDate.toCalendar()
        }
    }

    /**
     * A selected date is highlighted when there is one, otherwise the focus date.
     */
    private fun prepareFirstAvailableDate(highlighted: MutableList<Calendar>) {
        if (selectedDate != null) {
            highlighted.add(selectedDate.toCalendar())
        } else {
            highlighted.add(firstAvailableDateInCalendar)
        }
    }

    /**
     * One day before now, so today stays selectable in the calendar.
     */
    private fun minDate(): Calendar {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, -1)

        return cal
    }

    /**
     * The last date on which advance orders are taken. Example: with daysInAdvance 7, the range
     * ends seven days from now.
     */
    private fun maxDate(): Calendar {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, coreModule.currentVenue.daysInAdvance)
        return cal
    }

    /**
     * A null date turns into the current time rather than failing.
     */
    private fun Date?.toCalendar(): Calendar {
        val cal = Calendar.getInstance()
        if (this != null) {
            cal.time = this
        }
        return cal
    }

    fun isOrderingInAdvanceSelected(): Boolean {
        return coreModule.orderingAdvanceDate != null
    }

    fun handleError(error: VolleyError) {
        _showWorkingDaysError.postValue(error)
        _progressBarVisible.postValue(false)
    }

    /**
     * True once the disabled days reach the advance-ordering window. Example: 7 disabled days out
     * of 7 gives true, and 6 out of 7 gives false.
     */
    fun allDaysDisabled(numDisabledDays: Int, orderingInAdvanceDays: Int): Boolean {
        return numDisabledDays >= orderingInAdvanceDays

    }
}
