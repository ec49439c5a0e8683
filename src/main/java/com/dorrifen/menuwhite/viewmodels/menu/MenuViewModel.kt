/*
 * Drives a venue menu screen. It works out which venue and order type apply, using arguments, deep
 * links, a reorder, a delivery address or saved state. It then fetches the venue, its pickup,
 * delivery or foodspot times and the menu through coreModule and the repository, and publishes the
 * results as LiveData the screen observes. The usual path is init, then setupData, then
 * fetchVenueInfo or fetchDeliveryVenues, then onVenueResponse, which picks the order type, starts
 * the time fetches and calls loadMenu; the new menu id flows through currentMenu into
 * initMenuItems. Venue, order type, cart and selected times live in coreModule, while flags such
 * as menuFinished and the *TimesFinished fields decide when updateUI may build the order type
 * card.
 */
package com.dorrifen.menuwhite.viewmodels.menu

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.android.volley.VolleyError
import com.google.android.gms.common.util.CollectionUtils.isEmpty
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.data.CategoryData
import com.dorrifen.menuwhite.adapters.data.ItemData
import com.dorrifen.menuwhite.adapters.data.MenuAdapterItem
import com.dorrifen.menuwhite.adapters.data.SubcategoryData
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.common.StateData.DataStatus
import com.dorrifen.menuwhite.common.customization.MenuLayoutType
import com.dorrifen.menuwhite.data.ConfigureOrderType
import com.dorrifen.menuwhite.data.DefaultHeadingData
import com.dorrifen.menuwhite.data.DialogData
import com.dorrifen.menuwhite.data.DiscountInfo
import com.dorrifen.menuwhite.data.NotificationVenueData
import com.dorrifen.menuwhite.data.VenueInfoData
import com.dorrifen.menuwhite.modelenums.LocationTypeEnum
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.OrderType as MenusAnalyticsTypeEnum
import com.dorrifen.menuwhite.models.loyalty.CreditsToBeUsed
import com.dorrifen.menuwhite.repositories.MenuRepository
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.DiscountUtils
import com.dorrifen.menuwhite.utils.DiscountUtils.getDiscountItemForSubsidy
import com.dorrifen.menuwhite.utils.DiscountUtils.getPercentValueString
import com.dorrifen.menuwhite.utils.MenuHelper
import com.dorrifen.menuwhite.utils.MenuUtils
import com.dorrifen.menuwhite.utils.OrderTypeUtil.getOrderTypeDescription
import com.dorrifen.menuwhite.utils.Utils.getAnalyticsAttributesForVenue
import com.dorrifen.menuwhite.utils.VenueUtils
import com.dorrifen.sdk.data.bundle.PersistenceHelper
import com.dorrifen.sdk.models.Area
import com.dorrifen.sdk.models.Category
import com.dorrifen.sdk.models.DeliveryAddress
import com.dorrifen.sdk.models.DeliveryVenue
import com.dorrifen.sdk.models.DirectoryType
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.models.DiscountCondition
import com.dorrifen.sdk.models.DiscountGroup
import com.dorrifen.sdk.models.DiscountType
import com.dorrifen.sdk.models.MainComboItem
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.getType
import com.dorrifen.sdk.models.OrderType.Type
import com.dorrifen.sdk.models.PickupTime
import com.dorrifen.sdk.models.ProgramType
import com.dorrifen.sdk.models.Subcategory
import com.dorrifen.sdk.models.Venue
import com.dorrifen.sdk.models.items.DiscountItem
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.ItemInterface
import com.dorrifen.sdk.models.items.ReductionLevel
import com.dorrifen.sdk.models.items.ValidationCodeType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.PunchLoyaltyModule
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DeliveryTimeRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.FoodspotTimesRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PickupTimeRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetVenueResponse
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.DateUtils.compareDates
import com.dorrifen.sdk.utils.DateUtils.dateToDateInAdvanceShortString
import com.dorrifen.sdk.utils.DateUtils.dateToDateInAdvanceString
import com.dorrifen.sdk.utils.DateUtils.getDateWithTimezone
import com.dorrifen.sdk.utils.LastDeliveryAddressUtil
import com.dorrifen.sdk.utils.ServingTimeUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Keeps a few snapshots (venue, menuData, cartItems) and many flags of its own. Everything else is
 * read fresh from coreModule on each call, so a value changed there by another screen shows up
 * here on the next onResume or onUpdateView.
 */
class MenuViewModel(
    application: Application,
    private val repository: MenuRepository,
    private val coreModule: MenuCoreModule,
    private val resources: StringResourceManager,
    private val analyticsCallback: AnalyticsCallback,
    private val crashlyticsLogCallback: CrashlyticsLogCallback,
    private val menuController: MenuController,
) : AndroidViewModel(application) {

    /**
     * Set from getVenueId in setupData and onViewStateRestored, then replaced by the current
     * venue's id in fetchVenueInfo when coreModule has a venue; -1 means no venue is known and
     * suppresses the venue request.
     */
    private var venueId = 0

    /**
     * Pairs the order type that was current when the menu arrived with its categories; refreshData
     * compares the first half with the current order type to choose between rebuilding from these
     * categories and reloading the menu.
     */
    private var menuData: Pair<Type?, List<Category>> = Pair(null, emptyList())

    /**
     * Decides the fallback order type in initializeOrderType and the analytics order type in
     * prefillAnalyticsParams; DELIVERY also keeps previously selected times alive in init.
     */
    private var directoryType: DirectoryType? = null

    /**
     * A discount handed in by the caller; updateUI applies or routes it once and then sets this to
     * null, and prepareDeliveryVenues uses it together with a positive initial venue id to divert
     * to delivery configuration.
     */
    private var discount: Discount? = null

    private var deliveryAddress: DeliveryAddress? = null

    /**
     * Raw order type id from the deep link arguments; it is parsed into orderTypeDeeplink and
     * cleared by updateOrderType.
     */
    private var orderTypeId: String? = null

    /**
     * Table number from a deep link; setupWithDineIn maps it to a singular point in the current
     * area.
     */
    private var tableNumber: String? = null

    /**
     * Warning code read from the arguments by index into ValidationCodeType; onMenuLoaded posts it
     * to showValidationWarningDialog.
     */
    private var validationCode: ValidationCodeType? = null

    /**
     * Order type chosen in the overlay, copied from coreModule in onVenueResponse;
     * initializeOrderType prefers it over the directory type.
     */
    private var orderTypeFromOverlay: Type? = null

    /**
     * Highest-priority source in updateOrderTypeCard; it is set to null once a card has been
     * posted, so it applies to a single card build.
     */
    private var orderTypeDeeplink: Type? = null

    /**
     * Order type of the order being repeated; initializeOrderType and updateOrderTypeCard honour
     * it only when it is neither DELIVERY nor FOODSPOT and orderChanged is still false.
     */
    private var orderTypeReordering: Type? = null

    /**
     * Set by onViewStateRestored; when true, onVenueResponse keeps coreModule's existing order
     * type instead of running initializeOrderType.
     */
    private var isRestored = false

    /**
     * Together with the three *TimesFinished flags this gates updateUI; onMenuLoaded sets it, and
     * the card and passed discount are not handled before it is true.
     */
    private var menuFinished = false

    /**
     * Set when delivery times are known, either immediately for deliver-now venues or after the
     * delivery times request succeeds.
     */
    private var deliveryTimesFinished = false

    /**
     * Set after pickup times arrive, and also by updateUI when the venue does not need pickup
     * times for the order types it checks.
     */
    private var pickupTimesFinished = false

    private var foodspotTimesFinished = false

    private var isReordering = false

    private var isFromDeeplink = false

    /**
     * Elapsed-realtime stamp of the last accepted venue info click, used by onVenueInfoClick to
     * ignore rapid repeats.
     */
    private var onVenueInfoLastTimeClicked = 0L

    /**
     * Set when the user picks a different order type than the one the menu was built for; from
     * then on the reordering order type no longer overrides the current one.
     */
    private var orderChanged = false

    /**
     * Snapshot taken in init and replaced in onVenueResponse; onResume compares it with
     * coreModule's current venue to decide whether to fetch the venue again.
     */
    private var venue: Venue? = null

    private var cartItems: List<ItemInterface>? = null

    /**
     * Triggered through handleGeneralError when there is no venue, the venue's menu id is 0, the
     * menu request fails or no order type can be chosen.
     */
    private val _showErrorMessage = SingleLiveEvent<Unit>()

    val showErrorMessage: LiveData<Unit> get() = _showErrorMessage

    /**
     * Receives network errors from handleNetworkError unless the screen was opened from a deep
     * link.
     */
    private val _showResponseErrorMessage = MutableLiveData<VolleyError>()

    val showResponseErrorMessage: LiveData<VolleyError> get() = _showResponseErrorMessage

    /**
     * Used in place of the error message for network errors when isFromDeeplink is true.
     */
    private val _startNewDirectory = SingleLiveEvent<Unit>()

    val startNewDirectory: LiveData<Unit> get() = _startNewDirectory

    /**
     * Computed by handleAddDiscountVisibility; updateHeaderUI hides it while a known venue is
     * being fetched.
     */
    private val _discountVisibility = MutableLiveData<Boolean>()

    val discountVisibility: LiveData<Boolean> get() = _discountVisibility

    /**
     * Set to false while a discount action or dialog is pending and back to true when it ends, so
     * the banner cannot be tapped twice.
     */
    private val _discountClickable = MutableLiveData<Boolean>()

    val discountClickable: LiveData<Boolean> get() = _discountClickable

    private val _headerVisibility = MutableLiveData<Boolean>()

    val headerVisibility: LiveData<Boolean> get() = _headerVisibility

    /**
     * Banner content from handleAddDiscount, which skips posting while a direct promo is active;
     * initDirectPromo then posts the promo banner instead.
     */
    private val _discountViewInfo = MutableLiveData<DiscountInfo>()

    val discountViewInfo: LiveData<DiscountInfo> get() = _discountViewInfo

    private val _showRemoveRewardDialog = SingleLiveEvent<Unit>()

    val showRemoveRewardDialog: LiveData<Unit> get() = _showRemoveRewardDialog

    private val _showRemoveOfferDialog = SingleLiveEvent<Unit>()

    val showRemoveOfferDialog: LiveData<Unit> get() = _showRemoveOfferDialog

    private val _showRemoveCreditsDialog = SingleLiveEvent<Unit>()

    val showRemoveCreditsDialog: LiveData<Unit> get() = _showRemoveCreditsDialog

    /**
     * Formatted cart subtotal for the footer button, posted by updateOrderButton and after cart
     * prices are recalculated in refreshData.
     */
    private val _updateFooterButton = MutableLiveData<String>()

    val updateFooterButton: LiveData<String> get() = _updateFooterButton

    private val _updateFooterButtonClickListener = SingleLiveEvent<Unit>()

    val updateFooterButtonClickListener: LiveData<Unit> get() = _updateFooterButtonClickListener

    private val _clearMenuItems = SingleLiveEvent<Unit>()

    val clearMenuItems: LiveData<Unit> get() = _clearMenuItems

    /**
     * Menu rows rebuilt from cached categories without a new request, as opposed to initMenuItems,
     * which follows the repository result.
     */
    private val _refreshMenuItems = MutableLiveData<List<MenuAdapterItem>>()

    val refreshMenuItems: LiveData<List<MenuAdapterItem>> get() = _refreshMenuItems

    private val _orderButtonVisibility = MutableLiveData<Boolean>()

    val orderButtonVisibility: LiveData<Boolean> get() = _orderButtonVisibility

    private val _configureOrderTypeVisibility = MutableLiveData<Boolean>()

    val configureOrderTypeVisibility: LiveData<Boolean> get() = _configureOrderTypeVisibility

    /**
     * Posted at the end of updateOrderTypeCard, only when an OrderType object could be resolved.
     */
    private val _configureOrderTypeUpdate = MutableLiveData<ConfigureOrderType>()

    val configureOrderTypeUpdate: LiveData<ConfigureOrderType> get() = _configureOrderTypeUpdate

    private val _addDiscount = SingleLiveEvent<Unit>()

    val addDiscount: LiveData<Unit> get() = _addDiscount

    private val _addCredit = SingleLiveEvent<Unit>()

    val addCredit: LiveData<Unit> get() = _addCredit

    /**
     * Carries the initial venue id and discount to the delivery configuration step;
     * goToDeliveryConfiguration clears the current venue first.
     */
    private val _toDeliveryConfiguration = SingleLiveEvent<VenueInfoData>()

    val toDeliveryConfiguration: LiveData<VenueInfoData> get() = _toDeliveryConfiguration

    private val _prepareFetchingDeliveryVenues = SingleLiveEvent<Unit>()

    val prepareFetchingDeliveryVenues: LiveData<Unit> get() = _prepareFetchingDeliveryVenues

    private val _prepareFetchingVenue = SingleLiveEvent<Unit>()

    val prepareFetchingVenue: LiveData<Unit> get() = _prepareFetchingVenue

    /**
     * Heading data for the venue; fetchVenueInfo posts a provisional title, onVenueResponse fills
     * it in and showDeliveryFee replaces it for delivery orders.
     */
    private val _venueDataUpdate = MutableLiveData<DefaultHeadingData>()

    val venueDataUpdate: LiveData<DefaultHeadingData> get() = _venueDataUpdate

    private val _toVenueInfoScreen = MutableLiveData<Int>()

    val toVenueInfoScreen: LiveData<Int> get() = _toVenueInfoScreen

    /**
     * Discount item whose conditions were recalculated against the cart and order count, or a
     * subsidy item for foodspot orders, or null to clear the display.
     */
    private val _discountConditionsUpdate = MutableLiveData<DiscountItem>()

    val discountConditionsUpdate: LiveData<DiscountItem> get() = _discountConditionsUpdate

    private val _discountConditionsMessage = MutableLiveData<String>()

    val discountConditionsMessage: LiveData<String> get() = _discountConditionsMessage

    private val _showDialog = MutableLiveData<DialogData>()

    val showDialog: LiveData<DialogData> get() = _showDialog

    private val _showReorderingDialog = MutableLiveData<DialogData>()

    val showReorderingDialog: LiveData<DialogData> get() = _showReorderingDialog

    private val _toDiscountAddingScreen = MutableLiveData<Discount>()

    val toDiscountAddingScreen: LiveData<Discount> get() = _toDiscountAddingScreen

    private val _notificationDescriptionUpdate = MutableLiveData<String>()

    val notificationDescriptionUpdate: LiveData<String> get() = _notificationDescriptionUpdate

    private val _notificationLinkDescriptionUpdate = MutableLiveData<String>()

    val notificationLinkDescriptionUpdate: LiveData<String> get() = _notificationLinkDescriptionUpdate

    private val _showNotification = MutableLiveData<NotificationVenueData>()

    val showNotification: LiveData<NotificationVenueData> get() = _showNotification

    /**
     * Assigned with value rather than postValue in the pickup times callback.
     */
    private val _updatePickTimes = MutableLiveData<List<Date>>()

    val updatePickTimes: LiveData<List<Date>> get() = _updatePickTimes

    /**
     * Rows re-posted after pickup times arrive so the screen can recheck items against them; only
     * sent when the cached categories are real.
     */
    private val _validateMenuItems = SingleLiveEvent<List<MenuAdapterItem>>()

    val validateMenuItems: LiveData<List<MenuAdapterItem>> get() = _validateMenuItems

    private val _iconInfoVenueVisibility = MutableLiveData<Boolean>()

    val iconInfoVenueVisibility: LiveData<Boolean> get() = _iconInfoVenueVisibility

    private val _closeMenuScreen = SingleLiveEvent<Unit>()

    val closeMenuScreen: LiveData<Unit> get() = _closeMenuScreen

    private val _menuLoaded = SingleLiveEvent<Unit>()

    val menuLoaded: LiveData<Unit> get() = _menuLoaded

    private val _showValidationWarningDialog = MutableLiveData<ValidationCodeType>()

    val showValidationWarningDialog: LiveData<ValidationCodeType> get() = _showValidationWarningDialog

    private val _showConvertToCurrencyAdditionalInfo = MutableLiveData<CreditsToBeUsed>()

    val showConvertToCurrencyAdditionalInfo: LiveData<CreditsToBeUsed> get() = _showConvertToCurrencyAdditionalInfo

    private val _showDiscountDetails = MutableLiveData<Discount>()

    val showDiscountDetails: LiveData<Discount> get() = _showDiscountDetails

    private val _updateDiscount = MutableLiveData<DiscountItem>()

    val updateDiscount: LiveData<DiscountItem> get() = _updateDiscount

    private val _showActiveDiscountDialog = MutableLiveData<DialogData>()

    val showActiveDiscountDialog: LiveData<DialogData> get() = _showActiveDiscountDialog

    /**
     * Menu id to load; every assignment, even with the same id, makes currentMenu start a new
     * repository request.
     */
    private val _currentMenu = MutableLiveData<Int>()

    /**
     * The venue id is read from coreModule at switch time, not from the venueId field. The
     * build-wide layout type picks which repository call produces the categories.
     */
    val currentMenu = _currentMenu.switchMap { menuId ->
        val venueId = coreModule.getCurrentVenue().id
        when (MenuHelper.MENU_LAYOUT_TYPE) {
            MenuLayoutType.V1 -> repository.getCategories(venueId, menuId)
            MenuLayoutType.V2 -> repository.getCategoriesV2(venueId, menuId)
        }
    }

    /**
     * Maps the repository state to adapter rows. On success it fires menuLoaded, refreshes the
     * notification and caches the categories with the current order type; without an order type it
     * returns no rows. While loading, it shows placeholder rows shaped like the previously cached
     * categories.
     */
    val initMenuItems = currentMenu.map { data ->
        when (data.status) {
            DataStatus.SUCCESS -> {
                _menuLoaded.call()
                showNotificationView()
                val currentOrderType = coreModule.getCurrentOrderType()
                if (currentOrderType != null) {
                    menuData = Pair(currentOrderType.type, data.data ?: emptyList())
                    prepareItems(menuData.second)
                } else {
                    emptyList()
                }
            }

            DataStatus.LOADING -> {
                prepareSkeletonItems(menuData.second)
            }

            DataStatus.ERROR -> {
                handleGeneralError()
                emptyList()
            }

            else -> emptyList()
        }
    }

    private val _showSkeletonData = MutableLiveData<Boolean>()

    val showSkeletonData: LiveData<Boolean> get() = _showSkeletonData

    val screenName = R.string.analytics_menu

    /**
     * Has to run before setupData, because setupData reads deliveryAddress and discount set here.
     */
    fun init(
        directoryType: DirectoryType?,
        discount: Discount?,
        deliveryAddress: DeliveryAddress?,
    ) {
        this.directoryType = directoryType
        this.discount = discount
        this.deliveryAddress = deliveryAddress

        venue = coreModule.getCurrentVenue()

        // Outside the delivery directory any previously chosen pickup, delivery or foodspot time
        // is dropped, so a new venue starts with no time selected.
        if (directoryType != DirectoryType.DELIVERY) {
            coreModule.setPickupTimeSelected(null)
            coreModule.setDeliveryTimeSelected(null)
            coreModule.setSelectedFoodspotTime(null)
        }
    }

    /**
     * Reads the reordering arguments first, because getVenueId checks isReordering. It hides the
     * header while the venue id is known, records deep link data, then starts either the delivery
     * venue lookup or a direct venue fetch.
     */
    fun setupData(savedInstanceState: Bundle?, args: Bundle?) {
        getReorderingArgs(args)

        // 0 when absent; a positive value is the venue the caller asked for, later compared with
        // the venue actually resolved.
        val initialVenueId = args?.getInt("bundle_initial_venue_id", 0) ?: 0

        venueId = getVenueId(savedInstanceState, args)

        updateHeaderUI(venueId)

        orderTypeId = args?.getString("deeplink_order_type_id")

        // toInt throws NumberFormatException if the extra is not numeric; an unknown numeric id
        // leaves orderTypeDeeplink null.
        orderTypeId?.let { id ->
            orderTypeDeeplink = Type.getTypeFromId(id.toInt())
        }

        tableNumber = args?.getString("deeplink_table_number")

        // Three delivery cases. If no delivery venues are cached and the passed address is not
        // among the customer's saved ones, the lookup uses the last stored address or else the
        // first saved one. If nothing is cached, it uses the passed address. Otherwise the cached
        // venues are reused without a request.
        if (deliveryAddress != null) {
            val deliveryVenues = coreModule.getDeliveryVenues()
            val customerAddresses = coreModule.getCustomerDeliveryAddresses()
            if (deliveryVenues.isNullOrEmpty() &&
                !customerAddresses.isNullOrEmpty() &&
                !coreModule.getCustomerDeliveryAddresses().contains(deliveryAddress)
            ) {
                val address = LastDeliveryAddressUtil.getLastAddressFromInternalStorage(getApplication<Application>())
                    ?: coreModule.getCustomerDeliveryAddresses().get(0)
                fetchDeliveryVenues(address, initialVenueId)
            } else {
                if (coreModule.getDeliveryVenues().isNullOrEmpty()) {
                    fetchDeliveryVenues(deliveryAddress!!, initialVenueId)
                } else {
                    _iconInfoVenueVisibility.postValue(false)
                    _prepareFetchingDeliveryVenues.call()
                    prepareDeliveryVenues(coreModule.getDeliveryVenues(), initialVenueId)
                }
            }
        } else {
            fetchVenueInfo(DefaultHeadingData(), initialVenueId)
        }

        // Logs the venue snapshot taken in init, which may still be null at this point.
        crashlyticsLogCallback.logCrashlyticsAdditionalData("Venue ID", venue?.id)
        crashlyticsLogCallback.logCrashlyticsAdditionalData("Venue Name", venue?.name)

        // The V2 layout shows its skeleton straight away, before any menu data arrives.
        if (MenuHelper.MENU_LAYOUT_TYPE == MenuLayoutType.V2) {
            _showSkeletonData.postValue(true)
        }
    }

    /**
     * Chooses the delivery venue from an already cached list. When reordering, an entry matching
     * venueId is kept; in any other case coreModule's active or default delivery venue is used,
     * depending on the brand setting. For example, when reordering venue 12 and 12 is in the list,
     * 12 is used; when not reordering, coreModule's choice wins even if 12 is present.
     */
    private fun prepareDeliveryVenues(
        deliveryVenues: List<DeliveryVenue>,
        initialVenueId: Int,
    ) {
        if (!isEmpty(deliveryVenues)) {
            var deliveryVenue: DeliveryVenue? =
                deliveryVenues.firstOrNull { it.venue.id == venueId }
            if (!isReordering || deliveryVenue == null) {
                deliveryVenue =
                    if (coreModule.getBrand() == null || coreModule.getBrand().isUseFirstDeliveryVenue) {
                        coreModule.getActiveDeliveryVenue()
                    } else {
                        coreModule.getDeliveryVenue()
                    }
            }

            if (deliveryVenue != null) {
                // With a requested initial venue and a passed discount, the user is sent to
                // delivery configuration before any current venue is set.
                if (initialVenueId > 0 && discount != null) {
                    goToDeliveryConfiguration(deliveryAddress!!, initialVenueId, discount)
                    return
                }
                // coreModule's venue is set before fetchVenueInfo, because that method takes the
                // venue id from coreModule.
                coreModule.setCustomerDeliveryAddress(deliveryAddress)
                coreModule.setCurrentDeliveryVenue(deliveryVenue)
                coreModule.setCurrentVenue(deliveryVenue.venue)
                fetchVenueInfo(DefaultHeadingData(), initialVenueId)
            } else {
                goToDeliveryConfiguration(deliveryAddress!!)
            }
        } else {
            // With no delivery venues, a normal flow goes to delivery configuration; a reorder
            // shows the failure dialog only when no order type at all is available.
            if (!isReordering) {
                goToDeliveryConfiguration(deliveryAddress!!)
            } else {
                handleBadOrderTypeIfNecessary()
            }
        }
    }

    /**
     * Both codes are ordinals of their enums, with -1 meaning absent; an ordinal outside the
     * enum's range throws. Without arguments, all reordering state is reset and coreModule is told
     * the flow is not a reorder.
     */
    private fun getReorderingArgs(args: Bundle?) {
        if (args != null) {
            isReordering = args.getBoolean("bundle_item_is_reordering")
            coreModule.setReordering(isReordering)
            val codeInt = args.getInt("bundle_warning_code", -1)
            validationCode =
                if (codeInt != -1) ValidationCodeType.values()[codeInt] else null
            val orderTypeInt = args.getInt("bundle_reordering_order_type")
            orderTypeReordering =
                if (orderTypeInt != -1) Type.values()[orderTypeInt] else null
        } else {
            isReordering = false
            coreModule.setReordering(isReordering)
            validationCode = null
            orderTypeReordering = null
        }
    }

    /**
     * Takes the cart snapshot that isCartChanged compares against. A venue that is closed, will
     * not open and takes no advance orders has its cart cleared, and the snapshot stays empty.
     */
    private fun initCartReordering() {
        cartItems = listOf()
        venue?.let {
            if (it.isOpen || it.isWillOpen || it.isAvailableOrderingInAdvance) {
                if (isReordering) cartItems = coreModule.getCart()?.toList()

            } else {
                coreModule.clearCart()
            }
        }
    }

    /**
     * Only runs for a PunchLoyaltyModule. The amount is always formatted and posted;
     * setShowCreditsToBeUsed decides whether the screen displays it, which needs the
     * CONVERT_TO_CURRENCY program and credits to be present.
     */
    private fun initCreditToBeUsed() {
        val punchLoyaltyModule = coreModule.getLoyaltyModule()
        if (punchLoyaltyModule is PunchLoyaltyModule) {

            val creditsToBeUsed = CreditsToBeUsed()
            if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY && punchLoyaltyModule.hasCreditsToBeUsed()) {
                creditsToBeUsed.setShowCreditsToBeUsed(true)
            } else {
                creditsToBeUsed.setShowCreditsToBeUsed(false)
            }
            creditsToBeUsed.setCreditsToBeUsedTitle(resources.getString("credit_to_be_used"))
            creditsToBeUsed.setCreditsToBeUsedAmount(

                CurrencyUtils.getFormattedLocalizedCurrency(
                    punchLoyaltyModule.getCreditsToBeUsed(),
                    coreModule.getBrand().getCurrency(), coreModule.getCountry().getCurrencySettings()
                )

            )
            _showConvertToCurrencyAdditionalInfo.postValue(creditsToBeUsed)
        }
    }

    /**
     * A menu id of 0 counts as missing and shows the general error. Otherwise the id is stored in
     * coreModule and assigned to _currentMenu, which triggers the repository request through
     * currentMenu. Because this uses value, it must run on the main thread.
     */
    fun loadMenu() {
        coreModule.getCurrentVenue()?.let {
            if (it.getMenuId() != 0) {
                coreModule.setMenuId(it.getMenuId())
                _currentMenu.value = it.getMenuId()
            } else {
                handleGeneralError()
            }
        } ?: run {
            handleGeneralError()
        }
    }

    /**
     * Skips everything without a current venue. The menu is reloaded when coreModule's stored menu
     * id no longer matches the venue's. Rows are then refreshed, and the venue may be fetched
     * again before the card, delivery fee and loyalty banners are refreshed.
     */
    fun onResume() {
        if (coreModule.getCurrentVenue() == null) {
            return
        }

        handleAddDiscount()
        _discountClickable.postValue(true)

        if (coreModule.hasMenuId() &&
            coreModule.getCurrentVenue() != null &&
            coreModule.getMenuId() != coreModule.getCurrentVenue().getMenuId()
        ) {
            _clearMenuItems.call()
            loadMenu()
        }
        refreshData()

        // For delivery with no pickup time chosen, the venue is always fetched again. Otherwise it
        // is fetched only if the current venue differs from the snapshot. For example, takeout at
        // the same venue causes no request, while takeout after switching venue elsewhere does.
        if (if (coreModule.getCurrentOrderType()
                ?.getType() != OrderType.Type.DELIVERY || coreModule.getPickupTimeSelected() != null
        ) {
                venue != null && venue != coreModule.getCurrentVenue()
            } else {
                true
            }
        ) {
            fetchVenueInfo(DefaultHeadingData())
        }
        updateOrderTypeCard(ConfigureOrderType())
        if (coreModule.getCurrentOrderType() != null) {
            showDeliveryFee(coreModule.getCurrentOrderType())
        }
        if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY) {
            initCreditToBeUsed()
        }
        if (!coreModule.isMenuLoyaltyProgram() && coreModule.hasDirectPromo()) {
            initDirectPromo()
        }
    }

    /**
     * Replaces the discount banner with the direct promo code; handleAddDiscount leaves the banner
     * alone while a direct promo exists, so this post is what stays visible.
     */
    private fun initDirectPromo() {
        val discountInfo = DiscountInfo()
        discountInfo.setDescriptionText(
            resources.getString(
                "promo_code_code",
                StringResourceParameter("promo_code", coreModule.getDirectPromo())
            )
        )
        discountInfo.setInfoText(resources.getString("details"))
        discountInfo.setEnabledClickListener(true)
        discountInfo.setTitle(coreModule.getDiscountViewInfoTitle())
        _discountViewInfo.postValue(discountInfo)
    }

    /**
     * If the order type still matches the cached menu, rows are rebuilt locally. Otherwise
     * orderChanged is set, the menu is requested again, and cart prices are recalculated; the
     * footer subtotal is posted only after that recalculation finishes.
     */
    private fun refreshData() {
        val currentOrderType = coreModule.getCurrentOrderType()
        if (currentOrderType?.getType() == menuData.first) {
            _refreshMenuItems.postValue(prepareItems(menuData.second))
        } else {
            orderChanged = true
            loadMenu()
            menuController.refreshPriceForCartItems(coreModule.getCart()) {
                _updateFooterButton.postValue(
                    CurrencyUtils.getFormattedLocalizedCurrency(
                        coreModule.getCartSubtotalValue(),
                        getApplication<Application>(),
                        venue
                    )
                )
            }
        }
    }

    /**
     * Refreshes discount, order button, notification and card state when the screen is shown
     * again. Visit-only venues never get an order type card. A pending venue update flag in
     * coreModule triggers one venue fetch and is then cleared.
     */
    fun onUpdateView(isScreenVisible: Boolean) {
        if (coreModule.getCurrentVenue() == null) {
            return
        }
        handleAddDiscountVisibility(coreModule.getCurrentOrderType())
        handleAddDiscount()
        updateOrderButton()
        if (coreModule.getOrderingAdvanceDate() != null) {
            showNotificationView()
        }
        if (!coreModule.getCurrentVenue().isVenueVisitOnly) {
            if (isScreenVisible) {
                updateUI()
            } else {
                updateOrderTypeCard(ConfigureOrderType())
            }
        }
        _updateFooterButtonClickListener.call()

        _iconInfoVenueVisibility.postValue(true)

        if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY) {
            initCreditToBeUsed()
        }
        if (!coreModule.isMenuLoyaltyProgram() && coreModule.hasDirectPromo()) {
            initDirectPromo()
        }

        if (coreModule.shouldUpdateVenue()) {
            fetchVenueInfo(DefaultHeadingData())
            coreModule.setShouldUpdateVenue(false)
        }

        // The V2 layout re-posts rows from the cached categories on every view update.
        if (MenuHelper.MENU_LAYOUT_TYPE == MenuLayoutType.V2) {
            _refreshMenuItems.postValue(prepareItems(menuData.second))
        }
    }

    private fun handleGeneralError() {
        _showErrorMessage.call()
    }

    /**
     * Deep-link sessions leave for a new directory on a network failure instead of showing the
     * error, since there may be no earlier screen to fall back to.
     */
    private fun handleNetworkError(error: VolleyError) {
        if (isFromDeeplink) {
            _startNewDirectory.call()
        } else {
            _showResponseErrorMessage.postValue(error)
        }
    }

    /**
     * Marks the menu as finished, which is half of the gate in updateUI. Discount clicks stay
     * disabled until updateUI finds no passed discount and turns them back on. The description is
     * written into the current heading value in place, without a new post.
     */
    fun onMenuLoaded(isScreenVisible: Boolean) {
        _discountVisibility.postValue(true)
        _discountClickable.postValue(false)
        _iconInfoVenueVisibility.postValue(true)

        validationCode?.let { code ->
            _showValidationWarningDialog.postValue(code)
        }

        handleAddDiscountVisibility(coreModule.getCurrentOrderType())
        handleAddDiscount()

        venueDataUpdate.value?.let {
            it.setDescription(venue?.getDescription() ?: "")
        }

        menuFinished = true
        handleReorderingFlow()

        if (isScreenVisible) {
            updateUI()
        }

        handleOrderTypeVisibility()
        _updateFooterButtonClickListener.call()
    }

    /**
     * During a reorder, every discount item already in the cart is checked again against the newly
     * loaded menu.
     */
    private fun handleReorderingFlow() {
        if (isReordering) {
            coreModule.getCart().forEach { orderItemInCart ->
                if (orderItemInCart is DiscountItem) {
                    prepareReorderingDiscounts(orderItemInCart)
                }
            }
        }
    }

    /**
     * Only item-level discounts need discount groups. When the cart item has none, they are
     * requested for the current venue and menu; a failed request shows the generic error dialog.
     */
    private fun prepareReorderingDiscounts(reorderingDiscount: DiscountItem) {
        if (reorderingDiscount.getReductionLevel() == ReductionLevel.ITEMS_LEVEL) {
            val discountGroups = reorderingDiscount.getDiscountGroups()
            if (discountGroups.isNullOrEmpty()) {
                coreModule.getDiscountObjects(
                    reorderingDiscount.id,
                    coreModule.getCurrentVenue().id.toLong(),
                    coreModule.getMenuId().toLong(),
                    false,
                    {
                        handleDiscountValidation(it.discountObjects)
                    },
                    {
                        showGenericErrorDialog()
                    }
                )
            } else {
                handleDiscountValidation(discountGroups)
            }
        }
    }

    private fun showGenericErrorDialog() {
        _showDialog.postValue(
            DialogData(
                resources.getString("generic_error_title"),
                resources.getString("generic_error_message"),
                true
            )
        )
    }

    /**
     * prepareDiscount returning false means the groups could not be applied to the menu, and the
     * user sees the generic error.
     */
    private fun handleDiscountValidation(discountGroups: MutableList<DiscountGroup>) {
        if (!menuController.prepareDiscount(discountGroups)) {
            showGenericErrorDialog()
        }
    }

    /**
     * Builds the notification banner state for the current order type. isDeliveryOrder is null for
     * anything other than delivery with a matching delivery venue. Delivery integration without a
     * promise yet is flagged separately. A foodspot order always counts as scheduled for later.
     */
    private fun showNotificationView() {
        coreModule.getCurrentOrderType()?.let { orderType ->
            val deliveryVenue = getDeliveryVenue()

            val isHandleDeliveryIntegration =
                coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY &&
                        deliveryVenue != null &&
                        deliveryVenue.venue.isHasDeliveryIntegration &&
                        deliveryVenue.getDeliveryPromise() == null

            val isDeliveryOrder = if (deliveryVenue != null && orderType.getType() == OrderType.Type.DELIVERY) {
                deliveryVenue.isDeliverNowOrWillDeliver
            } else {
                null
            }

            val isOrderScheduledForLater =
                coreModule.getCurrentOrderType().getType() == OrderType.Type.FOODSPOT ||
                        coreModule.getCurrentVenue() != null && (!coreModule.getCurrentVenue()
                    .isOpen && coreModule.getCurrentVenue()
                    .isWillOpen || coreModule.getCurrentVenue()
                    .isAvailableOrderingInAdvance)

            val notificationData = NotificationVenueData(
                venue,
                coreModule.isCurrentVenueClosingSoon(),
                isDeliveryOrder,
                orderType,
                deliveryVenue != null && deliveryVenue.isDeliverLater,
                isFoodspotOpen(),
                isHandleDeliveryIntegration,
                isOrderScheduledForLater
            )

            _showNotification.postValue(notificationData)
        }
    }

    /**
     * With the clauses combined, the button shows only when a venue snapshot exists, the cart is
     * not empty and an order type is set, because each later clause also requires an empty cart.
     */
    private fun updateOrderButton() {
        val hideOrderButton = venue?.let {
            coreModule.isCartEmpty() ||
                    coreModule.getCurrentOrderType() == null ||
                    (isFoodspotOrder() && !isFoodspotOpen() && coreModule.isCartEmpty()) ||
                    !it.isOpen &&
                    !coreModule.getCurrentVenue().isWillOpen &&
                    it.isAvailableOrderingInAdvance &&
                    coreModule.isCartEmpty()
        } ?: true

        _orderButtonVisibility.postValue(!hideOrderButton)

        venue?.let {
            // The subtotal is formatted only when the venue has a country, since the formatter is
            // given the venue to pick the currency.
            if (it.country != null) {
                _updateFooterButton.postValue(
                    CurrencyUtils.getFormattedLocalizedCurrency(
                        coreModule.getCartSubtotalValue(),
                        getApplication<Application>(),
                        venue
                    )
                )
            }
        }
    }

    /**
     * Can post up to three values in a row; a later false overrides an earlier true. For example,
     * an open delivery venue that cannot deliver now and takes no advance orders first posts true,
     * then false.
     */
    private fun handleOrderTypeVisibility() {
        val isOrderingInAdvance = coreModule.getCurrentVenue() != null &&
                coreModule.getCurrentVenue().isOpenOrWillBeOpen &&
                !coreModule.isCurrentVenueClosingSoon() &&
                (!isFoodspotOrder() || isFoodspotOpen()) ||
                coreModule.getCurrentVenue() != null &&
                coreModule.getCurrentVenue().isAvailableOrderingInAdvance
        _configureOrderTypeVisibility.postValue(isOrderingInAdvance)

        val deliveryVenue: DeliveryVenue? = getDeliveryVenue()

        if (coreModule.getCurrentVenue() != null &&
            coreModule.getCurrentOrderType() != null &&
            coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY &&
            deliveryVenue != null &&
            !deliveryVenue.isDeliverNowOrWillDeliver && !coreModule.getCurrentVenue()
                .isAvailableOrderingInAdvance
        ) {
            _configureOrderTypeVisibility.postValue(false)
        }

        if (coreModule.getCurrentOrderType() != null &&
            coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY &&
            deliveryVenue != null &&
            deliveryVenue.venue.isHasDeliveryIntegration &&
            deliveryVenue.getDeliveryPromise() == null
        ) {
            _configureOrderTypeVisibility.postValue(false)
        }
    }

    /**
     * A deliver-now venue needs no request and marks delivery times as done at once. A venue that
     * only delivers later fetches its time slots first.
     */
    private fun setupDeliveryTimes() {
        coreModule.getCurrentOrderType()?.let { currentOrderType ->
            if (currentOrderType.getType() == OrderType.Type.DELIVERY) {
                getDeliveryVenue()?.let {
                    if (it.isDeliverNow()) {
                        updateDeliveryTimes()
                        updateOrderTypeCard(ConfigureOrderType())
                    } else if (!it.isDeliverNow && it.isDeliverLater) {
                        handleDeliveryLater()
                    }
                }
            }
        }
    }

    /**
     * Without a customer address no request can be built, so this is reported like a network error
     * with an empty VolleyError.
     */
    private fun handleDeliveryLater() {
        coreModule.getCustomerDeliveryAddress()?.let {
            val requestBody =
                DeliveryTimeRequestBody(
                    coreModule.getCurrentArea().getSingularPointId(),
                    it.latitude.toDouble(),
                    it.longitude.toDouble()

                )
            fetchDeliveryTimes(requestBody)
        } ?: run {
            handleNetworkError(VolleyError())
        }
    }

    private fun fetchDeliveryTimes(requestBody: DeliveryTimeRequestBody) {
        coreModule.postDeliveryTimes(
            requestBody,
            {
                updateDeliveryTimes()
                // This takes the first returned delivery time; with none returned, no time is
                // selected.
                it.deliveryTimes.firstOrNull()?.let { time -> selectDeliveryTime(time) }
                updateOrderTypeCard(ConfigureOrderType())
            },
            { handleNetworkError(it) }
        )
    }

    /**
     * The pickup time is the delivery time minus the delivery venue's relative time; for example,
     * delivery at 18:30 with a relative time of 20 gives pickup at 18:10. The delivery time shown
     * is the promise's estimate when VenueUtils reports a promise, otherwise the slot itself.
     */
    private fun selectDeliveryTime(deliveryTime: Date) {
        val calendar = Calendar.getInstance()
        val deliveryVenue = getDeliveryVenue()
        calendar.time = deliveryTime
        calendar.add(Calendar.MINUTE, -(deliveryVenue?.relativeTime ?: 0))

        coreModule.setPickupTimeSelected(
            PickupTime(
                calendar.time,
                OrderType.Type.DELIVERY,
                false
            )
        )

        val pickTimeValue =
            if (VenueUtils.isPromiseAvailable(deliveryVenue)) deliveryVenue?.deliveryPromise?.estimatedTime
                ?: deliveryTime else deliveryTime

        coreModule.setDeliveryTimeSelected(
            PickupTime(
                pickTimeValue,
                OrderType.Type.DELIVERY,
                false
            )
        )
    }

    /**
     * Records that a subcategory was viewed from the subcategory section, with the venue's
     * standard attributes added.
     */
    fun logAnalyticsEvent(subcategory: Subcategory) {
        analyticsCallback.logEventData(
            EventData.Builder(MenusAnalyticsTypeEnum.VIEW_MENU_SUBCATEGORY)
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(getApplication<Application>()),
                    LinkLocations.SUBCATEGORY_SECTION.value(getApplication<Application>())
                )
                .addCustomAttribute(
                    Attributes.SOURCE_PAGE.value(getApplication<Application>()),
                    getApplication<Application>().getString(screenName)
                )
                .addCustomAttribute(
                    Attributes.SUBCATEGORY.value(getApplication<Application>()),
                    subcategory.name
                )
                .addCustomAttributes(
                    getAnalyticsAttributesForVenue(
                        getApplication<Application>(),
                        venue
                    )
                )
                .build()
        )
    }

    private fun updateDeliveryTimes() {
        deliveryTimesFinished = true
        updateUI()
    }

    /**
     * Picks the first area whose type also offers the matching order type, in the order curbside,
     * takeout, quick service. Pickup times are fetched only for order types other than delivery
     * and foodspot; delivery derives its pickup time from the chosen delivery time instead.
     */
    private fun setupPickupTimes() {
        venue?.let {
            val pickupArea = when {
                it.contains(Area.Type.CURBSIDE) && it.getAreaByAreaType(Area.Type.CURBSIDE)
                    .contains(Type.CURBSIDE) ->
                    it.getAreaByAreaType(Area.Type.CURBSIDE)

                it.contains(Area.Type.TAKEOUT) && it.getAreaByAreaType(Area.Type.TAKEOUT)
                    .contains(Type.TAKEOUT) ->
                    it.getAreaByAreaType(Area.Type.TAKEOUT)

                it.contains(Area.Type.QUICK_SERVICE) && it.getAreaByAreaType(Area.Type.QUICK_SERVICE)
                    .contains(Type.DINEIN_QS) ->
                    it.getAreaByAreaType(Area.Type.QUICK_SERVICE)

                else -> null
            }

            coreModule.getCurrentOrderType()?.let { currentOrderType ->
                if (pickupArea != null && isNotDeliveryAndFoodspot(currentOrderType.getType())) {
                    fetchPickupTimes(pickupArea.getSingularPointId())
                } else if (currentOrderType.getType() == OrderType.Type.DELIVERY) {
                    selectPickupTimeForDelivery()
                }
            }
        }
    }

    private fun isNotDeliveryAndFoodspot(type: Type?) =
        type != OrderType.Type.DELIVERY && type != OrderType.Type.FOODSPOT

    private fun fetchPickupTimes(singularPointId: Int) {
        coreModule.postPickupTimes(
            PickupTimeRequestBody(singularPointId),
            {
                _updatePickTimes.value = it.pickupTimes.asList()
                pickupTimesFinished = true
                updateUI()

                // Rows are revalidated only when the cached categories are non-empty and none has
                // id 0.
                if (menuData.second.none { it.id == 0 } && menuData.second.isNotEmpty()) {
                    _validateMenuItems.postValue(prepareItems(menuData.second))
                }
                updateOrderTypeCard(ConfigureOrderType())
            },
            {
                handleNetworkError(it)
            }
        )
    }

    /**
     * Mirrors the selected delivery time into a pickup time that is relativeTime minutes earlier.
     * With no selection, both times are stored with a null date and marked ASAP, so the flow can
     * continue without a concrete slot.
     */
    private fun selectPickupTimeForDelivery() {
        val selectedDeliveryTime = coreModule.getSelectedDeliveryTime()
        val calendar = Calendar.getInstance()
        val date = if (selectedDeliveryTime != null && selectedDeliveryTime.getDate() != null) {
            val deliveryVenue = getDeliveryVenue()
            calendar.time = selectedDeliveryTime.getDate()
            deliveryVenue?.let { calendar.add(Calendar.MINUTE, -it.relativeTime) }
            calendar.time
        } else {
            null
        }
        val isASAP = selectedDeliveryTime == null || selectedDeliveryTime.isASAP()
        val pickupTime = PickupTime(date, OrderType.Type.DELIVERY, isASAP)
        coreModule.setPickupTimeSelected(pickupTime)
        coreModule.setDeliveryTimeSelected(PickupTime(selectedDeliveryTime?.getDate(), OrderType.Type.DELIVERY, isASAP))
    }

    private fun setupFoodspotTimes() {
        if (isFoodspotOrder()) {
            coreModule.getCurrentFoodspot()?.let {
                fetchFoodspotTimes(it.id)
            }
        }
    }

    /**
     * Selects the first returned foodspot time, or none when the list is null or empty, then marks
     * foodspot times as done.
     */
    private fun fetchFoodspotTimes(foodspotId: Long) {
        val requestBody =
            FoodspotTimesRequestBody(foodspotId)
        coreModule.postFoodspotTimes(
            requestBody,
            {
                coreModule.setSelectedFoodspotTime(
                    if (!it.foodspotTimes.isNullOrEmpty())
                        it.foodspotTimes[0]
                    else
                        null
                )
                updateFoodspotTimes()
            },
            {
                handleNetworkError(it)
            }
        )
    }

    private fun updateFoodspotTimes() {
        foodspotTimesFinished = true
        updateUI()
    }

    /**
     * Does the same selection as prepareDeliveryVenues, but on a freshly fetched list; a null
     * response is ignored. The venue info icon is hidden and the screen prepared until a venue is
     * settled.
     */
    private fun fetchDeliveryVenues(deliveryAddress: DeliveryAddress, initialVenueId: Int) {
        _iconInfoVenueVisibility.postValue(false)
        _prepareFetchingDeliveryVenues.call()
        coreModule.postDeliveryVenues(
            deliveryAddress.latitude,
            deliveryAddress.longitude,
            { response ->

                if (response != null) {
                    val deliveryVenues: List<DeliveryVenue>? = response.deliveryVenues
                    if (deliveryVenues != null && deliveryVenues.isNotEmpty()) {
                        var deliveryVenue: DeliveryVenue? =
                            deliveryVenues.firstOrNull { it.venue.id == venueId }
                        if (!isReordering || deliveryVenue == null) {
                            deliveryVenue =
                                if (coreModule.getBrand() == null || coreModule.getBrand().isUseFirstDeliveryVenue) {
                                    coreModule.getActiveDeliveryVenue()
                                } else {
                                    coreModule.getDeliveryVenue()
                                }
                        }
                        if (deliveryVenue != null) {
                            if (initialVenueId > 0 && discount != null) {
                                goToDeliveryConfiguration(deliveryAddress, initialVenueId, discount)
                                // Returning from the callback lambda ends this response without
                                // setting a current venue.
                                return@postDeliveryVenues
                            }
                            coreModule.setCustomerDeliveryAddress(deliveryAddress)
                            coreModule.setCurrentDeliveryVenue(deliveryVenue)
                            coreModule.setCurrentVenue(deliveryVenue.venue)
                            fetchVenueInfo(DefaultHeadingData(), initialVenueId)
                        } else {
                            goToDeliveryConfiguration(deliveryAddress)
                        }
                    } else {
                        if (!isReordering) {
                            goToDeliveryConfiguration(deliveryAddress)
                        } else {
                            handleBadOrderTypeIfNecessary()
                        }
                    }
                }
            },
            {
                handleNetworkError(it)
            }
        )
    }

    /**
     * Returns true when it has shown the reorder failure dialog because no order type is
     * available; callers stop their flow in that case.
     */
    private fun handleBadOrderTypeIfNecessary(): Boolean {
        if (isEmpty(coreModule.getListOfOrderTypesAvailableToChoose())) {
            _showReorderingDialog.postValue(
                DialogData(
                    resources.getString("reordering_failed_dialog_title"),
                    resources.getString("reordering_failed_dialog_description"),
                    true
                )
            )
            return true
        }
        return false
    }

    /**
     * An unknown type id falls back to the first available order type. The pickup time is cleared
     * so the card does not show a time chosen for the previous order type. toInt throws on a
     * non-numeric id.
     */
    fun updateDeepLinkData(id: String, number: String) {
        orderTypeDeeplink = Type.getTypeFromId(id.toInt()) ?: getFirstAvailableOrderType()?.type
        coreModule.setCurrentOrderType(getOrderTypeByType(orderTypeDeeplink))
        tableNumber = number
        coreModule.setPickupTimeSelected(null)
    }

    /**
     * Applies an order type chosen on another screen. Deep-link overrides are cleared first so
     * updateOrderTypeCard follows coreModule again. A table is kept only in a full-service area,
     * and the cart's order type is brought in line before items are checked against it.
     */
    fun updateOrderType(data: Intent?) {
        tableNumber = null
        orderTypeId = null
        orderTypeDeeplink = null

        if (coreModule.getCurrentArea() != null && coreModule.getCurrentArea().areaType != Area.Type.FULL_SERVICE) {
            coreModule.clearCurrentSingularPoint()
        }
        if (!coreModule.isCartEmpty()) {
            coreModule.updateCurrentOrderTypeInCart(coreModule.getCurrentOrderType())
        }

        data?.let { intent ->
            when {
                // The result intent names which restriction applied; the cart is cleared only if
                // every item is disallowed for the new order type.
                intent.hasExtra("bundle_item_not_allowed_for_takeout") -> {
                    if (MenuUtils.allCartItemsNotAllowedForTakeout(coreModule.getCart())) {
                        coreModule.clearCart()
                    }
                }

                intent.hasExtra("bundle_item_not_allowed_for_dine_in") -> {
                    if (MenuUtils.allCartItemsNotAllowedForDineIn(coreModule.getCart())) {
                        coreModule.clearCart()
                    }
                }
            }
        }

        refreshData()
        updateOrderTypeCard(ConfigureOrderType())
    }

    /**
     * Passing 0 as the initial venue id means the address-not-available note is never shown from
     * this entry point.
     */
    fun fetchVenueInfo(restaurantDescription: DefaultHeadingData) {
        fetchVenueInfo(restaurantDescription, 0)
    }

    /**
     * Uses the current venue's id when coreModule has one and otherwise keeps the stored venueId.
     * While the request is pending, it posts the same heading object with the current venue name;
     * onVenueResponse later fills in and posts that same object again.
     */
    private fun fetchVenueInfo(
        venueData: DefaultHeadingData,
        initialVenueId: Int,
    ) {
        venueId = if (coreModule.getCurrentVenue() == null) {
            venueId
        } else {
            coreModule.getCurrentVenue().id
        }

        if (venueId != -1) {
            _prepareFetchingVenue.postValue(null)
            coreModule.getVenueV2(
                venueId,
                { getVenueResponse ->
                    onVenueResponse(getVenueResponse, venueData)
                },
                {
                    handleNetworkError(it)
                }
            )
            venueData.setTitle(coreModule.getCurrentVenue()?.name ?: "")
            _venueDataUpdate.postValue(venueData)
        }

        // Tells the user that the requested venue was replaced; for example, requested venue 7 but
        // current venue 9 posts the note, while 0 or a match posts nothing.
        if (venueId != initialVenueId && initialVenueId > 0) {
            _notificationLinkDescriptionUpdate.postValue(
                resources.getString("address_not_available_1")
            )
        }
    }

    /**
     * Order matters here. The venue is stored before initCartReordering and the order type choice,
     * because both read it. The order type is set before pickup, delivery and foodspot times are
     * requested and before loadMenu, because all of them look at the current order type.
     */
    private fun onVenueResponse(
        response: GetVenueResponse,
        venueData: DefaultHeadingData,
    ) {
        response.venue?.let {
            prefillAnalyticsParams(it)
            coreModule.setCurrentVenue(it)

            venue = it

            initCartReordering()

            // A reorder for an eat-in or pickup type stops here when no order type can be chosen
            // at this venue.
            if (isReordering &&
                orderTypeReordering != Type.DELIVERY &&
                orderTypeReordering != Type.FOODSPOT
            ) {
                if (handleBadOrderTypeIfNecessary()) {
                    return
                }
            }
            // If the overlay picked takeout at a venue without takeout, curbside is used instead.
            if (!it.isTakeoutEnabled &&
                coreModule.getCurrentOrderTypeFromOverlay() == Type.TAKEOUT
            ) {
                coreModule.setCurrentOrderTypeFromOverlay(Type.CURBSIDE)
            }

            orderTypeFromOverlay = coreModule.getCurrentOrderTypeFromOverlay()
            venueData.setTitle(it.name)

            // The translate link is hidden only when a language list exists with at most one
            // enabled language.
            venueData.setLink(
                if (it.menuLanguages != null && it.lenghtOfEnabledMenuLanguages <= 1) {
                    null
                } else {
                    resources.getString("translate_menu")
                }
            )
            venueData.setEmptyClickListener(!(it.menuLanguages != null && it.lenghtOfEnabledMenuLanguages > 1))

            venueData.setDescription(it.description)
            _venueDataUpdate.postValue(venueData)

            val currentOrderType = if (isRestored && coreModule.getCurrentOrderType() != null) {
                coreModule.getCurrentOrderType()
            } else {
                initializeOrderType()
            }
            coreModule.setCurrentOrderType(currentOrderType)
            updateOrderTypeCard(ConfigureOrderType())

            // A passed discount is tied to the venue that actually loaded, which may differ from
            // the one it was offered for.
            discount?.venueId = it.id
            _headerVisibility.postValue(true)

            handleAddDiscountVisibility(currentOrderType)

            if (currentOrderType != null) {
                if (isFoodspotOrder()) {
                    handleAddDiscount()
                }
                setupPickupTimes()
                setupDeliveryTimes()
                setupFoodspotTimes()
                loadMenu()
                showDeliveryFee(currentOrderType)
            } else {
                handleGeneralError()
            }
        }
    }

    /**
     * The banner shows only when all of these hold: the venue is open or opening, not closing soon
     * and not disabled for ordering; there is something to offer; a menu id exists; the foodspot,
     * if any, is open; and an order type is set. The last clause hides it for dine-in at a venue
     * that is closed but will open later.
     */
    fun handleAddDiscountVisibility(orderType: OrderType?) {
        val venue = coreModule.getCurrentVenue()
        if (venue != null) {
            val hasEnoughCoupons = venue.hasDiscounts() && coreModule.hasCoupons()
            val hasEnoughRewards = venue.hasLoyalty() && coreModule.hasRewards()
            val hasPromotions = venue.hasPromotions()
            val isOpenOrWillBeOpen = venue.isOpenOrWillBeOpen
            val isWillBeOpen = venue.isWillOpen

            val hasFoodspotDiscounts = isFoodspotOrder() &&
                    coreModule.getCurrentFoodspot() != null &&
                    coreModule.getCurrentFoodspot().discountPercent > 0

            val isCurrentVenueClosingSoon = coreModule.isCurrentVenueClosingSoon()

            val isDeliveryIntegration = orderType != null &&
                    orderType.getType() == OrderType.Type.DELIVERY &&
                    getDeliveryVenue() != null &&
                    getDeliveryVenue()!!.venue.isHasDeliveryIntegration &&
                    getDeliveryVenue()?.deliveryPromise == null

            val hasLoyaltyProgram = coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY ||
                    coreModule.getProgramType() == ProgramType.SURPRISE_AND_DELIGHT ||
                    coreModule.getProgramType() == ProgramType.POINTS_UNLOCK_REDEEMABLE ||
                    coreModule.getProgramType() == ProgramType.POINTS_BASED_REWARDS

            val shouldBecomeVisible = isOpenOrWillBeOpen &&
                    !isCurrentVenueClosingSoon &&
                    (hasEnoughCoupons || hasEnoughRewards || hasPromotions || hasFoodspotDiscounts || hasLoyaltyProgram) &&
                    coreModule.hasMenuId() &&
                    !venue.isOrderingDisabled &&
                    !venue.isDisabled &&
                    (!isFoodspotOrder() || isFoodspotOpen()) &&
                    orderType != null &&
                    (!isWillBeOpen || venue.isOpen || coreModule.getCurrentOrderType() == null || orderType.getType() != OrderType.Type.DINEIN || isDeliveryIntegration)

            _discountVisibility.postValue(shouldBecomeVisible)
        } else {
            _discountVisibility.postValue(false)
        }
    }

    /**
     * Convenience for the screen, which only recalculates when a venue is set and then uses the
     * current order type.
     */
    fun handleAddDiscountVisibility() {
        if (coreModule.getCurrentVenue() != null) {
            handleAddDiscountVisibility(coreModule.getCurrentOrderType())
        }
    }

    /**
     * A foodspot order with a discount or subsidy gets a fixed, non-clickable banner showing the
     * subsidy amount or else the percentage. Otherwise the action text depends on the loyalty
     * program and cart contents. Condition progress is then published, with an order count
     * requested only when the discount in the cart has conditions.
     */
    private fun handleAddDiscount() {
        val discountItem = getDiscountInCart()
        val discountInfo = DiscountInfo()

        val foodspot = coreModule.getCurrentFoodspot()
        if (isFoodspotOrder() && foodspot != null &&
            (foodspot.discountPercent > 0 || foodspot.subsidy > 0)
        ) {
            discountInfo.setInfoText("")
            val percentValueString: StringResourceParameter =
                StringResourceParameter(
                    "number", getPercentValueString(foodspot.discountPercent)
                )
            discountInfo.setDescriptionText(
                if (foodspot.subsidy > 0) {
                    resources.getString(
                        "foodspot_subsidy_amount",
                        StringResourceParameter(
                            "subsidy_amount",
                            CurrencyUtils.getFormattedLocalizedCurrency(foodspot.subsidy.toDouble())
                        )
                    )
                } else {
                    resources.getString("foodspot_discount_description", percentValueString)
                }
            )
            discountInfo.setEnabledClickListener(false)

            discountInfo.setBackgroundColor(R.attr.backgroundDefault)
        } else {
            // Menu loyalty with a discount offers remove, other programs with a discount offer
            // details, punch loyalty with pending credits offers remove, and anything else offers
            // add.
            discountInfo.setInfoText(
                resources.getString(
                    if (discountItem != null && coreModule.isMenuLoyaltyProgram()) {
                        "remove"
                    } else if (discountItem != null && !coreModule.isMenuLoyaltyProgram()) {
                        "details"
                    } else if (coreModule.isPunchLoyaltyProgram() && (coreModule.getLoyaltyModule() as PunchLoyaltyModule)
                            .hasCreditsToBeUsed()
                    ) {
                        "remove"
                    } else {
                        "add"
                    }
                )
            )

            discountInfo.setDescriptionText(discountItem?.name)
            discountInfo.setEnabledClickListener(true)
        }
        discountInfo.setHasRewards(coreModule.hasRewards())
        discountInfo.setTitle(coreModule.getDiscountViewInfoTitle())

        if (!coreModule.hasDirectPromo()) {
            _discountViewInfo.postValue(discountInfo)
        }

        if (discountItem != null && !discountItem.getDiscountConditions()
                .isNullOrEmpty() && coreModule.getCurrentOrderType() != null
        ) {
            coreModule.getOrderCount({
                updateDiscountConditions(discountItem.getDiscountConditions(), it.orderCount)
                _discountConditionsUpdate.postValue(discountItem)
            },
                {
                    // If the order count request fails, conditions are evaluated as if there were
                    // no previous orders.
                    updateDiscountConditions(discountItem.getDiscountConditions(), 0)
                    _discountConditionsUpdate.postValue(discountItem)
                })
        } else if (isFoodspotOrder() && foodspot != null && foodspot.subsidy > 0) {
            _discountConditionsUpdate.postValue(getDiscountItemForSubsidy(discountItem, foodspot))
        } else {
            if (coreModule.isPunchLoyaltyProgram() && discountItem != null && coreModule.isCartEmpty()) {
                _discountConditionsMessage.postValue(resources.getString("meet_conditions_enjoy_benefits"))
            } else {
                _discountConditionsUpdate.postValue(null)
                _discountConditionsMessage.postValue(null)

            }
        }
    }

    /**
     * Updates the condition objects in place using the current venue, order type, cart subtotal
     * and order count, then refreshes the order button, since the subtotal may have changed.
     */
    private fun updateDiscountConditions(
        conditions: List<DiscountCondition>,
        orderCount: Int,
    ) {
        DiscountUtils.updateDiscountConditions(
            conditions,
            coreModule.getCurrentVenue().id,
            coreModule.getCurrentOrderType().getType(),
            coreModule.getCartSubtotalValue(true),
            orderCount.toLong()
        )
        updateOrderButton()
    }

    /**
     * return@forEach only ends the current lambda call, so the loop still visits every item; the
     * null check is what keeps the first discount item found.
     */
    private fun getDiscountInCart(): DiscountItem? {
        var discountItem: ItemInterface? = null
        coreModule.getCart()?.forEach {
            if (it is DiscountItem && discountItem == null) {
                discountItem = it
                return@forEach
            }
        }
        return discountItem as DiscountItem?
    }

    private fun isFoodspotOrder() = coreModule.getCurrentOrderType()?.getType() == OrderType.Type.FOODSPOT

    private fun isFoodspotOpen() = coreModule.isFoodspotOpen()

    /**
     * Tries the sources in a fixed priority: the reordering type (if still valid), the overlay
     * choice, the delivery or foodspot directories, the cart's order type, then the directory's
     * default. For an unknown directory it keeps the current type, or tries dine-in then takeout.
     * The result is stored in coreModule and read back, so null means nothing fitted.
     */
    fun initializeOrderType(): OrderType? {
        coreModule.setCurrentOrderType(
            if (isReordering &&
                orderTypeReordering != Type.DELIVERY && orderTypeReordering != Type.FOODSPOT && !orderChanged
            ) {
                getOrderTypeByType(orderTypeReordering)
            } else if (orderTypeFromOverlay != null) {
                initOrderTypeFromOverlay(orderTypeFromOverlay!!)
            } else if (directoryType == DirectoryType.DELIVERY) {
                preInitDeliveryOrderType()
            } else if (directoryType == DirectoryType.FOODSPOT) {
                handleFoodspotOrderType()
            } else if (coreModule.getCurrentOrderTypeInCart() != null) {
                coreModule.getCurrentOrderTypeInCart()
            } else if (directoryType == DirectoryType.NEAREST ||
                directoryType == DirectoryType.NEAREST_HOME
            ) {
                initializeDefaultOrderType()
            } else if (directoryType == DirectoryType.TAKEOUT) {
                initializeTakeoutOrderType()
            } else if (directoryType == DirectoryType.DINE_IN) {
                initializeDineinOrderType()
            } else if (directoryType == DirectoryType.CURBSIDE) {
                initializeCurbsideOrderType()
            } else {
                coreModule.getCurrentOrderType()
                    ?: initializeDineinOrderType()
                    ?: initializeTakeoutOrderType()
            }
        )

        return coreModule.getCurrentOrderType()
    }

    private fun isDateSelected() = coreModule.getOrderingAdvanceDate() != null

    /**
     * Switching into delivery empties a cart that was built for another order type.
     */
    private fun preInitDeliveryOrderType(): OrderType? {
        if (coreModule.getCurrentOrderTypeInCart() != null &&
            coreModule.getCurrentOrderTypeInCart().getType() != OrderType.Type.DELIVERY
        ) {
            coreModule.clearCart()
        }
        return initializeDeliveryOrderType()
    }

    /**
     * The cart is cleared when its order type differs from the overlay choice. Any overlay type
     * not listed here is treated as dine-in.
     */
    private fun initOrderTypeFromOverlay(orderTypeId: Type): OrderType? {
        if (coreModule.getCurrentOrderTypeInCart() != null &&
            orderTypeFromOverlay != coreModule.getCurrentOrderTypeInCart().getType()
        ) {
            coreModule.clearCart()
        }

        return when (orderTypeId) {
            Type.DELIVERY -> initializeDeliveryOrderType()
            Type.TAKEOUT -> initializeTakeoutOrderType()
            Type.CURBSIDE -> initializeCurbsideOrderType()
            else -> initializeDineinOrderType()
        }
    }

    /**
     * A venue without a foodspot area shows the generic error dialog, but the card is still
     * refreshed and null is returned.
     */
    private fun handleFoodspotOrderType(): OrderType? {
        val foodspotOrderType = initializeFoodspotOrderType()

        if (foodspotOrderType == null) {
            showGenericErrorDialog()
        }

        if (coreModule.getCurrentOrderTypeInCart() != null &&
            coreModule.getCurrentOrderTypeInCart().getType() != OrderType.Type.FOODSPOT
        ) {
            coreModule.clearCart()
        }
        updateOrderTypeCard(ConfigureOrderType())
        return foodspotOrderType
    }

    /**
     * Returns coreModule's delivery venue only when it belongs to the current venue, so a delivery
     * venue left over from another venue is ignored.
     */
    fun getDeliveryVenue(): DeliveryVenue? {
        return if (coreModule.getDeliveryVenue()?.venue?.id == coreModule.getCurrentVenue()?.id) {
            coreModule.getDeliveryVenue()
        } else {
            null
        }
    }

    /**
     * Nearest-venue directories prefer dine-in, then takeout, then curbside, and finally keep
     * whatever order type is already set.
     */
    private fun initializeDefaultOrderType(): OrderType? {
        return initializeDineinOrderType()
            ?: initializeTakeoutOrderType()
            ?: initializeCurbsideOrderType()
            ?: coreModule.getCurrentOrderType()
    }

    /**
     * Full-service dine-in is preferred; a venue with only a quick-service area gets the
     * quick-service dine-in type.
     */
    private fun initializeDineinOrderType(): OrderType? {
        return getOrderType(
            Area.Type.FULL_SERVICE,
            Type.DINEIN
        )
            ?: getOrderType(Area.Type.QUICK_SERVICE, Type.DINEIN_QS)
    }

    private fun initializeTakeoutOrderType(): OrderType? {
        return getOrderType(Area.Type.TAKEOUT, Type.TAKEOUT)
    }

    private fun initializeCurbsideOrderType(): OrderType? {
        return getOrderType(Area.Type.CURBSIDE, Type.CURBSIDE)
    }

    private fun initializeFoodspotOrderType(): OrderType? {
        return getOrderType(Area.Type.FOODSPOT, Type.FOODSPOT)
    }

    private fun initializeDeliveryOrderType(): OrderType? {
        return getOrderType(Area.Type.DELIVERY, Type.DELIVERY)
    }

    /**
     * Uses the venue snapshot, not coreModule's venue. Returns null when there is no snapshot, the
     * area type is missing, or the area does not offer the order type.
     */
    private fun getOrderType(
        areaType: Area.Type,
        orderType: Type,
    ): OrderType? {
        venue?.let { venue ->
            return if (venue.contains(areaType) &&
                venue.getAreaByAreaType(areaType).contains(orderType)
            ) {
                return venue.getAreaByAreaType(areaType).getOrderTypeByType(orderType)
            } else null
        } ?: return null
    }

    /**
     * Removes only the first discount item from the cart, logs the removal, then rebuilds the
     * banner and the card.
     */
    fun removeDiscountConfirm() {
        val item = getDiscountInCart()
        item?.let {
            logDiscountRemoving(it)
            coreModule.getCart().remove(it)
            handleAddDiscount()
            updateUI()
        }
    }

    fun removeDiscountDiscard() {
        _discountClickable.postValue(true)
    }

    /**
     * Only the convert-to-currency program has credits to remove; onResume is rerun so the banner
     * and totals reflect the removal.
     */
    fun removeCredit() {
        if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY) {
            (coreModule.getLoyaltyModule() as? PunchLoyaltyModule)?.removeCreditsToBeUsed()
            onResume()
        }
    }

    /**
     * Clicks are disabled before any dialog or screen opens. In the menu loyalty program it offers
     * to remove the discount in the cart, warns about active discount cards, or opens the add
     * screen. In punch loyalty it works through active codes, automatic discounts, direct promos,
     * credits and cart discounts in that order. With neither program it does nothing.
     */
    fun onAddDiscountClick() {
        if (coreModule.isMenuLoyaltyProgram()) {
            _discountClickable.postValue(false)
            if (getDiscountInCart() != null) {
                analyticsCallback.logEventData(
                    EventData.Builder(MenusAnalyticsTypeEnum.REMOVE_DISCOUNT)
                        .addCustomAttribute(
                            Attributes.LINK_LOCATION.value(getApplication<Application>()),
                            LinkLocations.REMOVE_BUTTON.value(getApplication<Application>())
                        )
                        .addCustomAttribute(
                            Attributes.SOURCE_PAGE.value(getApplication<Application>()),
                            getApplication<Application>().getString(screenName)
                        )
                        .addCustomAttributes(
                            getAnalyticsAttributesForVenue(
                                getApplication<Application>(),
                                coreModule.getCurrentVenue()
                            )
                        )
                        .build()
                )
                // Rewards and offers use different confirmation dialogs; clicks stay disabled
                // until the user confirms or discards.
                if (getDiscountInCart()?.getType() == DiscountType.REWARD) {
                    _showRemoveRewardDialog.call()
                } else {
                    _showRemoveOfferDialog.call()
                }
            } else if (coreModule.hasDiscountCards()) {
                _showDialog.postValue(
                    DialogData(
                        resources.getString(
                            "cards_active_modal_title"
                        ),
                        resources.getString(
                            "cards_active_modal_description"
                        )
                    )
                )
                _discountClickable.postValue(true)
            } else {
                analyticsCallback.logEventData(
                    EventData.Builder(MenusAnalyticsTypeEnum.ADD_DISCOUNT)
                        .addCustomAttribute(
                            Attributes.LINK_LOCATION.value(getApplication<Application>()),
                            LinkLocations.ADD_BUTTON.value(getApplication<Application>())
                        )
                        .addCustomAttribute(
                            Attributes.SOURCE_PAGE.value(getApplication<Application>()),
                            getApplication<Application>().getString(screenName)
                        )
                        .addCustomAttributes(
                            getAnalyticsAttributesForVenue(
                                getApplication<Application>(),
                                coreModule.getCurrentVenue()
                            )
                        )
                        .build()
                )
                _addDiscount.call()
            }
        } else if (coreModule.isPunchLoyaltyProgram()) {
            _discountClickable.postValue(false)
            if (coreModule.hasActiveRewardOrCashRedemptionCode()) {
                _showActiveDiscountDialog.postValue(
                    DialogData(
                        resources.getString("offer_already_added_dialog_title"),
                        resources.getString("offer_or_reward_already_added_dialog_message")
                    )
                )
            } else {
                if (getDiscountInCart() != null && getDiscountInCart()!!.isHasAutomaticFlowSupport()) {
                    _updateDiscount.postValue(getDiscountInCart())
                } else {
                    if (coreModule.hasDirectPromo()) {
                        _discountClickable.postValue(false)
                        _showDiscountDetails.postValue(coreModule.getDirectPromoAsDiscount())
                        _discountClickable.postValue(true)
                    } else {
                        if ((coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY) &&
                            (coreModule.getLoyaltyModule() as? PunchLoyaltyModule)?.hasCreditsToBeUsed() == true
                        ) {
                            _showRemoveCreditsDialog.call()
                            _discountClickable.postValue(true)
                        } else {
                            if (getDiscountInCart() != null) {
                                _showDiscountDetails.postValue(
                                    getDiscountInCart()!!.toDiscount()
                                )
                                _discountClickable.postValue(true)
                            } else {
                                if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY) {
                                    _addCredit.call()
                                    _discountClickable.postValue(true)
                                } else {
                                    _addDiscount.call()
                                    _discountClickable.postValue(true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The chosen address is stored for the delivery configuration step, and the current venue and
     * delivery venue are cleared so nothing on this screen keeps using them.
     */
    private fun goToDeliveryConfiguration(
        deliveryAddress: DeliveryAddress,
        initialVenueId: Int = 0,
        discount: Discount? = null,
    ) {
        coreModule.setNoVenuesDeliveryAddress(deliveryAddress)
        coreModule.setCurrentVenue(null)
        coreModule.setCurrentDeliveryVenue(null)
        _toDeliveryConfiguration.postValue(VenueInfoData(initialVenueId, discount))
    }

    /**
     * For delivery, the heading shows the delivery venue's name and description plus its fee. The
     * translate link follows the same language rule as onVenueResponse, but uses the venue
     * snapshot.
     */
    private fun showDeliveryFee(currentOrderType: OrderType?) {
        if (venue != null &&
            currentOrderType?.getType() == OrderType.Type.DELIVERY &&
            coreModule.getCurrentDeliveryVenue() != null
        ) {
            coreModule.getCurrentDeliveryVenue()?.let {
                val data = DefaultHeadingData()
                data.setTitle(it.venue.name)
                data.setLink(
                    if (venue?.menuLanguages != null && venue!!.lenghtOfEnabledMenuLanguages <= 1) {
                        null
                    } else {
                        resources.getString("translate_menu")
                    }
                )
                data.setEmptyClickListener(
                    !(venue!!.menuLanguages != null &&
                            venue!!.lenghtOfEnabledMenuLanguages > 1)
                )
                data.setDescription(it.venue.description)

                data.setInfo(getInfo(coreModule.getCurrentDeliveryVenue()))

                _venueDataUpdate.postValue(data)
            }
        }
    }

    /**
     * A fee of exactly 0 shows the free-delivery text. Any other fee is the label, a space and the
     * localized amount; for example, a fee of 2.5 is shown in the venue's currency after the
     * label.
     */
    private fun getInfo(venue: DeliveryVenue): String {
        return if (venue.getDeliveryFee() == 0f) {
            resources.getString("free_delivery")
        } else {
            resources.getString("delivery_fee") + " " + CurrencyUtils.getFormattedLocalizedCurrency(
                venue.getDeliveryFee(),
                getApplication<Application>(),
                venue.venue
            )
        }
    }

    private fun logDiscountRemoving(discountItem: DiscountItem) {
        coreModule.getCurrentVenue()?.let {
            val currency = it.currency
            analyticsCallback.logEventData(
                EventData.Builder(MenusAnalyticsTypeEnum.REMOVE_DISCOUNT_FROM_CART)
                    .addCartItem(discountItem, currency?.code ?: "")
                    .addCustomAttribute(
                        Attributes.LINK_LOCATION.value(getApplication<Application>()),
                        LinkLocations.REMOVE_BUTTON.value(getApplication<Application>())
                    )
                    .addCustomAttribute(
                        Attributes.SOURCE_PAGE.value(getApplication<Application>()),
                        getApplication<Application>().getString(screenName)
                    )
                    .addCustomAttributes(getAnalyticsAttributesForVenue(getApplication<Application>(), it))
                    .build()
            )
        }
    }

    /**
     * The !! requires coreModule to have a list of available order types; with a null list it
     * throws NullPointerException. A type not in the list gives null.
     */
    private fun getOrderTypeByType(type: Type?): OrderType? {
        return coreModule.getListOfOrderTypesAvailableToChoose()!!.firstOrNull { it.getType() == type }
    }

    private fun getFirstAvailableOrderType(): OrderType? {
        return coreModule.getListOfOrderTypesAvailableToChoose()?.firstOrNull()
    }

    private fun isPickupTimeSelected(): Boolean {
        return coreModule.getPickupTimeSelected() != null && coreModule.getPickupTimeSelected()
            .getDate() != null
    }

    /**
     * Resolves the order type with priority deep link, then valid reordering type, then
     * coreModule, and writes the result back into coreModule. It then fills the card with a
     * subheader (today's date, closed, a pickup time or an advance date) and lets the per-type
     * setup add its title and description. The card is posted only when an OrderType object was
     * found.
     */
    private fun updateOrderTypeCard(configureOrderType: ConfigureOrderType) {
        var orderType: OrderType?

        orderType = when {
            orderTypeDeeplink != null -> {
                getOrderTypeByType(orderTypeDeeplink)
            }

            isReordering &&
                    orderTypeReordering != Type.DELIVERY && orderTypeReordering != Type.FOODSPOT &&
                    !orderChanged -> {
                getOrderTypeByType(orderTypeReordering)
            }

            else -> {
                coreModule.getCurrentOrderType()
            }
        }

        coreModule.setCurrentOrderType(orderType)

        // If the deep link names a type this venue does not offer, the first available type is
        // used instead of leaving the card empty.
        if (orderType == null && orderTypeDeeplink != null) {
            getFirstAvailableOrderType()?.let {
                coreModule.setCurrentOrderType(it)
            }

            orderType = coreModule.getCurrentOrderType()
        } else if (orderType == null && orderTypeReordering == null) {
            return
        }

        // When no OrderType object exists but a reordering type does, the card is filled from that
        // type but not posted.
        val orderTypeEnum = orderType?.getType() ?: orderTypeReordering

        if (orderTypeEnum == null) {
            return
        }

        configureOrderType.setType(orderTypeEnum)
        configureOrderType.setOrderingInAdvance(
            coreModule.getCurrentVenue() != null &&
                    (coreModule.getCurrentVenue().isAvailableOrderingInAdvance || coreModule.getCurrentVenue()
                .isWillOpen)
        )

        val venue = coreModule.getCurrentVenue()

        // Defaults to today's date; an open foodspot venue with a closed foodspot, or a venue that
        // is not open, shows closed instead.
        var subheader = resources.getString(
            "today_date",
            StringResourceParameter(
                "date",
                dateToDateInAdvanceShortString(Calendar.getInstance().time)
            )
        )

        if (venue != null && venue.isOpen) {
            if (orderType?.getType() == Type.FOODSPOT) {
                if (!coreModule.isFoodspotOpen()) {
                    subheader = resources.getString("closed")
                }
            }
        } else {
            subheader = resources.getString("closed")
        }

        val isPickupTimeSelected = isPickupTimeSelected()

        // A pickup time on today's date shows as today plus the short date. A later date is shown
        // in long form, shifted to the venue's timezone. For example, pickup today at 18:10 gives
        // the today text, tomorrow gives the full date.
        val subheaderWithPickupTime: String = if (isPickupTimeSelected) {
            if (compareDates(
                    coreModule.getPickupTimeSelected().getDate(),
                    Calendar.getInstance().time
                )
            ) {
                resources.getString(
                    "today_date",
                    StringResourceParameter(
                        "date",
                        dateToDateInAdvanceShortString(coreModule.getPickupTimeSelected().getDate())
                    )
                )
            } else {
                dateToDateInAdvanceString(
                    getDateWithTimezone(
                        coreModule.getCurrentVenue().getTimezone().getOffset(),
                        coreModule.getPickupTimeSelected().getDate()
                    )
                )
            }
        } else {
            ""
        }

        // An advance ordering date is formatted with the same today-or-full-date rule as the
        // pickup time.
        val orderedInAdvance: String = if (isDateSelected()) {
            if (compareDates(
                    coreModule.getOrderingAdvanceDate(),
                    Calendar.getInstance().time
                )
            ) {
                resources.getString(
                    "today_date",
                    StringResourceParameter(
                        "date",
                        dateToDateInAdvanceShortString(coreModule.getOrderingAdvanceDate())
                    )
                )
            } else {
                dateToDateInAdvanceString(
                    getDateWithTimezone(
                        coreModule.getCurrentVenue().getTimezone().getOffset(),
                        coreModule.getOrderingAdvanceDate()
                    )
                )
            }
        } else {
            ""
        }

        // Dine-in shows no info when the venue is open or cannot take future orders, and shows
        // closed only for a closed venue that will open or takes advance orders.
        if (orderTypeEnum == Type.DINEIN) {
            configureOrderType.setInfo(if (venue!!.isOpen || !venue.isWillOpen && !venue.isAvailableOrderingInAdvance) null else resources.getString(
                "closed"
            ))
        } else {
            // An advance date wins over a pickup time, and a pickup time replaces the default
            // subheader only while the venue is open.
            if (isDateSelected()) {
                subheader = orderedInAdvance
            } else {
                if (isPickupTimeSelected && venue != null && venue.isOpen) {
                    subheader = subheaderWithPickupTime
                }
            }

            configureOrderType.setInfo(subheader)
        }

        if (orderType != null) {
            (configureOrderType.setType(orderType.getType()))
            // The deep link order type is used for this one card build and then dropped.
            orderTypeDeeplink = null

            when (orderType.getType()) {
                OrderType.Type.DELIVERY -> setupWithDelivery(configureOrderType, orderType)
                OrderType.Type.TAKEOUT -> setupWithTakeout(configureOrderType, orderType)
                OrderType.Type.CURBSIDE -> setupWithCurbside(configureOrderType, orderType)
                OrderType.Type.DINEIN -> setupWithDineIn(configureOrderType)
                OrderType.Type.DINEIN_QS -> setupWithDineInQS(configureOrderType, orderType)
                OrderType.Type.FOODSPOT -> setupWithFoodspot(configureOrderType, orderType)
                else -> {
                }
            }

            (configureOrderType.setLink(resources.getString("change")))
            _configureOrderTypeUpdate.postValue(configureOrderType)
        }
    }

    /**
     * With a current area, the table number is turned into a singular point id and stored in
     * coreModule. Without an area, the stored id is returned unchanged.
     */
    private fun getCurrentSingularPoint(tableNumber: String): Int {
        val singularPointId: Int
        val area = coreModule.getCurrentArea()
        if (area != null) {
            singularPointId = area.getSingularPointByNumber(tableNumber)
            coreModule.setCurrentSingularPoint(singularPointId)

        } else {
            singularPointId = coreModule.getCurrentSingularPoint()
        }

        return singularPointId
    }

    private fun setupWithDineIn(configureOrderType: ConfigureOrderType) {
        val currentSingularPointId = tableNumber?.let { tableNumber ->
            getCurrentSingularPoint(tableNumber)
        } ?: coreModule.getCurrentSingularPoint()
        val currentArea = coreModule.getCurrentArea()
        val properties = currentArea?.properties
        val title = OrderTypeEnum.DINE_IN.getName()
        val dateNotSet = resources.getString("date_not_set")
        var subtitle: String
        // An id of 0, a missing area, or an id with no table gives the add-place prompt using the
        // area's location type name in lowercase. Otherwise the prompt is that name followed by
        // the table number.
        if (currentSingularPointId == 0 || coreModule.getCurrentArea() == null ||
            coreModule.getCurrentArea()
                .getTableBySingularPointId(currentSingularPointId.toLong()) == null
        ) {
            subtitle = resources.getString(
                "add_place_number",
                StringResourceParameter(
                    "place",
                    LocationTypeEnum.getLocationType(properties).getName().lowercase(
                        Locale.getDefault()
                    )
                )
            )
        } else {
            subtitle = String.format(
                LocationTypeEnum.getLocationType(properties)
                    .getName() + " %s",
                coreModule.getCurrentArea()
                    .getTableBySingularPointId(currentSingularPointId.toLong())?.number ?: null
            )
        }

        configureOrderType.setTitle(title)
        // A closed venue with no advance date shows date not set when it takes advance orders or
        // will open; otherwise the table text is shown.
        configureOrderType.setDescription(if (isOrderScheduledForLater() && (coreModule.getCurrentVenue().isAvailableOrderingInAdvance || coreModule.getCurrentVenue().isWillOpen)) dateNotSet else subtitle)
        configureOrderType.setOrderTypeEnum(OrderTypeEnum.DINE_IN)
        configureOrderType.setIconAttrRes(R.attr.iconLargeDineIn)
        configureOrderType.setIconUrl("dinein")
    }

    private fun setupWithDineInQS(
        configureOrderType: ConfigureOrderType,
        orderType: OrderType,
    ) {
        configureOrderType.setTitle(OrderTypeEnum.DINEIN_QS.getName())
        configureOrderType.setOrderTypeEnum(OrderTypeEnum.DINEIN_QS)

        // Scheduled-for-later orders show date not set. A chosen pickup time is described only
        // when the venue has pickup times; with none chosen or none available, the card reads
        // closed.
        val pickupTime = when {
            isOrderScheduledForLater() -> resources.getString("date_not_set")
            coreModule.getPickupTimeSelected() != null -> {
                if (coreModule.getPickupTimes() == null || coreModule.getPickupTimes().isEmpty()) {
                    resources.getString("closed")
                } else {
                    getOrderTypeDescription(
                        coreModule,
                        orderType,
                        coreModule.getPickupTimeSelected()
                    )
                }
            }

            else -> resources.getString("closed")
        }

        configureOrderType.setDescription(pickupTime)
        configureOrderType.setIconAttrRes(R.attr.iconLargeDineIn)
        configureOrderType.setIconUrl("dinein")
    }

    private fun setupWithTakeout(
        configureOrderType: ConfigureOrderType,
        orderType: OrderType,
    ) {
        configureOrderType.setTitle(OrderTypeEnum.TAKEOUT.getName())
        configureOrderType.setOrderTypeEnum(OrderTypeEnum.TAKEOUT)

        // Same rule as the other pickup-based types: date not set when scheduled for later, the
        // described pickup time when one is chosen and times exist, otherwise closed.
        val takeoutTime = when {
            isOrderScheduledForLater() -> resources.getString("date_not_set")
            coreModule.getPickupTimeSelected() != null -> {
                if (coreModule.getPickupTimes() == null || coreModule.getPickupTimes().isEmpty()) {
                    resources.getString("closed")
                } else {
                    getOrderTypeDescription(
                        coreModule,
                        orderType,
                        coreModule.getPickupTimeSelected()
                    )
                }
            }

            else -> resources.getString("closed")
        }

        configureOrderType.setDescription(takeoutTime)
        configureOrderType.setIconAttrRes(R.attr.iconLargeTakeout)
        configureOrderType.setIconUrl("takeout")
    }

    /**
     * The card is configured only when there is no delivery venue, it can deliver now or later, or
     * the venue takes advance orders; otherwise the card is hidden. The title is the formatted
     * address and place joined by a comma, limited to one line.
     */
    private fun setupWithDelivery(
        configureOrderType: ConfigureOrderType,
        orderType: OrderType,
    ) {
        val deliveryVenue = coreModule.getDeliveryVenue()
        configureOrderType.setIconAttrRes(R.attr.iconLargeDelivery)
        configureOrderType.setIconUrl("delivery")

        if (deliveryVenue == null || deliveryVenue.isDeliverNowOrWillDeliver ||
            coreModule.getCurrentVenue()
                .isAvailableOrderingInAdvance
        ) {
            handleOrderTypeVisibility()

            val customerDeliveryAddress = coreModule.getCustomerDeliveryAddress()
            val formattedAddress = customerDeliveryAddress?.getFormattedAddress() ?: ""
            val place = customerDeliveryAddress?.place ?: ""
            val title = "$formattedAddress, $place"
            configureOrderType.setTitle(title)
            configureOrderType.setTitleMaxLines(1)
            val pickupTimeSelected = coreModule.getPickupTimeSelected()
            // Copies the ASAP flag from the pickup time to the delivery time so both descriptions
            // agree.
            if (pickupTimeSelected != null && coreModule.getSelectedDeliveryTime() != null) {
                coreModule.getSelectedDeliveryTime().setASAP(pickupTimeSelected.isASAP())
            }

            // Date not set is shown when the order is scheduled for later, or when advance
            // ordering is possible but no date was picked. This is checked against the delivery
            // venue if one exists, or against the current venue otherwise. In all other cases the
            // selected delivery time is described.
            val deliveryTime = when {
                isOrderScheduledForLater() -> resources.getString("date_not_set")

                coreModule.getCurrentDeliveryVenue() != null &&
                    !coreModule.getCurrentDeliveryVenue()
                        .isDeliverNowOrWillDeliver &&
                    coreModule.getCurrentDeliveryVenue().venue.isAvailableOrderingInAdvance &&
                    coreModule.getOrderingAdvanceDate() == null -> resources.getString(
                    "date_not_set"
                )

                coreModule.getCurrentDeliveryVenue() == null &&
                    coreModule.getCurrentVenue().isAvailableOrderingInAdvance &&
                    coreModule.getOrderingAdvanceDate() == null -> resources.getString(
                    "date_not_set"
                )

                else -> {
                    getOrderTypeDescription(
                        coreModule,
                        orderType,
                        coreModule.getSelectedDeliveryTime()
                    )
                }
            }

            configureOrderType.setDescription(deliveryTime)
        } else {
            _configureOrderTypeVisibility.postValue(false)
            return
        }
    }

    /**
     * The title and description are set only when the foodspot is open or the venue takes advance
     * orders; otherwise the card keeps just its type and icon.
     */
    private fun setupWithFoodspot(
        configureOrderType: ConfigureOrderType,
        orderType: OrderType,
    ) {
        configureOrderType.setIconAttrRes(R.attr.iconLargeFoodspot)
        configureOrderType.setIconUrl("foodspot")

        if (isFoodspotOpen() || coreModule.getCurrentVenue().isAvailableOrderingInAdvance) {
            handleOrderTypeVisibility()

            configureOrderType.setTitle(coreModule.getCurrentFoodspot()?.name ?: "")
            configureOrderType.setTitleMaxLines(1)

            val pickupTimeSelected = coreModule.getPickupTimeSelected()
            if (pickupTimeSelected != null) {
                coreModule.getSelectedDeliveryTime().setASAP(pickupTimeSelected.isASAP())
            }

            // An open venue that takes advance orders while the foodspot is closed shows date not
            // set until an advance date is picked.
            val foodspotTime = when {
                isOrderScheduledForLater() -> resources.getString("date_not_set")
                coreModule.getCurrentVenue().isOpen &&
                    coreModule.getCurrentVenue()
                        .isAvailableOrderingInAdvance &&
                    coreModule.getOrderingAdvanceDate() == null &&
                    !coreModule.isFoodspotOpen() -> resources.getString("date_not_set")

                else -> {
                    getOrderTypeDescription(
                        coreModule,
                        orderType,
                        coreModule.getSelectedDeliveryTime()
                    )
                }
            }

            configureOrderType.setDescription(foodspotTime)
        }
    }

    private fun setupWithCurbside(
        configureOrderType: ConfigureOrderType,
        orderType: OrderType,
    ) {
        configureOrderType.setTitle(OrderTypeEnum.CURBSIDE.getName())
        configureOrderType.setOrderTypeEnum(OrderTypeEnum.CURBSIDE)

        // Curbside uses the same pickup-based rule as takeout and quick-service dine-in.
        val pickupTime = when {
            isOrderScheduledForLater() -> resources.getString("date_not_set")
            coreModule.getPickupTimeSelected() != null -> {
                if (coreModule.getPickupTimes() == null || coreModule.getPickupTimes().isEmpty()) {
                    resources.getString("closed")
                } else {
                    getOrderTypeDescription(
                        coreModule,
                        orderType,
                        coreModule.getPickupTimeSelected()
                    )
                }
            }

            else -> resources.getString("closed")
        }

        configureOrderType.setDescription(pickupTime)
        configureOrderType.setIconAttrRes(R.attr.iconCurbside)
        configureOrderType.setIconUrl("curbside")
    }

    /**
     * True for a closed venue where no advance ordering date has been picked yet.
     */
    private fun isOrderScheduledForLater() =
        coreModule.getCurrentVenue() != null &&
        !coreModule.getCurrentVenue().isOpen &&
        coreModule.getOrderingAdvanceDate() == null

    /**
     * Converts the card's info for display: dine-in turns null into an empty string, while every
     * other type turns null into the closed text.
     */
    fun prepareInfoValue(data: ConfigureOrderType): String {
        return when (data.getType()) {
            OrderType.Type.DINEIN -> {
                if (data.getInfo() == null) {
                    ""
                } else {
                    data.getInfo()
                }
            }

            else -> if (data.getInfo() == null) {
                resources.getString("closed")
            } else {
                data.getInfo()
            }
        }
    }

    /**
     * Only with saved state does it recompute the venue id and hide the header. It also marks the
     * screen as restored, so the next venue response keeps the existing order type.
     */
    fun onViewStateRestored(savedInstanceState: Bundle?) {

        if (savedInstanceState != null) {
            venueId = getVenueId(savedInstanceState, null)

            updateHeaderUI(venueId)

            isRestored = true
        }
    }

    /**
     * A deep-link venue id wins and marks the session as deep-linked; it is read as a Long and
     * narrowed with toInt. A reorder takes its own venue id, and a missing key reads as 0.
     * Otherwise the current venue's id is used, or the id saved in the state bundle, or -1.
     */
    private fun getVenueId(
        savedInstanceState: Bundle?,
        args: Bundle?,
    ): Int {
        val venueId = args?.getLong("deeplink_venue_id", -1) ?: -1L

        isFromDeeplink = venueId != -1L

        if (venueId != -1L) {
            return venueId.toInt()
        }

        if (isReordering) {
            return args?.getInt(
                "bundle_initial_venue_id_reordering"
            ) ?: -1
        }

        return coreModule.getCurrentVenue()?.id ?: onRestoreVenueId(savedInstanceState)
    }

    /**
     * The discount banner and header are hidden only when a venue will be fetched; onVenueResponse
     * shows the header again.
     */
    private fun updateHeaderUI(idVenue: Int) {
        if (idVenue != -1) {
            _discountVisibility.postValue(false)
            _headerVisibility.postValue(false)
        }
    }

    private fun onRestoreVenueId(savedInstanceState: Bundle?): Int {
        return if (savedInstanceState != null) {
            PersistenceHelper.getInstance().getRestoredVenueIdData(savedInstanceState)
        } else -1
    }

    /**
     * Runs only when the menu has loaded and at least one kind of times has finished. It then
     * refreshes the card, applies or routes a discount handed in by the caller, and updates the
     * order button. The passed discount is cleared at the end, so it is handled at most once.
     */
    fun updateUI() {
        // A venue that does not contain these order types (as Venue.contains judges it), or no
        // venue snapshot at all, counts as having its pickup times done.
        val hasDineInQsOrOrderInAdvance = venue?.let {
            !it.contains(Type.DINEIN_QS, Type.TAKEOUT) || pickupTimesFinished
        } ?: true
        pickupTimesFinished = hasDineInQsOrOrderInAdvance
        val hasDeliveryAndPickupTimesFinished =
            pickupTimesFinished || deliveryTimesFinished || foodspotTimesFinished
        if (menuFinished && hasDeliveryAndPickupTimesFinished) {
            handleOrderTypeVisibility()
            updateOrderTypeCard(ConfigureOrderType())
            discount?.let { passedDiscount ->
                if (discountAlreadyInCart(passedDiscount)) {
                    _showDialog.postValue(
                        DialogData(
                            resources.getString("reward_already_added_dialog_title"),
                            resources.getString("offer_or_reward_already_added_dialog_message")
                        )
                    )
                } else {
                    if (coreModule.hasDiscountCards()) {
                        _showDialog.postValue(
                            DialogData(
                                resources.getString("cards_active_modal_title"),
                                resources.getString("cards_active_modal_description")
                            )
                        )
                    } else if (coreModule.getCurrentVenue().isOrderingDisabled) {
                        _showDialog.postValue(
                            DialogData(
                                resources.getString("temporarily_unavailable"),
                                resources.getString("temporarily_unavailable_alert_order_message")
                            )
                        )
                    } else if (passedDiscount.isAppliedToWholeOrder()) {
                        // A whole-order discount is added to the cart directly; others open the
                        // adding screen, provided the same discount is not already there and
                        // delivery, if any, can happen now.
                        coreModule.addToCart(DiscountItem().initiateDiscountItem(passedDiscount))
                        handleAddDiscount()
                    } else if ((shouldStartOnGoToDiscountAddingScreen(isVenueDeliveryNow()) && !sameDiscount(
                            passedDiscount
                        ))
                    ) {
                        _toDiscountAddingScreen.postValue(passedDiscount)
                    }
                }
            }

            if (discount == null && menuFinished) {
                _discountClickable.postValue(true)
            }
            discount = null
            updateOrderButton()
        }
    }

    /**
     * null when the order is not delivery or there is no matching delivery venue, which
     * shouldStartOnGoToDiscountAddingScreen treats like deliverable.
     */
    private fun isVenueDeliveryNow(): Boolean? {
        val deliveryVenue = getDeliveryVenue()
        return if (deliveryVenue != null &&
            coreModule.getCurrentOrderType() != null && coreModule.getCurrentOrderType()
                .getType() == OrderType.Type.DELIVERY
        ) {
            deliveryVenue.isDeliverNowOrWillDeliver
        } else {
            null
        }
    }

    /**
     * Membership uses the equality of a DiscountItem newly built from the passed discount.
     */
    private fun shouldStartOnGoToDiscountAddingScreen(isDeliveryNow: Boolean?): Boolean {
        return discount != null && !coreModule.getCart()
            .contains(DiscountItem().initiateDiscountItem(discount)) && (isDeliveryNow == null || isDeliveryNow)
    }

    /**
     * True when any discount item is in the cart or a direct promo is active; the discount itself
     * is not compared, so any existing discount blocks the passed one.
     */
    fun discountAlreadyInCart(discount: Discount): Boolean {
        return if (coreModule.getCart() != null && coreModule.getCart()
                .any { it is DiscountItem }
        ) {
            true
        } else {
            coreModule.hasDirectPromo()
        }
    }

    /**
     * Matches the passed discount against cart items by id, and treats a null cart as no match.
     */
    fun sameDiscount(discount: Discount): Boolean {
        return coreModule.getCart()?.any { it is DiscountItem && discount.getId() == it.id } ?: false
    }

    /**
     * True for a delivery order with no delivery venue, or with one but an empty cached list of
     * delivery venues.
     */
    private fun isEmptyVenueListForDeliveryAddress(): Boolean =
        coreModule.getCurrentOrderType()?.getType() == OrderType.Type.DELIVERY && if (coreModule.getDeliveryVenue() != null) {
            coreModule.getDeliveryVenues().isNullOrEmpty()
        } else true

    /**
     * Asks for delivery venues at every saved customer address. When the response for the last
     * address arrives and none of the responses seen so far had venues, the menu screen is closed.
     * Failed requests have no handler.
     */
    private fun fillTempVenues() {
        if (isEmptyVenueListForDeliveryAddress()) {

            var isAnyData = false
            coreModule.getCustomerDeliveryAddresses().forEachIndexed { index, deliveryAddress ->
                coreModule.postDeliveryVenues(
                    deliveryAddress.latitude,
                    deliveryAddress.longitude,
                    { response ->
                        if (!response.deliveryVenues.isNullOrEmpty()) {
                            isAnyData = true
                        }
                        if (index == coreModule.getCustomerDeliveryAddresses().lastIndex && !isAnyData) {
                            _closeMenuScreen.call()
                        }
                    },
                    null
                )
            }
        }
    }

    /**
     * The screen view event gets the overlay order type, or the one implied by the directory type,
     * with dine-in as the fallback name.
     */
    private fun prefillAnalyticsParams(venue: Venue) {
        val params = getAnalyticsAttributesForVenue(getApplication<Application>(), venue)
        params[Attributes.ORDER_TYPE.value(getApplication<Application>())] =
            OrderTypeEnum.getTypeByEnum(
                orderTypeFromOverlay ?: getOrderTypeFromDirectoryType(directoryType)
            )?.getName() ?: OrderTypeEnum.DINE_IN.getName()
        analyticsCallback.logScreenName(screenName, params)
    }

    /**
     * Any directory type not listed here, including null and the nearest-venue ones, maps to
     * dine-in.
     */
    private fun getOrderTypeFromDirectoryType(directoryType: DirectoryType?): Type {
        return when (directoryType) {
            DirectoryType.TAKEOUT -> OrderType.Type.TAKEOUT
            DirectoryType.DELIVERY -> OrderType.Type.DELIVERY
            DirectoryType.CURBSIDE -> OrderType.Type.CURBSIDE
            DirectoryType.FOODSPOT -> OrderType.Type.FOODSPOT
            else -> OrderType.Type.DINEIN
        }
    }

    /**
     * A result asking to go back to the store finder closes the screen. A cancelled result checks
     * whether any saved delivery address still has venues. A changed order type marks the menu as
     * outdated before the view and order type are refreshed.
     */
    fun onOrderTypeSelected(
        resultOK: Boolean,
        data: Intent?,
        isFragmentVisible: Boolean,
    ) {
        if (resultOK && data?.action == "close_menu_to_store_finder") {
            _closeMenuScreen.call()
        } else {
            if (!resultOK) {
                fillTempVenues()
            }
            val currentOrderType = coreModule.getCurrentOrderType()
            if (currentOrderType?.getType() != menuData.first) {
                orderChanged = true
            }
            onUpdateView(isFragmentVisible)
            updateOrderType(data)
        }
    }

    fun onVenueInfoClick() {
        // Clicks within 700 ms of the last accepted one are ignored; elapsedRealtime keeps
        // counting through clock changes.
        if (SystemClock.elapsedRealtime() - onVenueInfoLastTimeClicked < 700L) {
            return
        }
        onVenueInfoLastTimeClicked = SystemClock.elapsedRealtime()

        coreModule.getCurrentVenue()?.let {
            analyticsCallback.logEventData(
                EventData.Builder(MenusAnalyticsTypeEnum.VIEW_STORE_INFO)
                    .addCustomAttribute(
                        Attributes.SOURCE_PAGE.value(getApplication<Application>()),
                        getApplication<Application>().getString(screenName)
                    )
                    .addCustomAttribute(
                        Attributes.LINK_LOCATION.value(getApplication<Application>()),
                        LinkLocations.NAVIGATION_INFO_BUTTON.value(getApplication<Application>())
                    )
                    .addCustomAttributes(getAnalyticsAttributesForVenue(getApplication<Application>(), it))
                    .build()
            )
            _toVenueInfoScreen.postValue(it.id)
        }
    }

    /**
     * Loading placeholders follow the build-wide layout type.
     */
    private fun prepareSkeletonItems(categories: List<Category>): List<MenuAdapterItem> {
        return when (MenuHelper.MENU_LAYOUT_TYPE) {
            MenuLayoutType.V1 -> prepareSkeletonItemsV1(categories)
            MenuLayoutType.V2 -> prepareSkeletonItemsV2(categories)
        }
    }

    private fun prepareItems(categories: List<Category>): List<MenuAdapterItem> {
        return when (MenuHelper.MENU_LAYOUT_TYPE) {
            MenuLayoutType.V1 -> prepareItemsV1(categories)
            MenuLayoutType.V2 -> prepareSkeletonItemsV2(categories)
        }
    }

    /**
     * Categories with no available subcategory are skipped. A category header is added first and
     * removed again if none of its subcategories pass the serving-time, non-empty and visibility
     * checks.
     */
    private fun prepareItemsV1(categories: List<Category>): MutableList<MenuAdapterItem> {
        val menuAdapterItemList = ArrayList<MenuAdapterItem>()
        for (category in categories) {
            if (!category.existAtLeastOneAvailableSubcategory()) {
                continue
            }
            var categoryIsEmpty = true
            val categoryItem = MenuAdapterItem(categoryData = CategoryData(category))
            menuAdapterItemList.add(categoryItem)
            for (subcategory in category.subcategories) {
                if (isSubcategoryShouldBeDisplayed(subcategory)) {
                    val subcategoryItem = MenuAdapterItem()
                    subcategoryItem.setSubcategoryData(
                        SubcategoryData(
                            subcategory,
                            false,
                            isSubcategoryEnabled = menuController.isSubcategoryEnabled(
                                subcategory.id
                            )
                        )
                    )
                    menuAdapterItemList.add(subcategoryItem)
                    categoryIsEmpty = false
                }
            }
            if (categoryIsEmpty) {
                menuAdapterItemList.remove(categoryItem)
            }
        }
        // empty item appended after all categories
        menuAdapterItemList.add(MenuAdapterItem())
        return menuAdapterItemList
    }

    /**
     * For each subcategory, one subcategory row is followed by one placeholder row for every menu
     * item and every combo meal.
     */
    private fun prepareSkeletonItemsV2(categories: List<Category>): MutableList<MenuAdapterItem> {
        val menuAdapterItemList = ArrayList<MenuAdapterItem>()
        for (category in categories) {
            for (subcategory in category.subcategories) {
                menuAdapterItemList.addAll(prepareSkeletonMenuItems(subcategory))
            }
        }
        return menuAdapterItemList
    }

    /**
     * Without categories, three placeholder categories of three subcategories each are built and
     * cached in menuData. Otherwise the first three categories are used. Each becomes one category
     * placeholder plus one row per subcategory, so the empty case gives 3 × (1 + 3) = 12 rows.
     */
    private fun prepareSkeletonItemsV1(categories: List<Category>): MutableList<MenuAdapterItem> {
        val menuAdapterItemList = ArrayList<MenuAdapterItem>()
        val skeletonCategoriesToDisplay = if (categories.isEmpty()) {
            val fakeCategoryList = mutableListOf<Category>()
            for (i in 0..2) {
                val fakeSubcategoryList = mutableListOf<Subcategory>()
                for (j in 0..2) {
                    val fakeSubcategory = Subcategory()
                    fakeSubcategoryList.add(fakeSubcategory)
                }
                val fakeCategory = Category(subcategories = fakeSubcategoryList)
                fakeCategoryList.add(fakeCategory)
            }
            menuData = Pair(
                coreModule.getCurrentOrderType()?.type,
                fakeCategoryList,
            )
            fakeCategoryList
        } else {
            categories.take(3)
        }

        for (category in skeletonCategoriesToDisplay) {
            menuAdapterItemList.add(
                MenuAdapterItem(
                    isLoadingData = true,
                    isLoadingItemV1Data = false
                )
            )
            for (subcategory in category.subcategories) {
                menuAdapterItemList.add(
                    MenuAdapterItem(
                        isLoadingData = false,
                        isLoadingItemV1Data = true
                    )
                )
            }
        }
        return menuAdapterItemList
    }

    /**
     * Placeholders use blank Item and MainComboItem objects with an empty string and 1 for the
     * other ItemData fields, so the row count matches the real subcategory.
     */
    private fun prepareSkeletonMenuItems(subcategory: Subcategory): List<MenuAdapterItem> {
        val adapterItems = ArrayList<MenuAdapterItem>()
        val subcategoryItem = MenuAdapterItem()
        subcategoryItem.setSubcategoryData(SubcategoryData(subcategory, true, true))
        adapterItems.add(subcategoryItem)
        for (i in subcategory.menuItems.indices) {
            val skeletonItem = MenuAdapterItem()
            skeletonItem.itemData = ItemData(Item(), "", 1, true)
            adapterItems.add(skeletonItem)
        }
        for (i in subcategory.menuComboMeals.indices) {
            val skeletonItem = MenuAdapterItem()
            skeletonItem.itemData = ItemData(MainComboItem(), "", 1, true)
            adapterItems.add(skeletonItem)
        }
        return adapterItems
    }

    /**
     * A subcategory is shown only when it is being served at the current time, has content and is
     * marked visible.
     */
    private fun isSubcategoryShouldBeDisplayed(subcategory: Subcategory) =
        ServingTimeUtil.isSubcategoryServed(subcategory.servingTimes) &&
            subcategory.isNotEmpty() &&
            subcategory.isVisible

    fun isReordering(): Boolean {
        return isReordering
    }

    /**
     * The cart is compared against a snapshot taken when the venue loaded. initCartReordering sets
     * that snapshot to a copy of the cart when reordering, and to an empty list otherwise.
     */
    fun isCartChanged() = cartItems != coreModule.getCart()

    /**
     * Leaves reordering mode completely: clears the order type, delivery venue and table from
     * coreModule, so later choices no longer follow the repeated order.
     */
    fun clearDataInReorderingFlow() {
        coreModule.setCurrentOrderType(null)
        coreModule.setCurrentDeliveryVenue(null)
        coreModule.clearCurrentSingularPoint()
        orderTypeReordering = null
        isReordering = false
    }
}
