/*
 * Drives the delivery order configuration screen. It picks an address, asks the core module for
 * delivery venues near it, loads the chosen venue's details and then its delivery times, and
 * reports each stage to the UI through one-shot events. The selection lives in private fields and
 * in coreModule. onSaveState copies it into the SavedStateHandle, and initData reads that first.
 * onResume runs startLoadingData, initData and checkAddress in that order. checkAddress passes the
 * chosen address to onAddressChecked, which picks a handler by deliveryFlow. When times are
 * missing but advance ordering is allowed, prepareCalendarDates publishes calendar bounds and
 * disabled days.
 */
package com.dorrifen.menuwhite.viewmodels.order

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import com.android.volley.VolleyError
import com.google.android.gms.common.util.CollectionUtils.isEmpty
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryTimesState
import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryTimesState.DELIVERY_CLOSED
import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryTimesState.NO_SCHEDULED_ORDER
import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryTimesState.NO_VENUES_WITHOUT_MESSAGE
import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryTimesState.NO_VENUES_WITH_MESSAGE
import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryTimesState.VENUES_AVAILABLE
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.DeliveryInitData
import com.dorrifen.menuwhite.data.DeliveryOrderData
import com.dorrifen.menuwhite.data.EnterDeliveryAddressData
import com.dorrifen.menuwhite.data.OrderInAdvanceDeliveryData
import com.dorrifen.menuwhite.fragments.BaseFragment.DeliveryDetailFlow
import com.dorrifen.menuwhite.fragments.BaseFragment.DeliveryFlow
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.utils.VenueUtils
import com.dorrifen.sdk.models.Area
import com.dorrifen.sdk.models.AvailableDate
import com.dorrifen.sdk.models.DeliveryAddress
import com.dorrifen.sdk.models.DeliveryVenue
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.OrderType.Type.DELIVERY
import com.dorrifen.sdk.models.PickupTime
import com.dorrifen.sdk.models.Venue
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DeliveryTimeRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.DeliveryTimeResponse
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.utils.DateUtils
import com.dorrifen.sdk.utils.DateUtils.compareDates
import com.dorrifen.sdk.utils.DateUtils.dateToDateWithNoTimeAdvanceString
import com.dorrifen.sdk.utils.LastDeliveryAddressUtil

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

private const val ORDER_TYPE_KEY = "order_type_key"
private const val DELIVERY_TIME_KEY = "delivery_time_key"
private const val PREVIOUSLY_SELECTED_DELIVERY_TIME_KEY = "previously_selected_delivery_time_key"
private const val DELIVERY_ADDRESS_KEY = "delivery_address_key"
private const val DELIVERY_VENUE_KEY = "delivery_venue_key"
private const val VENUE_KEY = "venue_key"

/**
 * deliveryFlow decides which handler onAddressChecked runs and whether onResume shows loading. A
 * non-null discount makes updateVenueInfo skip the delivery-time request and only show the button.
 */
class DeliveryOrderViewModel(
    application: Application, private val coreModule: MenuCoreModule, private val analyticsCallback: AnalyticsCallback,
    private val state: SavedStateHandle, var deliveryFlow: DeliveryFlow?, var discount: Discount?
) :
    AndroidViewModel(application) {

    private val applicationContext: Context
        get() = getApplication<Application>()
    /**
     * These working copies of the selection are written to state by onSaveState. initData reads
     * state before coreModule, so the values outlive recreation of the process.
     */
    private var currentVenue: Venue? = null
    private var currentOrderType: OrderType? = null
    private var currentDeliveryVenue: DeliveryVenue? = null
    private var selectedDeliveryTime: PickupTime? = null
    private var previouslySelectedDeliveryTime: PickupTime? = null
    private var selectedDeliveryAddress: DeliveryAddress? = null

    /**
     * Set when the address screen reports the current address deleted. Together with the
     * FROM_ORDER flow and hasNoVenues, it makes handleChangeAddressResult close the screen.
     */
    var deletedAddress = false
    /**
     * False only until the first handleOldFlow call. While it is false, venues already cached in
     * coreModule are reused instead of being requested again.
     */
    private var isInitEntered = false
    private val resources: StringResourceManager = StringResourceManager.get()
    /**
     * Day chosen for ordering in advance. setDeliveryTimes and onOrderConfigured assign it, and
     * setDeliveryTimes clears it when the given date compares as today, so null means today or no
     * choice.
     */
    private var selectedDate: Date? = null
    /**
     * initCalendarDates must assign this before prepareCalendarDates runs. prepareHighlightedDate
     * can leave it unchanged when no working day is found, and prepareFirstAvailableDate then
     * reads it.
     */
    private lateinit var firstAvailableDateInCalendar: Calendar
    /**
     * Becomes true once an edited copy of the selected address has come back. From then on,
     * initSelectedDeliveryAddress and checkAddress keep selectedDeliveryAddress instead of
     * reloading from coreModule.
     */
    private var updatedSelectedAddress = false
    /**
     * Starts true only in the FROM_ORDER flow. clearData and an OK result set it true, and venue
     * lookups that find venues set it false. While it is true, a stored no-venues address is
     * preferred over the customer address.
     */
    private var hasNoVenues = deliveryFlow != null && deliveryFlow == DeliveryFlow.FROM_ORDER

    /**
     * Text of the order time before the change, written by setPreviousOrderTime.
     * logOrderConfigurationSaved sends it as the previous time and also parses it for the previous
     * date.
     */
    private var previousOrderTime: String = ""

    // Event properties and getters
    private val _onGoToDeliveryAddressEnter = SingleLiveEvent<EnterDeliveryAddressData?>()
    val onGoToDeliveryAddressEnter: LiveData<EnterDeliveryAddressData?> get() = _onGoToDeliveryAddressEnter

    private val _onDataInitialized = SingleLiveEvent<DeliveryInitData>()
    val onDataInitialized: LiveData<DeliveryInitData> get() = _onDataInitialized

    private val _onDeliveryTimesUpdate = SingleLiveEvent<DeliveryTimesState>()
    val onDeliveryTimesUpdate: LiveData<DeliveryTimesState> get() = _onDeliveryTimesUpdate

    private val _onSelectedDeliveryTimeUpdate = SingleLiveEvent<PickupTime>()
    val onSelectedDeliveryTimeUpdate: LiveData<PickupTime> get() = _onSelectedDeliveryTimeUpdate

    private val _onDeliveryAddressUpdate = SingleLiveEvent<DeliveryAddress?>()
    val onDeliveryAddressUpdate: LiveData<DeliveryAddress?> get() = _onDeliveryAddressUpdate

    private val _onDeliveryVenueUpdate = SingleLiveEvent<DeliveryVenue?>()
    val onDeliveryVenueUpdate: LiveData<DeliveryVenue?> get() = _onDeliveryVenueUpdate

    private val _onCurrentVenueUpdate = SingleLiveEvent<Venue?>()
    val onCurrentVenueUpdate: LiveData<Venue?>
        get() = _onCurrentVenueUpdate

    /**
     * This event and onTimeSelected carry no payload; they are only fired with call().
     */
    private val _clearDeliveryTimeItems = SingleLiveEvent<Any?>()
    val clearDeliveryTimeItems: LiveData<Any?> get() = _clearDeliveryTimeItems

    private val _deliveryButtonVisible = SingleLiveEvent<Boolean>()
    val deliveryButtonVisible: LiveData<Boolean> get() = _deliveryButtonVisible

    private val _progressBarVisible = SingleLiveEvent<Boolean>()
    val progressBarVisible: LiveData<Boolean> get() = _progressBarVisible

    private val _onTimeSelected = SingleLiveEvent<Any?>()
    val onTimeSelected: LiveData<Any?> get() = _onTimeSelected

    private val _showNoAddressError = SingleLiveEvent<VolleyError>()
    val showNoAddressError: LiveData<VolleyError> get() = _showNoAddressError

    private val _showErrorDialog = SingleLiveEvent<VolleyError?>()
    val showErrorDialog: LiveData<VolleyError?> get() = _showErrorDialog

    private val _updateCurrentAddressDeletedArgument = SingleLiveEvent<Boolean>()
    val updateCurrentAddressDeletedArgument: LiveData<Boolean> get() = _updateCurrentAddressDeletedArgument

    private val _onBackgroundProcessing = SingleLiveEvent<Boolean>()
    val onProcessingBackground: LiveData<Boolean> get() = _onBackgroundProcessing

    private val _closeScreen = SingleLiveEvent<Any?>()
    val closeScreen: LiveData<Any?> get() = _closeScreen

    private val _onConfigurationSaved = SingleLiveEvent<DeliveryOrderData?>()
    val onConfigurationSaved: LiveData<DeliveryOrderData?> get() = _onConfigurationSaved

    /**
     * Unlike the other events this is a plain MutableLiveData, which keeps its latest calendar
     * data for observers that attach later.
     */
    private val _workingDays = MutableLiveData<OrderInAdvanceDeliveryData?>()
    val workingDays: LiveData<OrderInAdvanceDeliveryData?> get() = _workingDays

    private val _showWorkingDaysError = SingleLiveEvent<VolleyError>()
    val showWorkingDaysError: LiveData<VolleyError> get() = _showWorkingDaysError

    val screenName: Int
        get() = R.string.analytics_order_configuration

    /**
     * Resets the first available calendar date to now. Call this before prepareCalendarDates so
     * that the lateinit field is set.
     */
    fun initCalendarDates() {
        firstAvailableDateInCalendar = Calendar.getInstance()
    }

    /**
     * Outside the discount flow, the progress bar is shown and the time items are cleared first.
     * initData then restores the selection and hides the times list. checkAddress starts the venue
     * lookup for the given advance date.
     */
    fun onResume(date: Date?) {
        if (deliveryFlow != DeliveryFlow.FROM_DISCOUNT) {
            startLoadingData()
        }

        initData()

        checkAddress(date)

    }

    /**
     * Re-reads and republishes the selection without checking the address again or requesting
     * venues.
     */
    fun onUpdateOrder() {
        initData()
    }

    /**
     * Each working field is stored under its key. initData reads these keys before any coreModule
     * value, so saved values win after recreation.
     */
    fun onSaveState() {
        state[KEY_DELIVERY_ADDRESS] = selectedDeliveryAddress
        state[KEY_VENUE] = currentVenue
        state[KEY_ORDER_TYPE] = currentOrderType
        state[KEY_DELIVERY_VENUE] = currentDeliveryVenue
        state[KEY_DELIVERY_TIME] = selectedDeliveryTime
        state[KEY_PREVIOUSLY_SELECTED_DELIVERY_TIME] = previouslySelectedDeliveryTime
    }

    /**
     * This method is invoked when the user click the *new address* button.
     */
    fun onNewAddressClicked() {
        // The detail mode is set on the shared flow object before navigating, so the address
        // screen receives ADD_NEW_ADDRESS through the same instance.
        if (deliveryFlow != null) {
            (deliveryFlow as DeliveryFlow).setDeliveryDetailFlow(DeliveryDetailFlow.ADD_NEW_ADDRESS)
        }
        _onGoToDeliveryAddressEnter.postValue(EnterDeliveryAddressData(deliveryFlow, discount))
    }

    /**
     * This method is invoked when the user clicks on the *edit address* button.
     *
     * @param deliveryAddressId The id of the delivery address to edit.
     */
    fun onEditAddressClicked(deliveryAddressId: String) {
        // This works like the new-address path, but uses EDIT_ADDRESS and also passes the id of
        // the address to edit.
        if (deliveryFlow != null) {
            (deliveryFlow as DeliveryFlow).setDeliveryDetailFlow(DeliveryDetailFlow.EDIT_ADDRESS)
        }
        _onGoToDeliveryAddressEnter.postValue(
            EnterDeliveryAddressData(
                deliveryFlow,
                discount,
                deliveryAddressId
            )
        )
    }

    /**
     * This method is invoked when an address inserted by the user is checked.
     *
     * @param address The address to check, or null to clear the current data.
     * @param date The selected order date.
     */
    fun onAddressChecked(address: DeliveryAddress?, date: Date?) {
        // The discount flow ignores a new address. The store finder flow always requests venues.
        // Every other flow, a null flow included, goes through handleOldFlow. A null address wipes
        // the venue data and keeps the previous address.
        if (address != null) {
            when (deliveryFlow) {
                DeliveryFlow.FROM_DISCOUNT -> {}
                DeliveryFlow.FROM_STORE_FINDER -> handleStoreFinderFlow(
                    address,
                    date
                )

                else -> handleOldFlow(address, date)
            }
        } else {
            clearData(null)
        }
    }

    /**
     * This method is used retrieve the result of the change delivery address screen.
     */
    fun handleChangeAddressResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This check uses a deletedAddress value set by an earlier result, before this result's
        // extras are read.
        if (deliveryFlow == DeliveryFlow.FROM_ORDER && hasNoVenues && deletedAddress) {
            _closeScreen.call()
        }

        // Only request code 201 is handled. RESULT_OK just marks hasNoVenues. RESULT_CANCELED
        // reads either the deleted flag or an edited address, and the deleted flag is checked
        // first.
        if (requestCode == REQUEST_DELIVERY_ORDER) {
            if (resultCode == Activity.RESULT_OK) {
                hasNoVenues = true
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    if (data.hasExtra(EXTRA_CURRENT_DELIVERY_ADDRESS_DELETED)) {
                        deletedAddress = true
                        _updateCurrentAddressDeletedArgument.postValue(
                            data.getBooleanExtra(
                                EXTRA_CURRENT_DELIVERY_ADDRESS_DELETED,
                                false
                            )
                        )
                    } else if (data.hasExtra(EXTRA_DELIVERY_ADDRESS_EDITED)) {
                        val editedDeliveryAddress = data.getParcelableExtra<DeliveryAddress?>(
                            EXTRA_DELIVERY_ADDRESS_EDITED
                        )
                        // The edited copy replaces the selection only when its id matches.
                        // updatedSelectedAddress then keeps it through later initData and
                        // checkAddress calls.
                        if (editedDeliveryAddress != null && selectedDeliveryAddress != null) {
                            if (editedDeliveryAddress.id == selectedDeliveryAddress!!.id) {
                                selectedDeliveryAddress = editedDeliveryAddress
                                updatedSelectedAddress = true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the chosen time into coreModule, logs the change and reports success. The in-advance
     * date is written first and cleared again for ASAP, so an ASAP time always ends with no
     * in-advance date.
     */
    fun onOrderConfigured(deliveryAddress: DeliveryAddress, deliveryTime: PickupTime) {
        // Store the order in advance date for the current venue.
        if (coreModule.currentVenue != null) {
            // selectedDate is set to the time's date first, so getDateInAdvance returns that same
            // date, or null when the time has none.
            selectedDate = deliveryTime.date
            coreModule.setOrderingInAdvanceSelected(
                getDateInAdvance(coreModule.currentVenue, deliveryTime)
            )
        }

        // Clear the order in advance date, if delivery is now.
        if (deliveryTime.isASAP) {
            coreModule.setOrderingInAdvanceSelected(null)
        }

        _onBackgroundProcessing.postValue(true)
        // The stored pickup time is the calculated one, not the chosen delivery time. With no
        // delivery promise and a venue relativeTime of 20, a 19:00 delivery is stored as 18:40.
        val pickupTime =
            PickupTime(calculatePickupTime(deliveryTime), DELIVERY, deliveryTime.isASAP)
        logOrderConfigurationSaved(pickupTime)
        val deliveryTimeSelected = coreModule.pickupTimeSelected
        // The preparation time carries over from the earlier coreModule selection, or is -1 when
        // there was none.
        pickupTime.calculationPreparationTime =
            deliveryTimeSelected?.calculationPreparationTime ?: -1
        coreModule.pickupTimeSelected = pickupTime
        coreModule.setDeliveryTimeSelected(PickupTime(pickupTime.date, DELIVERY, pickupTime.isASAP))
        // When coreModule holds a selected delivery time and the chosen time has a date, that date
        // is written back uncalculated.
        if (coreModule.selectedDeliveryTime != null && deliveryTime.date != null) {
            coreModule.selectedDeliveryTime.date = deliveryTime.date
        }
        val currentDiscount = discount
        // onSaved runs at once on the anonymous object, so the processing flag goes true and then
        // false, and the saved data is posted within this call.
        object {
            fun onSaved() {
                _onBackgroundProcessing.postValue(false)
                _onConfigurationSaved.postValue(DeliveryOrderData(deliveryAddress, currentDiscount))
            }

            fun onError(error: VolleyError) {
                _onBackgroundProcessing.postValue(false)
                _showErrorDialog.postValue(error)
            }
        }.onSaved()

    }

    /**
     * Stores the text for the old time: the ASAP string resource for an ASAP time, the calculated
     * time for a dated one, or an empty string when the time has no date. The venue used is the
     * one matched to currentVenue by the deliveryVenue getter.
     */
    fun setPreviousOrderTime(deliveryTime: PickupTime) {
        val deliveryVenue = deliveryVenue
        var previousOrderTime = ""
        if (deliveryTime.date != null) {
            previousOrderTime = (if (deliveryTime.isASAP) {
                resources.getString(ASAP)
            } else {
                DateUtils.dateToTimeString(
                    calculatePickupTime(
                        deliveryTime,
                        deliveryVenue
                    )
                )
            }) ?: ""
        }

        this.previousOrderTime = previousOrderTime
    }

    /**
     * Prefers selectedDate. Otherwise it gives the time's date only when the venue is closed.
     * venue must be non-null whenever selectedDate is null.
     */
    private fun getDateInAdvance(venue: Venue?, deliveryTime: PickupTime): Date? {
        var dateInAdvance = selectedDate
        if (dateInAdvance == null) {
            if (!venue!!.isOpen && deliveryTime.date != null) {
                dateInAdvance = deliveryTime.date
            }
        }
        return dateInAdvance
    }

    /**
     * When a delivery promise is available, a dated time is used as is, and a dateless time takes
     * the promise's estimated time. Otherwise relativeTime minutes are subtracted, so 19:00 with
     * 15 gives 18:45, and a dateless time gives null.
     */
    private fun calculatePickupTime(
        deliveryTime: PickupTime,
        deliveryVenue: DeliveryVenue? = coreModule.currentDeliveryVenue
    ): Date? {
        var pickupTime: Date? = null
        if (VenueUtils.isPromiseAvailable(deliveryVenue)) {
            if (deliveryTime.date == null) {
                pickupTime =
                    if (deliveryVenue != null && deliveryVenue.deliveryPromise != null) deliveryVenue.deliveryPromise.estimatedTime else null
            } else {
                pickupTime = deliveryTime.date
            }
        } else if (deliveryTime.date != null) {
            val calendar = Calendar.getInstance()
            calendar.time = deliveryTime.date
            calendar.add(
                Calendar.MINUTE,
                (if (deliveryVenue != null) -deliveryVenue.relativeTime else 0)
            )
            pickupTime = calendar.time
        }
        return pickupTime
    }

    /**
     * Each field comes from saved state when present, and from coreModule otherwise. The address
     * goes through initSelectedDeliveryAddress so an edited copy wins. The list is then hidden
     * with the progress bar off, and the discount flow turns the button back on.
     */
    private fun initData() {
        currentVenue = state.get<Venue>(KEY_VENUE) ?: coreModule.currentVenue

        currentDeliveryVenue = state.get<DeliveryVenue>(KEY_DELIVERY_VENUE) ?: coreModule.currentDeliveryVenue
        currentOrderType = state.get<OrderType>(KEY_ORDER_TYPE) ?: initDeliveryOrderType(currentVenue)

        selectedDeliveryAddress = initSelectedDeliveryAddress()
        selectedDeliveryTime = state.get<PickupTime>(KEY_DELIVERY_TIME) ?: initSelectedDeliveryTime()
        // Current and previous times each get their own PickupTime built from the same coreModule
        // value, so later changes to one leave the other alone.
        previouslySelectedDeliveryTime =
            state.get<PickupTime>(KEY_PREVIOUSLY_SELECTED_DELIVERY_TIME) ?: initSelectedDeliveryTime()

        _onDataInitialized.postValue(
            DeliveryInitData(
                currentDeliveryVenue,
                selectedDeliveryTime,
                deliveryAddresses,
                selectedDeliveryAddress
            )
        )

        hideDeliveryTimesList(NO_VENUES_WITHOUT_MESSAGE)

        if (deliveryFlow == DeliveryFlow.FROM_DISCOUNT) {
            _deliveryButtonVisible.postValue(true)
        }
    }

    /**
     * Hides the button, shows the progress bar and clears the listed times before a venue or time
     * request.
     */
    private fun startLoadingData() {
        _deliveryButtonVisible.postValue(false)
        _progressBarVisible.postValue(true)
        _clearDeliveryTimeItems.call()
    }

    /**
     * Resets the screen to a no-times state. Times and selected date are cleared on the given
     * state object before it is posted. Then the delivery venue is cleared and both the button and
     * the progress bar are hidden.
     */
    private fun hideDeliveryTimesList(state: DeliveryTimesState) {
        _onDeliveryTimesUpdate.postValue(state.apply {
            setDeliveryTimes(null)
            setSelectedDate(null)
        })
        _onDeliveryVenueUpdate.postValue(null)
        _deliveryButtonVisible.postValue(false)
        _progressBarVisible.postValue(false)
    }

    /**
     * Gives the DELIVERY order type only when the venue has a delivery area that offers it, and
     * null otherwise, including for a null venue.
     */
    private fun initDeliveryOrderType(venue: Venue?): OrderType? {
        return if (venue != null && venue.contains(Area.Type.DELIVERY) && venue.getAreaByAreaType(
                Area.Type.DELIVERY
            ).contains(DELIVERY)
        ) {
            venue.getAreaByAreaType(Area.Type.DELIVERY).getOrderTypeByType(DELIVERY)
        } else null
    }

    /**
     * The order of choice is: the edited selection, then the saved state address, then the
     * no-venues address while hasNoVenues is true, then the customer address.
     */
    private fun initSelectedDeliveryAddress(): DeliveryAddress? {
        if (updatedSelectedAddress) {
            return selectedDeliveryAddress
        } else {
            val deliveryAddress = state.get<DeliveryAddress?>(KEY_DELIVERY_ADDRESS)
            if (deliveryAddress == null) {
                return if (hasNoVenues && coreModule.noVenuesDeliveryAddress != null) {
                    coreModule.noVenuesDeliveryAddress
                } else {
                    coreModule.customerDeliveryAddress
                }
            }
            return deliveryAddress
        }
    }

    /**
     * When coreModule has no selected delivery time, the result is a dateless ASAP delivery time.
     */
    private fun initSelectedDeliveryTime(): PickupTime {
        return PickupTime(
            (if (coreModule!!.selectedDeliveryTime == null) null else coreModule!!.selectedDeliveryTime!!.date),
            DELIVERY,
            if (coreModule!!.selectedDeliveryTime == null) true else coreModule!!.selectedDeliveryTime!!.isASAP
        )
    }

    /**
     * A logged-in user gets the edited selection first, then the no-venues or customer address,
     * then the first saved address. A guest gets the last stored address. When none is found, no
     * check runs and the times list stays hidden.
     */
    fun checkAddress(date: Date?) {
        if (coreModule!!.isLoggedIn) {
            if (updatedSelectedAddress) {
                onAddressChecked(
                    selectedDeliveryAddress,
                    date
                )
            } else {
                if (coreModule!!.customerDeliveryAddress != null) {
                    onAddressChecked(
                        if (hasNoVenues && coreModule!!.noVenuesDeliveryAddress != null) coreModule!!.noVenuesDeliveryAddress else coreModule!!.customerDeliveryAddress,
                        date
                    )
                } else if (!deliveryAddresses.isEmpty()) {
                    onAddressChecked(
                        deliveryAddresses[0],
                        date
                    )
                }
            }
        } else {
            val lastDeliveryAddress: DeliveryAddress? =
                LastDeliveryAddressUtil.getLastAddress(coreModule, applicationContext)
            if (lastDeliveryAddress != null) {
                onAddressChecked(
                    lastDeliveryAddress,
                    date
                )
            }
        }
    }

    /**
     * Never null: it is an empty list when nothing is stored. Logged-in users get coreModule's own
     * list, and guests get a one-item list holding the last address.
     */
    private val deliveryAddresses: MutableList<DeliveryAddress>
        get() {
            val deliveryAddresses: MutableList<DeliveryAddress>?
            if (coreModule!!.isLoggedIn) {
                deliveryAddresses = coreModule!!.customerDeliveryAddresses
                if (deliveryAddresses == null) {
                    return ArrayList<DeliveryAddress>()
                }
                return deliveryAddresses
            } else {
                val deliveryAddress =
                    LastDeliveryAddressUtil.getLastAddress(coreModule, applicationContext)
                return if (deliveryAddress == null) ArrayList<DeliveryAddress>() else mutableListOf(
                    deliveryAddress
                )
            }
        }

    /**
     * Always requests venues for the address coordinates. Finding venues only turns the button on,
     * and no delivery times are requested here. If no venue delivers now or later, DELIVERY_CLOSED
     * is shown. No venues clears data, and a failed request keeps the address as selected and
     * shows the message state.
     */
    private fun handleStoreFinderFlow(deliveryAddress: DeliveryAddress, currentAddressDeleted: Date?) {
        startLoadingData()
        coreModule!!.postDeliveryVenues(
            deliveryAddress.latitude,
            deliveryAddress.longitude,
            { deliveryVenuesResponse ->
                if (deliveryVenuesResponse.deliveryVenues != null && !deliveryVenuesResponse.deliveryVenues.isEmpty()) {
                    hasNoVenues = false
                    _deliveryButtonVisible.postValue(true)
                    _progressBarVisible.postValue(false)
                    // Delivery is closed when no venue delivers now or later
                    if (deliveryVenuesResponse.deliveryVenues.none { obj: DeliveryVenue? -> obj!!.isDeliverNowOrWillDeliver }) {
                        _onDeliveryTimesUpdate.postValue(
                            DeliveryTimesState.DELIVERY_CLOSED.apply {
                                setDeliveryTimes(null)
                                setSelectedDate(null)
                            }
                        )
                    }
                } else {
                    clearData(deliveryAddress)
                }
            },
            { volleyError: VolleyError ->
                hideDeliveryTimesList(NO_VENUES_WITH_MESSAGE)
                selectedDeliveryAddress = deliveryAddress
                coreModule!!.setSelectedDeliveryAddress(deliveryAddress)
            })
    }

    /**
     * On the first call, venues already cached in coreModule are used without a request. Later
     * calls, or an empty cache, post a new venue request. An empty result clears data, and
     * otherwise updateVenueInfo continues.
     */
    private fun handleOldFlow(deliveryAddress: DeliveryAddress, currentAddressDeleted: Date?) {
        startLoadingData()
        if (!isInitEntered && !isEmpty(coreModule!!.deliveryVenues)) {
            updateVenueInfo(
                deliveryAddress,
                currentAddressDeleted
            )
        } else {
            coreModule!!.postDeliveryVenues(
                deliveryAddress.latitude,
                deliveryAddress.longitude,
                {
                    if (coreModule!!.deliveryVenues == null || coreModule!!.deliveryVenues.isEmpty()) {
                        clearData(deliveryAddress)
                    } else {
                        updateVenueInfo(
                            deliveryAddress,
                            currentAddressDeleted
                        )
                    }
                },
                { volleyError: VolleyError ->
                    hideDeliveryTimesList(NO_VENUES_WITH_MESSAGE)
                    selectedDeliveryAddress = deliveryAddress
                    coreModule!!.setSelectedDeliveryAddress(deliveryAddress)
                })
        }
        // The flag is set right after the request is sent, not when the response arrives.
        isInitEntered = true
    }

    /**
     * The venue's details are fetched first, and the current venue, order type and delivery venue
     * are replaced only on success. Without a discount, setDeliveryTimes follows. With a discount,
     * only the button is shown.
     */
    private fun updateVenueInfo(deliveryAddress: DeliveryAddress, currentAddressDeleted: Date?) {
        hasNoVenues = false
        val deliveryVenue: DeliveryVenue = findActiveDeliveryVenue(ArrayList(coreModule!!.deliveryVenues))
        coreModule!!.getVenueInfoAsync(
            deliveryVenue.venue.id,
            { venueResponse ->
                currentVenue = venueResponse.venue
                currentOrderType = initDeliveryOrderType(venueResponse.venue)
                currentDeliveryVenue = deliveryVenue
                if (discount == null) {
                    setDeliveryTimes(
                        deliveryAddress,
                        deliveryVenue,
                        currentAddressDeleted
                    )
                } else {
                    _deliveryButtonVisible.postValue(true)
                    _progressBarVisible.postValue(false)
                }
            },
            { volleyError: VolleyError ->
                hideDeliveryTimesList(NO_VENUES_WITH_MESSAGE)
            })
    }

    /**
     * selectedDeliveryVenue is used as a position in the list and must be a valid index for it.
     */
    private fun findActiveDeliveryVenue(venues: List<DeliveryVenue>): DeliveryVenue {
        return venues[coreModule!!.selectedDeliveryVenue]
    }

    /**
     * Used when the venue neither delivers now or later nor takes advance orders. It marks the
     * matching cached venue as not delivering now and shows the message state.
     */
    private fun handleDeliveryClosed() {
        deliveryVenue?.setDeliverNow(false)

        _onDeliveryTimesUpdate.postValue(
            DeliveryTimesState.NO_VENUES_WITH_MESSAGE.apply {
                setDeliveryTimes(null)
                setSelectedDate(null)
            }
        )
        _deliveryButtonVisible.postValue(false)
        _progressBarVisible.postValue(false)
    }

    /**
     * Same hiding steps as handleDeliveryClosed, but shows DELIVERY_CLOSED. Used when no times
     * came back and the venue is neither open nor taking advance orders.
     */
    private fun handleEmptyDeliveryTimes() {
        deliveryVenue?.setDeliverNow(false)

        _onDeliveryTimesUpdate.postValue(
            DeliveryTimesState.DELIVERY_CLOSED.apply {
                setDeliveryTimes(null)
                setSelectedDate(null)
            }
        )
        _deliveryButtonVisible.postValue(false)
        _progressBarVisible.postValue(false)
    }

    /**
     * Adjusts the kept time against the first offered time. If that first time is later, for
     * example kept 18:00 and first 18:30, and compareDates does not match it with the previous
     * time, a later-only venue takes it and others become ASAP. An equal time, or an empty list,
     * restores the previous date.
     */
    private fun handleExistingDeliveryTime(
        existingDeliveryTime: Date,
        deliveryTimeResponse: DeliveryTimeResponse,
        deliveryAddress: DeliveryAddress
    ) {
        if (!isEmpty(deliveryTimeResponse.deliveryTimes) && deliveryTimeResponse.deliveryTimes[0].after(existingDeliveryTime) && !compareDates(
                previouslySelectedDeliveryTime?.date,
                deliveryTimeResponse.deliveryTimes[0]
            )
        ) {
            val deliveryVenue = deliveryVenue
            if (deliveryVenue != null && deliveryVenue
                    .isDeliverLater && !deliveryVenue.isDeliverNow
            ) selectedDeliveryTime?.date = deliveryTimeResponse.deliveryTimes[0]
            else selectedDeliveryTime?.setASAP(true)
        } else if (!isEmpty(deliveryTimeResponse.deliveryTimes) && deliveryTimeResponse.deliveryTimes[0].before(existingDeliveryTime) && !compareDates(
                previouslySelectedDeliveryTime
                    ?.date, deliveryTimeResponse.deliveryTimes[0]
            )) {
            val deliveryVenue = deliveryVenue
            selectedDeliveryTime?.date =
                (if (deliveryVenue != null && deliveryVenue.isDeliverLater == true && !deliveryVenue.isDeliverNow) deliveryTimeResponse.deliveryTimes[0] else null)
            selectedDeliveryTime
                ?.setASAP(deliveryVenue != null && deliveryVenue.isDeliverLater && deliveryVenue.isDeliverNow)
        } else {
            selectedDeliveryTime?.date = previouslySelectedDeliveryTime?.date
        }

        // A different address overrides all of the above: the first offered time is taken with
        // ASAP set, and the address becomes the selection.
        if (!isEmpty(deliveryTimeResponse.deliveryTimes) && deliveryAddress != selectedDeliveryAddress) {
            selectedDeliveryTime?.date = deliveryTimeResponse.deliveryTimes[0]
            selectedDeliveryTime?.setASAP(true)
            selectedDeliveryAddress = deliveryAddress
            _onDeliveryAddressUpdate.postValue(deliveryAddress)
        }
    }

    /**
     * The date parameter is the chosen advance day. It is cleared when it compares as today. A
     * null address posts the no-address error and stops before any request.
     */
    private fun setDeliveryTimes(deliveryAddress: DeliveryAddress?, inputtedDeliveryVenue: DeliveryVenue?, currentAddressDeleted: Date?) {
        selectedDate = currentAddressDeleted
        if (compareDates(currentAddressDeleted, Calendar.getInstance().time)) {
            selectedDate = null
        }
        if (deliveryAddress == null) {
            _showNoAddressError.postValue(VolleyError())
            return
        }

        val currentAreaType: Area? =
            if (currentVenue != null) currentVenue!!.getAreaByOrderTypeId(currentOrderType) else null
        // When no area matches or hasNoVenues is true, no times are requested. Without a discount,
        // or with a no-venues address and no cached venues, it shows DELIVERY_CLOSED for a
        // non-delivering venue and the message state otherwise.
        if (currentAreaType == null || hasNoVenues) {
            if (discount == null || (coreModule!!.noVenuesDeliveryAddress != null && (coreModule!!.deliveryVenues == null || coreModule!!.deliveryVenues.isEmpty()))) {
                if (coreModule!!.currentDeliveryVenue != null && !coreModule!!.currentDeliveryVenue.isDeliverNowOrWillDeliver) {
                    hideDeliveryTimesList(DELIVERY_CLOSED)
                } else {
                    hideDeliveryTimesList(NO_VENUES_WITH_MESSAGE)
                }
            } else {
                _onDeliveryTimesUpdate.postValue(
                    DeliveryTimesState.NO_VENUES_WITHOUT_MESSAGE.apply {
                        setDeliveryTimes(null)
                        setSelectedDate(null)
                    }
                )
            }
            return
        }

        _onDeliveryVenueUpdate.postValue(inputtedDeliveryVenue)
        _onCurrentVenueUpdate.postValue(currentVenue)

        // The caller passes a non-null venue. If it neither delivers now or later nor takes
        // advance orders, the closed message is shown and no request is sent.
        if (!inputtedDeliveryVenue!!.isDeliverNowOrWillDeliver
            && !inputtedDeliveryVenue.venue.isAvailableOrderingInAdvance
        ) {
            handleDeliveryClosed()
            return
        }
        coreModule!!.setCurrentDeliveryVenue(inputtedDeliveryVenue)
        val singularPointId = currentAreaType.singularPointId

        val deliveryTimeRequestBody = DeliveryTimeRequestBody(
            singularPointId, deliveryAddress.latitude,
            deliveryAddress.longitude
        )
        // An in-advance day is added only when a date other than today is chosen and the current
        // coreModule venue allows ordering in advance.
        if (!compareDates(selectedDate, Calendar.getInstance().time) && selectedDate != null && coreModule!!.currentVenue.isAvailableOrderingInAdvance) {
            deliveryTimeRequestBody.setInAdvanceDate(dateToDateWithNoTimeAdvanceString(selectedDate))
        }
        // The first two empty-times cases open the advance calendar but still fall through and
        // publish the empty times. Only a venue that is closed and not taking advance orders stops
        // early with DELIVERY_CLOSED.
        coreModule!!.postDeliveryTimes(
            deliveryTimeRequestBody,
            { deliveryTimeResponse ->
                if (isEmpty(deliveryTimeResponse.deliveryTimes) && !inputtedDeliveryVenue.venue.isOpenOrWillBeOpen
                    && inputtedDeliveryVenue.venue.isAvailableOrderingInAdvance) {
                    prepareCalendarDates()
                } else if (isEmpty(deliveryTimeResponse.deliveryTimes) && inputtedDeliveryVenue.venue
                        .isOpenOrWillBeOpen && !inputtedDeliveryVenue.isDeliverNowOrWillDeliver
                    && inputtedDeliveryVenue.venue.isAvailableOrderingInAdvance
                    && coreModule!!.orderingAdvanceDate == null) {
                    prepareCalendarDates()
                } else if ((deliveryTimeResponse.deliveryTimes == null || deliveryTimeResponse.deliveryTimes
                        .isEmpty())
                    && !inputtedDeliveryVenue.venue.isOpenOrWillBeOpen && !inputtedDeliveryVenue.venue.isAvailableOrderingInAdvance) {
                    handleEmptyDeliveryTimes()
                    return@postDeliveryTimes
                }
                // Only a dated kept time is adjusted; a dateless ASAP selection is published
                // unchanged.
                val existingDeliveryTime: Date? =
                    if (selectedDeliveryTime == null) null else selectedDeliveryTime!!.date
                if (existingDeliveryTime != null) {
                    handleExistingDeliveryTime(
                        existingDeliveryTime,
                        deliveryTimeResponse,
                        deliveryAddress
                    )
                }
                _onSelectedDeliveryTimeUpdate.postValue(selectedDeliveryTime)
                _onDeliveryTimesUpdate.postValue(
                    VENUES_AVAILABLE.apply {
                        setDeliveryTimes(deliveryTimeResponse.deliveryTimes)
                        // The raw date argument is passed on here, so a date that compares as
                        // today is still sent even though selectedDate was cleared.
                        setSelectedDate(currentAddressDeleted)
                    }
                )
                _onTimeSelected.call()
                _deliveryButtonVisible.postValue(true)
                _progressBarVisible.postValue(false)
            },
            { volleyError: VolleyError ->
                hideDeliveryTimesList(NO_VENUES_WITH_MESSAGE)
                _showErrorDialog.postValue(volleyError)
            }
        )
    }

    /**
     * Method to retrieve the [DeliveryVenue] of the current venue from the
     * [MenuCoreModule.getDeliveryVenues].
     */
    private val deliveryVenue: DeliveryVenue?
        get() {
            var result: DeliveryVenue? = null
            val deliveryVenues = coreModule!!.deliveryVenues ?: return null
            for (current in deliveryVenues) {
                if (currentVenue != null && current.venue.id == currentVenue!!.id) {
                    result = current
                    break
                }
            }
            return result
        }

    /**
     * Method to clear the needed data when there are no venues for the current delivery address.
     */
    private fun clearData(deliveryAddress: DeliveryAddress?) {
        currentVenue = null
        currentOrderType = null
        currentDeliveryVenue = null
        if (deliveryAddress != null) {
            selectedDeliveryAddress = deliveryAddress
            coreModule!!.setSelectedDeliveryAddress(deliveryAddress)
        }
        hasNoVenues = true
        hideDeliveryTimesList(NO_VENUES_WITH_MESSAGE)
    }

    /**
     * Log analytics for saving the order configuration.
     */
    private fun logOrderConfigurationSaved(pickupTime: PickupTime) {
        val eventData =
            EventData.Builder(com.dorrifen.menuwhite.models.analytics.type.OrderType.SAVE_ORDER_CONFIGURATION)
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
                    OrderTypeEnum.DELIVERY.getName()
                )
                .addCustomAttribute(
                    Attributes.ORDER_TYPE_NEW.value(applicationContext),
                    OrderTypeEnum.DELIVERY.getName()
                )
                .addCustomAttribute(
                    Attributes.PREVIOUS_ORDER_DATE.value(applicationContext),
                    previousTimeToString(previousOrderTime)
                )
                .addCustomAttribute(
                    Attributes.NEW_ORDER_DATE.value(applicationContext),
                    pickupDateToString(pickupTime)
                )
                .addCustomAttribute(
                    Attributes.ORDER_TIME_PREVIOUS.value(applicationContext),
                    previousOrderTime
                )
                .addCustomAttribute(
                    Attributes.ORDER_TIME_NEW.value(applicationContext),
                    pickupTimeToString(pickupTime)
                )
                .build()
        analyticsCallback.logEventData(eventData)
    }

    /**
     * The date is shifted by the current venue's timezone offset, with an empty offset when there
     * is no venue. A dateless time gives an empty string.
     */
    private fun pickupDateToString(pickupTime: PickupTime): String? {
        val timezoneOffset =
            if (coreModule!!.currentVenue != null) coreModule!!.currentVenue.timezone.offset else ""
        return if (pickupTime.date != null) DateUtils.dateToDateWithNoTimeAdvanceString(
            DateUtils.getDateWithTimezone(timezoneOffset, pickupTime.date)
        ) else ""
    }

    /**
     * This parses the previousOrderTime field rather than the parameter; the only caller passes
     * that same field. When stringToDate returns null, the result is an empty string.
     */
    private fun previousTimeToString(previousOrderTime: String?): String? {
        var previousTime = ""
        if (DateUtils.stringToDate(previousOrderTime) != null) {
            previousTime =
                DateUtils.dateToDateWithNoTimeAdvanceString(DateUtils.stringToDate(this.previousOrderTime))
        }
        return previousTime
    }

    /**
     * ASAP takes precedence over a date; a time with neither gives an empty string.
     */
    private fun pickupTimeToString(pickupTime: PickupTime): String? {
        var selectedTime = ""
        if (pickupTime.isASAP) {
            selectedTime = resources.getString(ASAP)
        } else if (pickupTime.date != null) {
            selectedTime = DateUtils.dateToTimeString(pickupTime.date)
        }
        return selectedTime
    }

    /**
     * Method to prepare the [Calendar] dates for the calendar.
     */
    fun prepareCalendarDates() {
        val id =
            if (coreModule!!.currentVenue != null) coreModule!!.currentVenue.id else if (coreModule!!.currentDeliveryVenue != null) coreModule!!.currentDeliveryVenue.venue.id else -1
        if (id != -1) {
            _progressBarVisible.postValue(true)
            coreModule!!.getWorkingDays(
                null,
                id,
                coreModule!!.currentOrderType.typeId,
                { workingDaysResponse ->
                    val state = VENUES_AVAILABLE
                    val workingDays = workingDaysResponse.workingDays
                    val specialDates: MutableList<Calendar?> =
                        ArrayList<Calendar?>()
                    prepareSpecialDates(workingDays, specialDates)
                    prepareHighlightedDate(workingDays)
                    val highlight: MutableList<Calendar?> =
                        ArrayList<Calendar?>()
                    prepareFirstAvailableDate(highlight)
                    val venue =
                        if (coreModule!!.currentVenue == null) coreModule!!.currentDeliveryVenue.venue else coreModule!!.currentVenue
                    // When the disabled days reach the venue's daysInAdvance, for example 7 of 7,
                    // NO_SCHEDULED_ORDER is posted instead of VENUES_AVAILABLE.
                    val deliveryTimesState =
                        if (specialDates.size >= venue.daysInAdvance) NO_SCHEDULED_ORDER else state
                    _workingDays.postValue(
                        OrderInAdvanceDeliveryData(
                            minDate,
                            maxDate,
                            specialDates,
                            highlight,
                            firstAvailableDateInCalendar,
                            deliveryTimesState
                        )
                    )
                    _progressBarVisible.postValue(false)
                },
                { error -> handleError(error) })
        }
    }

    fun handleError(error: VolleyError) {
        _showWorkingDaysError.postValue(error)
        _progressBarVisible.postValue(false)
    }

    /**
     * This method prepares the disabled dates by the working status of the venue.
     *
     * @param workingDays
     * The venue's working status with a flag representing that the venue is closed on this
     * date, or not.
     * @param specials
     * The list of dates that are disabled on the calendar.
     */
    private fun prepareSpecialDates(
        workingDays: MutableList<AvailableDate>, specials: MutableList<Calendar?>
    ) {
        // At most one of these branches adds today. The loop then adds each non-working day, and
        // every list entry must be non-null. Both kinds count toward the daysInAdvance comparison.
        if (coreModule!!.currentVenue != null && !coreModule!!.currentVenue.isOpen
            && !coreModule!!.currentVenue.isWillOpen
        ) {
            //If the venue is neither open nor going to open, today is disabled
            val calndar: Calendar = Calendar.getInstance()
            specials.add(calndar)
        } else if ((coreModule!!.currentVenue != null) && !coreModule!!.currentVenue.isOpen) {
            if ((coreModule!!.deliveryVenue != null) && !coreModule!!.deliveryVenue.isDeliverNowOrWillDeliver) {
                //If the venue is not open yet and its delivery neither delivers now nor will deliver,
                //today is disabled
                val calndar: Calendar = Calendar.getInstance()
                specials.add(calndar)
            }
        } else if ((coreModule!!.currentVenue != null) && coreModule!!.currentVenue.isOpen && ((coreModule!!.deliveryVenue != null) && !coreModule!!.deliveryVenue.isDeliverNowOrWillDeliver)) {
            val calndar: Calendar = Calendar.getInstance()
            specials.add(calndar)
        }

        for (day: AvailableDate? in workingDays) {
            if (!day!!.working) {
                specials.add(toCalendar(day.date_2))
            }
        }
    }

    /**
     * This method determines the first available date on the order in advance delivery calendar.
     * @param workingDays The venue's working status per date.
     */
    private fun prepareHighlightedDate(workingDays: MutableList<AvailableDate>) {
        // With no chosen date, an open venue or one about to open starts at now. Otherwise the
        // first working day from the list is used. A chosen date always wins.
        if (coreModule!!.currentVenue != null && coreModule!!.currentVenue.isOpen && this.selectedDate == null) {
            firstAvailableDateInCalendar = Calendar.getInstance()
        } else if (this.selectedDate == null) {
            if (coreModule!!.currentVenue != null && !coreModule!!.currentVenue.isOpen && coreModule!!.currentVenue.isWillOpen) {
                firstAvailableDateInCalendar = Calendar.getInstance()
                return
            }
            // If no working day is found, the field keeps its earlier value, which is now when
            // initCalendarDates ran before.
            for (day: AvailableDate? in workingDays) {
                if (day!!.working) {
                    firstAvailableDateInCalendar = toCalendar(day.date_2)
                    break
                }
            }
        } else {
            firstAvailableDateInCalendar = toCalendar(this.selectedDate)
        }
    }

    /**
     * This method prepares the highlighted date of the order in advance calendar.
     *
     * @param highlight
     * The list with the highlighted date: the selected date, or else the
     * [firstAvailableDateInCalendar].
     */
    private fun prepareFirstAvailableDate(highlight: MutableList<Calendar?>) {
        // The chosen date is highlighted when set, and otherwise the first available day computed
        // just before.
        if (this.selectedDate != null) {
            highlight.add(toCalendar(this.selectedDate))
        } else {
            highlight.add(this.firstAvailableDateInCalendar)
        }
    }

    /**
     * Method to retrieve the minimum date from the actual date, for the delivery venue's order in
     * advance calendar.
     *
     * @return The *minDate* [Calendar], one day before the current date.
     */
    private val minDate: Calendar
        get() {
            // One day before now, kept at the current time of day.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -1)
            return calendar
        }

    /**
     * Method to retrieve the maximum date from the actual date, for the delivery venue's order in
     * advance calendar.
     *
     * @return The *maxDate* [Calendar] from current date.
     */
    private val maxDate: Calendar
        get() {
            // A daysInAdvance of 7 gives seven days from now. With neither venue set, the value
            // stays 0 and gives now.
            val calendar = Calendar.getInstance()
            var value = 0
            if (coreModule!!.currentVenue != null) {
                value = coreModule!!.currentVenue.daysInAdvance
            } else if (coreModule!!.currentDeliveryVenue != null) {
                value = coreModule!!.currentDeliveryVenue.venue.daysInAdvance
            }

            calendar.add(Calendar.DATE, value)
            return calendar
        }

    /**
     * Method to convert a date into a [Calendar] and set the @param date as
     * the resulted [Calendar]'s time.
     *
     * @param date The [Date] for the result [Calendar].
     * @return The [Calendar] that was obtained.
     */
    private fun toCalendar(date: Date?): Calendar {
        // A null date leaves the calendar at the current time.
        val cal = Calendar.getInstance()

        if (date != null) {
            cal.setTime(date)
        }

        return cal
    }

    /**
     * True whenever coreModule holds any in-advance date.
     */
    fun isOrderingInAdvanceSelected(): Boolean {
        return coreModule!!.orderingAdvanceDate != null
    }

    val activeVenue: Venue?
        get() {
            // Falls back to the delivery venue's venue, so currentDeliveryVenue must be non-null
            // when currentVenue is null.
            var activeVenue = coreModule!!.currentVenue
            if (coreModule!!.currentVenue == null) {
                activeVenue = coreModule!!.currentDeliveryVenue.venue
            }

            return activeVenue
        }

    /**
     * This method checks if all the advance days are to be disabled.
     *
     * @param numDisabledDays number of disabled days
     * @param orderingInAdvanceDays number of available days in advance
     * @return true if the number of disabled days reaches the number of days in advance, false otherwise.
     */
    fun allDaysDisabled(numDisabledDays: Int, orderingInAdvanceDays: Int): Boolean {
        // With 5 and 5 it gives true; with 4 and 5 it gives false.
        return numDisabledDays >= orderingInAdvanceDays
    }

    companion object {
        private const val KEY_DELIVERY_ADDRESS = "delivery_address_key"
        private const val KEY_VENUE = "venue_key"
        private const val KEY_ORDER_TYPE = "order_type_key"
        private const val KEY_DELIVERY_VENUE = "delivery_venue_key"
        private const val KEY_DELIVERY_TIME = "delivery_time_key"
        private const val KEY_PREVIOUSLY_SELECTED_DELIVERY_TIME =
            "previously_selected_delivery_time_key"
        /**
         * Request code matched in handleChangeAddressResult.
         */
        private const val REQUEST_DELIVERY_ORDER = 201
        private const val EXTRA_CURRENT_DELIVERY_ADDRESS_DELETED =
            "extra_current_delivery_address_deleted"
        private const val EXTRA_DELIVERY_ADDRESS_EDITED = "extra_delivery_address_edited"
        /**
         * Key passed to StringResourceManager.getString for the ASAP text.
         */
        private const val ASAP = "asap"
    }
}
