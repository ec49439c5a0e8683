/*
 * Drives delivery setup through DeliveryOrderViewModel. The fragment resolves addresses with the
 * core module's autocomplete calls, tells the view model which address was checked, and renders
 * the venue, times and button state it emits. checkedAddress is the fragment's own record of the
 * current address and is what Save sends. coreModule.selectedDeliveryVenue picks the delivery
 * venue that applies and is reset on every new address. Once a delivery venue is known, promises
 * are requested for integrated venues and merged into the core module's venues. The deliveryFlow
 * argument decides whether saving returns a result or opens the menu.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryConfigAdapter
import com.dorrifen.menuwhite.adapters.order_configuration.DeliveryTimesState
import com.dorrifen.menuwhite.adapters.storefinder.StoreFinderDeliveryVenuesAdapter
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.data.DeliveryOrderData
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.fragments.BaseFragment.DeliveryFlow
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.order.DeliveryOrderViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.models.DeliveryAddress
import com.dorrifen.sdk.models.DeliveryVenue
import com.dorrifen.sdk.models.DirectoryType
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DeliveryPromiseRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.deliver.AutocompleteAddressesRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Delivery configuration: the typed address is looked up, the venues that deliver there are listed
 * and a delivery time is chosen. Saving opens the venue's menu for delivery, or returns to the
 * order screen that asked for the configuration.
 */
class DeliveryOrderFragment : BaseFragment() {

    private lateinit var viewModel: DeliveryOrderViewModel
    private lateinit var addressInput: DefaultInputView
    private lateinit var searchButton: MenuButton
    private lateinit var progressBar: ProgressBar
    private lateinit var messageView: MenuTextView
    private lateinit var venueNameView: MenuTextView
    private lateinit var venuesList: RecyclerView
    private lateinit var deliveryButton: MenuButton

    /**
     * Read once from the arguments. It is null when missing or of another type, and saving treats
     * null like any flow other than from order or summary.
     */
    private var deliveryFlow: DeliveryFlow? = null
    /**
     * As a field it survives view recreation, so it wins over the view model's stored address on
     * the next data emission.
     */
    private var checkedAddress: DeliveryAddress? = null

    /**
     * Tapping a saved address row checks it the same way as a searched address.
     */
    private val configAdapter = DeliveryConfigAdapter { address -> checkAddress(address) }

    // A venue is chosen by its index in the core module's delivery venues; the address is checked
    // again for it.
    private val venuesAdapter = StoreFinderDeliveryVenuesAdapter { position, _ ->
        coreModule.selectedDeliveryVenue = position.toInt()
        viewModel.onAddressChecked(checkedAddress, null)
    }

    /**
     * The screen name comes from the view model, so this must not be called before onCreate has
     * set it.
     */
    override fun getScreenName(): Int = viewModel.screenName

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = requireActivity().application
        deliveryFlow = arguments?.getSerializable(BaseActivity.EXTRA_DELIVERY_FLOW) as? DeliveryFlow
        val discount = arguments?.getParcelable<Discount>(BaseActivity.EXTRA_DISCOUNT)
        // The arguments become the default state of the SavedStateHandle given to the view model,
        // together with the flow and an optional Discount parcelable.
        val factory = object : AbstractSavedStateViewModelFactory(this, arguments) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
                DeliveryOrderViewModel(application, coreModule, application as AnalyticsCallback, handle, deliveryFlow, discount) as T
        }
        viewModel = ViewModelProvider(this, factory)[DeliveryOrderViewModel::class.java]
        // This runs on every onCreate, including after recreation, even when the provider hands
        // back an existing view model.
        viewModel.initCalendarDates()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_delivery_order, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        addressInput = view.findViewById(R.id.delivery_address_input)
        addressInput.setInputType(InputType.TYPE_CLASS_TEXT)
        addressInput.setInputInfo(getString("delivery_address"))
        addressInput.setHintText(getString("delivery_address_street"))
        // An address text passed in the arguments prefills the field without being searched.
        arguments?.getString("bundle_delivery_address_text")?.let { addressInput.setInputText(it) }

        searchButton = view.findViewById(R.id.delivery_address_search_button)
        searchButton.setTitle(getString("confirm"))
        searchButton.setOnClickListener { searchAddress() }

        progressBar = view.findViewById(R.id.delivery_progress_bar)
        messageView = view.findViewById(R.id.delivery_message)
        messageView.setTextViewStyle(7)
        venueNameView = view.findViewById(R.id.delivery_venue_name)
        venueNameView.setTextViewStyle(4)

        venuesList = view.findViewById(R.id.delivery_venues_list)
        venuesList.layoutManager = LinearLayoutManager(context)
        venuesList.adapter = venuesAdapter
        val configList = view.findViewById<RecyclerView>(R.id.delivery_config_list)
        configList.layoutManager = LinearLayoutManager(context)
        configList.adapter = configAdapter

        deliveryButton = view.findViewById(R.id.delivery_button)
        deliveryButton.setTitle(getString("save"))
        deliveryButton.setOnClickListener {
            // Save does nothing until an address has been checked. The time comes from the
            // adapter's current selection.
            checkedAddress?.let { viewModel.onOrderConfigured(it, configAdapter.selectedTime) }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activeCoordinator?.setToolbarTitle(getString("delivery"))

        viewModel.onDataInitialized.observe(viewLifecycleOwner) { data ->
            checkedAddress = checkedAddress ?: data.selectedDeliveryAddress
            configAdapter.setAddresses(data.deliveryAddresses, checkedAddress)
            configAdapter.setSelectedTime(data.selectedDeliveryTime)
        }
        viewModel.onDeliveryAddressUpdate.observe(viewLifecycleOwner) { address ->
            checkedAddress = address
            configAdapter.setSelectedAddress(address)
        }
        viewModel.onDeliveryVenueUpdate.observe(viewLifecycleOwner) { deliveryVenue ->
            venueNameView.text = deliveryVenue?.venue?.name
            // A null venue hides both the name and the venue list. A set venue shows them and asks
            // for promises.
            venueNameView.visibility = if (deliveryVenue != null) View.VISIBLE else View.GONE
            venuesList.visibility = venueNameView.visibility
            venuesAdapter.setVenues(coreModule.deliveryVenues)
            deliveryVenue?.let { requestDeliveryPromises(it) }
        }
        viewModel.onSelectedDeliveryTimeUpdate.observe(viewLifecycleOwner) { configAdapter.setSelectedTime(it) }
        // Times arrive as a DeliveryTimesState, which also decides the message shown under the
        // list.
        viewModel.onDeliveryTimesUpdate.observe(viewLifecycleOwner) { showDeliveryTimes(it) }
        // Clearing passes no times and no deliver-now option.
        viewModel.clearDeliveryTimeItems.observe(viewLifecycleOwner) { configAdapter.setDeliveryTimes(null, false) }
        viewModel.deliveryButtonVisible.observe(viewLifecycleOwner) { visible ->
            deliveryButton.visibility = if (visible) View.VISIBLE else View.GONE
        }
        viewModel.progressBarVisible.observe(viewLifecycleOwner) { visible ->
            progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        }
        // While processing, the save button, the address field and the search button are switched
        // together by setProcessingBackground.
        viewModel.onProcessingBackground.observe(viewLifecycleOwner) { processing ->
            setProcessingBackground(deliveryButton, processing, getString("save"), addressInput, searchButton)
        }
        viewModel.showNoAddressError.observe(viewLifecycleOwner) { showNoAddressError() }
        viewModel.showErrorDialog.observe(viewLifecycleOwner) { error -> ErrorHelper.handleError(context, error) }
        viewModel.closeScreen.observe(viewLifecycleOwner) { activeCoordinator.finishActivity() }
        viewModel.onConfigurationSaved.observe(viewLifecycleOwner) { data -> data?.let { onConfigurationSaved(it) } }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.onSaveState()
    }

    /**
     * The street hint text is reused as the error text for an empty or missing address.
     */
    private fun showNoAddressError() = addressInput.setErrorText(getString("delivery_address_street"))

    /**
     * The first suggestion for the typed text is checked with its details; no text asks for an
     * address, no suggestion checks no address, which clears the venues.
     */
    private fun searchAddress() {
        val input = addressInput.inputText?.trim().orEmpty()
        addressInput.setErrorText(null)
        if (input.isEmpty()) {
            showNoAddressError()
            return
        }
        // The request carries only the typed text; both other arguments are null.
        coreModule.postAutocompleteAddresses(AutocompleteAddressesRequest(input, null, null), { response ->
            val suggestion = response.addresses?.firstOrNull()
            if (suggestion == null) {
                // With no suggestion, the view model is told of no address, while checkedAddress
                // keeps its last value.
                viewModel.onAddressChecked(null, null)
            } else {
                // Only the first suggestion is resolved. Its id is sent as a string to fetch the
                // full address details.
                coreModule.postAutocompleteAddressDetails(suggestion.id.toString(),
                    { details -> checkAddress(details.deliveryAddress) },
                    { error -> ErrorHelper.handleError(context, error) })
            }
        }, { error -> ErrorHelper.handleError(context, error) })
    }

    private fun checkAddress(address: DeliveryAddress) {
        checkedAddress = address
        // The field then shows the formatted address, replacing what was typed.
        addressInput.setInputText(address.formattedAddress)
        configAdapter.setSelectedAddress(address)
        // A new address starts on the first delivery venue, whereas a venue tap keeps the tapped
        // index.
        coreModule.selectedDeliveryVenue = 0
        viewModel.onAddressChecked(address, null)
    }

    /**
     * Venues with a delivery integration deliver only with a promise, asked for delivery as soon as
     * the chosen venue can.
     */
    private fun requestDeliveryPromises(deliveryVenue: DeliveryVenue) {
        // No promise is requested without a checked address, or without any venue that has a
        // delivery integration.
        val address = checkedAddress ?: return
        // The ids of all integrated venues are sent, not only the chosen venue's id.
        val storeIds = coreModule.deliveryVenues.orEmpty().filter { it.venue.isHasDeliveryIntegration }.map { it.venue.id }
        if (storeIds.isEmpty()) {
            return
        }
        // minutes holds the venue's delivery time in milliseconds: 45 gives 2,700,000.
        val minutes = TimeUnit.MINUTES.toMillis(deliveryVenue.deliveryTime.toLong())
        // Expected delivery is now plus that time, and expected pickup subtracts it again, so
        // pickup is now. At 12:00 UTC with 45, delivery is 12:45 and pickup is 12:00.
        val expectedDelivery = Date(System.currentTimeMillis() + minutes)
        val body = DeliveryPromiseRequestBody(address.latitude, address.longitude)
        body.storeIds = storeIds
        body.expectedDeliveryTime = toIsoString(expectedDelivery)
        body.expectedPickupTime = toIsoString(Date(expectedDelivery.time - minutes))
        body.timeUnitPrecision = DeliveryPromiseRequestBody.TimeUnitType.MINUTE.type
        coreModule.postDeliveryPromise(body, { response ->
            response.deliveryPromises?.let { coreModule.updateDeliveryVenues(it) }
            venuesAdapter.setVenues(coreModule.deliveryVenues)
        }, { error -> ErrorHelper.handleError(context, error) })
    }

    private fun toIsoString(date: Date): String {
        // The pattern writes Z literally, so the formatter is set to UTC to make that true: 12:45
        // UTC prints with the time part T12:45:00Z.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }

    private fun showDeliveryTimes(state: DeliveryTimesState) {
        val deliveryVenue = coreModule.currentDeliveryVenue
        // Deliver-now is offered only when venues are available and the current delivery venue
        // allows delivering now.
        configAdapter.setDeliveryTimes(
            state.deliveryTimes,
            state == DeliveryTimesState.VENUES_AVAILABLE && deliveryVenue != null && deliveryVenue.isDeliverNow
        )
        // Only the no-venues and delivery-closed states show a message. Every other state hides
        // the message view.
        val message = when (state) {
            DeliveryTimesState.NO_VENUES_WITH_MESSAGE -> getString("no_delivery_venues_message")
            DeliveryTimesState.DELIVERY_CLOSED -> getString("delivery_closed_message")
            else -> null
        }
        messageView.text = message
        messageView.visibility = if (message != null) View.VISIBLE else View.GONE
    }

    /**
     * The order screens get the result and reload the venue; otherwise the venue's menu opens for
     * delivery to the address.
     */
    private fun onConfigurationSaved(data: DeliveryOrderData) {
        val deliveryVenue = coreModule.currentDeliveryVenue
        // With no current delivery venue, the view model's active venue is used.
        val venue = deliveryVenue?.venue ?: viewModel.activeVenue
        if (deliveryFlow == DeliveryFlow.FROM_ORDER || deliveryFlow == DeliveryFlow.FROM_SUMMARY) {
            // The address and venue go to the core module before finishing, since only an empty
            // Intent is returned to the caller.
            coreModule.setCustomerDeliveryAddress(data.deliveryAddress)
            coreModule.setCurrentVenue(venue)
            activeCoordinator.finishActivity(Activity.RESULT_OK, Intent())
        } else {
            // The menu screen receives the saved discount, the venue and the delivery promise if
            // any, and this activity then closes.
            activeCoordinator.onGoToMenuScreenWithDiscount(
                data.discount, venue, DirectoryType.DELIVERY, data.deliveryAddress, deliveryVenue?.deliveryPromise
            )
            activeCoordinator.finishActivity()
        }
    }
}
