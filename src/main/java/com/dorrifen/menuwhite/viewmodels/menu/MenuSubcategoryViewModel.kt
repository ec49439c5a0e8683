/*
 * Drives the screen that lists the items of one menu subcategory: it shows placeholder rows, asks
 * the core module for the subcategory, and publishes the prepared rows, title, order button and
 * venue notification as LiveData. Loading starts from fetchSubcategory, which shows the skeleton
 * and then requests the data, and the success callback fills storeData. Later, onUpdateView either
 * rebuilds the rows from storeData or reloads them, depending on whether the order type has
 * changed. isLoading is shared between the load callbacks and onUpdateView, so a visibility update
 * is ignored while a request is in flight.
 */
package com.dorrifen.menuwhite.viewmodels.menu

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.data.MenuAdapterItem
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.NotificationVenueData
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.DiscountUtils
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.sdk.models.DiscountCondition
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.Subcategory
import com.dorrifen.sdk.models.items.DiscountItem
import com.dorrifen.sdk.modules.MenuCoreModule

class MenuSubcategoryViewModel(
    private val appContext: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback,
    private val menuController: MenuController
) : AndroidViewModel(appContext) {

    private var subcategoryName: String? = null
    /**
     * Holds the order type that was current when the subcategory was loaded, together with the
     * loaded subcategory, which may be null. onUpdateView compares that type with the current one
     * to choose between a local refresh and a full reload.
     */
    private var storeData: Pair<OrderType.Type?, Subcategory?> = Pair(null, null)
    /**
     * Set only around getSubcategoryById and cleared in both of its callbacks, so onUpdateView
     * does nothing until the request finishes.
     */
    private var isLoading = false

    private val _subcategoryData = MutableLiveData<List<MenuAdapterItem>>()
    val subcategoryData: LiveData<List<MenuAdapterItem>>
        get() = _subcategoryData

    private val _titleScreen = MutableLiveData<String>()
    val titleScreen: LiveData<String>
        get() = _titleScreen

    /**
     * Navigation signals are one-shot events, so an observer that subscribes again does not
     * navigate a second time.
     */
    private val _toMenuScreen = SingleLiveEvent<Unit>()
    val toMenuScreen: LiveData<Unit>
        get() = _toMenuScreen

    private val _toOrderSummaryScreen = SingleLiveEvent<Unit>()
    val toOrderSummaryScreen: LiveData<Unit>
        get() = _toOrderSummaryScreen

    private val _updateOrderButton = MutableLiveData<String>()
    val updateOrderButton: LiveData<String>
        get() = _updateOrderButton

    private val _updateOrderButtonVisibility = MutableLiveData<Boolean>()
    val updateOrderButtonVisibility: LiveData<Boolean>
        get() = _updateOrderButtonVisibility

    private val _showNotification = MutableLiveData<NotificationVenueData>()
    val showNotification: LiveData<NotificationVenueData>
        get() = _showNotification

    private val _notificationVisibility = MutableLiveData<Boolean>()
    val notificationVisibility: LiveData<Boolean>
        get() = _notificationVisibility

    /**
     * Carries every later list of rows; subcategoryData is set only once, so it is not used for
     * these updates.
     */
    private val _refreshUI = MutableLiveData<List<MenuAdapterItem>>()
    val refreshUI: LiveData<List<MenuAdapterItem>>
        get() = _refreshUI

    val screenName: Int
        get() = R.string.analytics_subcategory

    /**
     * The name is read before prefillAnalyticsParams so that the analytics map includes it.
     */
    fun fetchSubcategory(savedInstanceState: Bundle?, restrictedSubcategory: Subcategory?) {
        subcategoryName = restrictedSubcategory?.name

        prefillAnalyticsParams()

        // A non-null saved state with a venue present loads nothing. A missing venue always leads
        // back to the menu, even when a subcategory was passed in.
        if (savedInstanceState == null && restrictedSubcategory != null && coreModule.currentVenue != null) {
            startLoading(restrictedSubcategory)
        } else if (coreModule.currentVenue == null) {
            _toMenuScreen.call()
        }
    }

    private fun startLoading(subcategory: Subcategory) {
        showSkeletonData(subcategory)
        loadSubcategory(subcategory)
    }

    private fun showSkeletonData(subcategory: Subcategory) {
        val items = mutableListOf<MenuAdapterItem>()

        items.addAll(menuController.prepareMenuItems(subcategory))

        // Only the rows without itemData from the prepared list are kept, and the item rows are
        // replaced by skeleton rows.
        items.removeIf { it.itemData != null }

        // Placeholder rows shown while the subcategory is loading
        for (i in 0 until 11) {
            items.add(MenuAdapterItem(isShowSkeleton = true))
        }

        _subcategoryData.postValue(items)
    }

    private fun loadSubcategory(restrictedSubcategory: Subcategory?) {
        if (restrictedSubcategory != null) {
            isLoading = true

            coreModule.getSubcategoryById(coreModule.menuId, restrictedSubcategory.categoryId, restrictedSubcategory.id, {
                isLoading = false

                // The pair is stored before the null check, so a failed lookup still records the
                // order type, with a null subcategory.
                storeData = Pair(coreModule.currentOrderType?.type, it.subcategory)

                if (it.subcategory == null) {
                    _toMenuScreen.call()
                } else {
                    val items = menuController.prepareMenuItems(it.subcategory)
                    // A subcategory with no item rows navigates back to the menu, but the rows are
                    // still posted below.
                    if (items.all { it.itemData == null }) {
                        _toMenuScreen.call()
                    }

                    // Once showSkeletonData has set this LiveData, this branch is skipped, and the
                    // loaded rows reach the UI only through refreshUI.
                    if (_subcategoryData.value == null)
                        _subcategoryData.postValue(items)
                    _refreshUI.postValue(items)
                    _updateOrderButtonVisibility.postValue(!coreModule.isCartEmpty)
                    showNotificationView()
                }
            }, {
                isLoading = false

                _toMenuScreen.call()
            })
        }
    }

    fun updateData() {
        // Passing a null saved state forces a reload of the stored subcategory. If nothing has
        // been stored, no load starts.
        fetchSubcategory(null, storeData.second)
    }

    fun updateTitle(firstVisiblePositionItem: Int) {
        // The name appears only after the list is scrolled: position 0 gives "", and position 3
        // with the name "Drinks" gives "Drinks".
        _titleScreen.postValue(if (firstVisiblePositionItem > 0 && !TextUtils.isEmpty(subcategoryName)) subcategoryName else "")
    }

    fun onUpdateView(isScreenVisible: Boolean) {
        if (isScreenVisible && coreModule.hasMenuId() && !isLoading) {
            // If the order type is unchanged, the cached subcategory is mapped again without a
            // network call. A different type may change the rows, so the subcategory is loaded
            // again with skeleton rows first.
            if (storeData.first == coreModule.currentOrderType?.type) {
                storeData.second?.let {
                    val items = menuController.prepareMenuItems(it)
                    _refreshUI.postValue(items)
                    _updateOrderButtonVisibility.postValue(!coreModule.isCartEmpty)
                    showNotificationView()
                }
            } else {
                storeData.second?.let {
                    startLoading(it)
                }
            }
        }
    }

    fun handleOrderButtonClick() {
        analyticsCallback.logEventData(
            EventData.Builder(com.dorrifen.menuwhite.models.analytics.type.OrderType.VIEW_ORDER)
                .addCustomAttribute(Attributes.SOURCE_PAGE.value(appContext), appContext.getString(screenName))
                .addCustomAttribute(Attributes.LINK_LOCATION.value(appContext), LinkLocations.VIEW_ORDER_BUTTON.value(appContext))
                .build()
        )

        _toOrderSummaryScreen.call()
    }

    private fun showNotificationView() {
        // Every field of the notification depends on an order type, so nothing is posted without
        // one.
        if (coreModule.currentOrderType == null) {
            return
        }

        val deliveryVenue = coreModule.deliveryVenue
        // This is true only for a delivery order at a venue with delivery integration whose
        // delivery promise has not arrived yet.
        val isDeliveryVenueCalculating =
            coreModule.currentOrderType?.type == OrderType.Type.DELIVERY && deliveryVenue != null && deliveryVenue.venue.isHasDeliveryIntegration && deliveryVenue.deliveryPromise == null
        val deliverNowOrWillDeliver =
            if (deliveryVenue != null && coreModule.currentOrderType != null && coreModule.currentOrderType?.type == OrderType.Type.DELIVERY) {
                deliveryVenue.isDeliverNowOrWillDeliver
            } else {
                null
            }
        // This is true when the venue is closed but still takes orders in advance.
        val availableOrderingInAdvance =
            !coreModule.currentVenue.isOpen && coreModule.currentVenue.isAvailableOrderingInAdvance
        _showNotification.postValue(
            NotificationVenueData(
                coreModule.currentVenue,
                coreModule.isCurrentVenueClosingSoon,
                deliverNowOrWillDeliver,
                coreModule.currentOrderType,
                deliveryVenue != null && deliveryVenue.isDeliverLater,
                coreModule.isFoodspotOpen,
                isDeliveryVenueCalculating,
                availableOrderingInAdvance
            )
        )
    }

    /**
     * Showing the notification empties the cart and hides the order button.
     */
    fun handleVisibleNotification() {
        if (!coreModule.isCartEmpty) {
            coreModule.clearCart()
        }

        _updateOrderButtonVisibility.postValue(false)
    }

    /**
     * The discount conditions are refreshed, and the button shows the cart subtotal formatted as
     * localized currency.
     */
    fun handleNotVisibleNotification() {
        updateDiscountConditions()

        _updateOrderButtonVisibility.postValue(!coreModule.isCartEmpty)
        _updateOrderButton.postValue(CurrencyUtils.getFormattedLocalizedCurrency(coreModule.getCartSubtotalValue().toDouble()))

        // The notification is hidden only for an open or soon-opening venue with a foodspot order
        // and an open foodspot. In every other case its visibility is left unchanged.
        if ((coreModule.currentVenue.isOpen || coreModule.currentVenue.isWillOpen) &&
            coreModule.currentOrderType.type == OrderType.Type.FOODSPOT && coreModule.isFoodspotOpen
        ) _notificationVisibility.postValue(false)
    }

    /**
     * Updates the conditions of the discount in the cart based on the current venue,
     * the selected order type, the cart's subtotal and the user's order count.
     */
    private fun updateDiscountConditions() {
        getDiscountInCart()?.let {
            it.discountConditions?.let { conditions ->
                if (conditions.isNotEmpty() && coreModule.currentVenue != null && coreModule.currentOrderType != null) {
                    // If the order count request fails, the conditions are evaluated as if the
                    // user had 0 previous orders.
                    coreModule.getOrderCount({
                        updateDiscountConditions(conditions, it.orderCount)
                    }, { updateDiscountConditions(conditions, 0) })
                }
            }
        }
    }

    private fun updateDiscountConditions(conditions: List<DiscountCondition>, orderCount: Int) {
        // The subtotal is requested with the argument true here, while the order button uses the
        // call without arguments.
        DiscountUtils.updateDiscountConditions(
            conditions,
            coreModule.currentVenue.id,
            coreModule.currentOrderType.type,
            coreModule.getCartSubtotalValue(true),
            orderCount.toLong()
        )
    }

    private fun getDiscountInCart(): DiscountItem? {
        // Returns the first DiscountItem in the cart, or null when the cart is null or holds no
        // discount.
        return coreModule.cart?.find { it is DiscountItem } as DiscountItem?
    }

    private fun prefillAnalyticsParams() {
        val analyticsParams = mutableMapOf<String, String>()

        // A missing name is logged as an empty string, so the attribute is always present.
        analyticsParams[Attributes.SUBCATEGORY.value(appContext)] = subcategoryName ?: ""

        coreModule.currentVenue?.let {
            analyticsParams.putAll(Utils.getAnalyticsAttributesForVenue(appContext, it))
        }

        analyticsCallback.logScreenName(screenName, analyticsParams)
    }
}
