/*
 * Drives an item configuration screen. It takes an item from launch arguments, which may be a
 * fresh menu pick, a combo or coupon item, or an index into the cart. It fetches the full menu
 * item through coreModule and posts a flat list of adapter rows through LiveData. User input comes
 * in through onQuantityChanged, onPriceLevelChanged, onModifiersChanged and setComment. These
 * update shared state (quantity, priceLevel, modifierPrice, modifiersCalories, modifiersAllergens,
 * comment) and rewrite single rows of the posted list in place, then post that row's index. The
 * add, update and save buttons each check minimum modifier selections before they log analytics
 * and act on the cart or hand the item back, so initData must have built the rows first.
 */
package com.dorrifen.menuwhite.viewmodels.menu

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.util.CollectionUtils
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.adapters.data.CommentData
import com.dorrifen.menuwhite.adapters.data.DisclaimerData
import com.dorrifen.menuwhite.adapters.data.HeaderData
import com.dorrifen.menuwhite.adapters.data.ImageData
import com.dorrifen.menuwhite.adapters.data.ItemMenuAdapterItem
import com.dorrifen.menuwhite.adapters.data.ItemType
import com.dorrifen.menuwhite.adapters.data.ModifierGroupItem
import com.dorrifen.menuwhite.adapters.data.ModifierItem
import com.dorrifen.menuwhite.adapters.data.PriceLevelItem
import com.dorrifen.menuwhite.adapters.data.QuantityData
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.InvalidModifierGroupData
import com.dorrifen.menuwhite.data.ItemData
import com.dorrifen.menuwhite.data.ItemDescriptionData
import com.dorrifen.menuwhite.data.ItemInfoData
import com.dorrifen.menuwhite.data.NotificationVenueData
import com.dorrifen.menuwhite.data.TopBarStyleData
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.IType
import com.dorrifen.menuwhite.models.analytics.type.OrderType as AnalyticsOrderType
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.DiscountUtils
import com.dorrifen.menuwhite.utils.ItemUtils
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.sdk.models.Allergen
import com.dorrifen.sdk.models.Currency
import com.dorrifen.sdk.models.DeliveryVenue
import com.dorrifen.sdk.models.FoodType
import com.dorrifen.sdk.models.ItemValid
import com.dorrifen.sdk.models.Modifier
import com.dorrifen.sdk.models.ModifierGroup
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.PriceLevel
import com.dorrifen.sdk.models.Venue
import com.dorrifen.sdk.models.items.DiscountItem
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import kotlin.math.abs

class ItemViewModel(
    application: Application,
    coreModule: MenuCoreModule,
    menuController: MenuController,
    resources: StringResourceManager,
    analyticsCallback: AnalyticsCallback
) : AndroidViewModel(application) {

    /**
     * The constructor parameters are plain parameters, not properties, so these private copies
     * keep them for use after construction.
     */
    private val coreModule = coreModule
    private val menuController = menuController
    private val resources = resources
    private val analyticsCallback = analyticsCallback

    //Analytics
    val screenName: Int
        get() = R.string.analytics_item_configuration

    /**
     * Posted by loadItemById before the fetch starts, with an image, a header, a quantity
     * placeholder and five placeholder rows, so the screen has a layout while the item loads.
     */
    private val _itemSkeletonData = MutableLiveData<ItemData>()
    /**
     * Holds the full row list. Its itemMenuAdapterItems list is later changed in place by the
     * refresh methods, onNotificationDisplayed and findInvalidModifierGroupIndexes, so those
     * changes reach the view only through the index streams below.
     */
    private val _itemData = MutableLiveData<ItemData>()
    private val _itemPrice = MutableLiveData<String>()
    /**
     * Fired from setupData only for a combo or coupon item whose arguments did not mark it as
     * already validated.
     */
    private val _validateAdapter = SingleLiveEvent<Unit>()

    /**
     * Carries the index of the header row after refreshHeader has replaced it.
     */
    private val _headerViewUpdate = MutableLiveData<Int>()
    /**
     * Carries the index of the disclaimer row after its visibility flag is changed.
     */
    private val _disclaimerViewUpdate = MutableLiveData<Int>()
    /**
     * Carries both the index of a changed comment row and the index at which
     * onNotificationDisplayed removed a row, so the value alone does not say which happened.
     */
    private val _itemViewUpdate = MutableLiveData<Int>()
    /**
     * Posted by isItemValid with the row indexes of groups that lack enough selections.
     */
    private val _invalidModifierGroups = MutableLiveData<InvalidModifierGroupData>()

    private val _onMenuItemAdded = SingleLiveEvent<Unit>()
    private val _onMenuItemUpdated = SingleLiveEvent<Unit>()
    /**
     * This is a plain MutableLiveData, unlike the add and update events, so it keeps the last
     * customized item and delivers it again to any observer that attaches later.
     */
    private val _onMenuItemCustomized = MutableLiveData<Item?>()

    private val _onAddComment = SingleLiveEvent<Item?>()
    /**
     * Carries the cart entry as it stood before the edit, so the same object can be handed back to
     * revertUpdateItem.
     */
    private val _showUpdateItemDialog = SingleLiveEvent<Item?>()
    /**
     * Posted in initData for a freshly picked item. setupData reuses its value when present
     * instead of computing it again.
     */
    private val _showNotification = SingleLiveEvent<NotificationVenueData>()
    /**
     * The value is 1 when there is no item or it has neither a medium nor a small thumbnail, and 0
     * otherwise.
     */
    private val _refreshUI = MutableLiveData<Int>()
    private val _topBarStyleUpdate = SingleLiveEvent<TopBarStyleData>()
    private val _closeScreen = SingleLiveEvent<Unit>()

    val itemSkeletonData: LiveData<ItemData> get() = _itemSkeletonData
    val itemData: LiveData<ItemData> get() = _itemData
    val itemPrice: LiveData<String> get() = _itemPrice
    val validateAdapter: LiveData<Unit> get() = _validateAdapter

    val headerViewUpdate: LiveData<Int> get() = _headerViewUpdate
    val disclaimerViewUpdate: LiveData<Int> get() = _disclaimerViewUpdate
    val itemViewUpdate: LiveData<Int> get() = _itemViewUpdate
    val invalidModifierGroups: LiveData<InvalidModifierGroupData> get() = _invalidModifierGroups

    val onMenuItemAdded: LiveData<Unit> get() = _onMenuItemAdded
    val onMenuItemUpdated: LiveData<Unit> get() = _onMenuItemUpdated
    val onMenuItemCustomized: LiveData<Item?> get() = _onMenuItemCustomized

    val onAddComment: LiveData<Item?> get() = _onAddComment
    val showUpdateItemDialog: LiveData<Item?> get() = _showUpdateItemDialog
    val showNotification: LiveData<NotificationVenueData> get() = _showNotification

    val refreshUI: LiveData<Int> get() = _refreshUI
    val topBarStyleUpdate: LiveData<TopBarStyleData> get() = _topBarStyleUpdate
    val closeScreen: LiveData<Unit> get() = _closeScreen

    /**
     * -1 means not yet chosen. setupData replaces it once with the item's quantity, or 1 when that
     * is 0. After that only onQuantityChanged changes it, so a later setupData keeps the user's
     * count.
     */
    private var quantity: Int = -1
    /**
     * Sum of the calories of the selected modifiers for one unit. It is replaced, not accumulated,
     * on each onModifiersChanged.
     */
    private var modifiersCalories: Int = 0
    /**
     * Sum of the prices of the selected modifiers for one unit. updateItemPrice adds it to the
     * level price before multiplying by quantity.
     */
    private var modifierPrice: Int = 0
    /**
     * True while getMenuItemById is in flight, so onResume does not start a second initData during
     * the fetch.
     */
    private var isCallRunning: Boolean = false
    /**
     * Allergens of the selected modifiers and may hold repeats. allergensFromItemAndModifiers
     * removes duplicate names before display.
     */
    private val modifiersAllergens: MutableList<Allergen> = mutableListOf()

    /**
     * The working item being configured. It is replaced by the fetched copy in loadItemById, and
     * for a cart edit it is a copy of the cart entry.
     */
    private var item: Item? = null
    /**
     * The selected price level, which drives both the price and the calorie text.
     */
    private var priceLevel: PriceLevel? = null
    /**
     * Position of the cart entry being edited, or -1 when the screen is not editing a cart entry.
     */
    private var indexFromCart: Int = -1
    /**
     * Snapshot of the cart entry taken just before updateCart. It is used for analytics comparison
     * and for restoring the entry.
     */
    private var cartItemBeforeUpdate: Item? = null
    private var isComboOrCouponItem: Boolean = false
    private var isComboOrCouponValid: Boolean = false
    private var isItemUpdate: Boolean = false
    /**
     * Null until setComment runs, or until prepareItemData seeds it from the item when comments
     * are allowed. The add and update handlers store "" on the item when it is null.
     */
    private var comment: String? = null

    /**
     * Reads the launch arguments and picks one of three paths: a combo or coupon item is fetched,
     * a cart index builds rows at once from a copy of the cart entry, and anything else is treated
     * as a picked item and fetched.
     */
    fun initData(args: Bundle? = null, savedInstanceState: Bundle? = null) {
        // A screen made again keeps the item and choices this view model already holds.
        if (savedInstanceState != null && _itemData.value != null) return
        // Without a current venue, the screen is closed and nothing is loaded or posted.
        if (coreModule.currentVenue == null) {
            _closeScreen.call()
            return
        }

        // With null arguments nothing is loaded and no rows are posted.
        args?.let {
            // A missing key falls back to -1, which means the screen is not editing a cart entry.
            indexFromCart = it.getInt("bundle_item_update", -1)
            isItemUpdate = indexFromCart != -1
            // Only the presence of the key counts here, not whether it holds a usable item.
            isComboOrCouponItem = it.containsKey("bundle_combo_item")
            // True only when the key exists and holds true. A missing key counts as not validated.
            isComboOrCouponValid =
                it.containsKey("bundle_combo_validation") && it.getBoolean(
                    "bundle_combo_validation"
                )

            // The combo case is checked first, so it wins even when a cart index is also present.
            when {
                isComboOrCouponItem -> {
                    // The typed getParcelable exists from API 33. Older versions read an untyped
                    // value, which the safe cast turns into null when it is not an Item.
                    item = if (Build.VERSION.SDK_INT >= 33) {
                        it.getParcelable(
                            "bundle_combo_item",
                            Item::class.java
                        )
                    } else {
                        it.getParcelable<Parcelable>(
                            "bundle_combo_item"
                        ) as? Item
                    }

                    // When the item is null, loadItemById does nothing, so no skeleton or rows are
                    // posted.
                    loadItemById(savedInstanceState, item)
                }
                indexFromCart != -1 -> {
                    // A copy, with its own price levels and modifiers, is edited so the cart entry
                    // stays unchanged until update is pressed.
                    val cartItem = (coreModule.getCartItem(indexFromCart) as Item).let { entry ->
                        entry.copy(
                            priceLevels = entry.priceLevels.map { it.copy() }.toMutableList(),
                            modifierGroups = entry.modifierGroups.map { group ->
                                group.copy(modifiers = group.modifiers.map { it.copy() })
                            }.toMutableList()
                        )
                    }
                    // Rows are built straight from the cart copy, with no network fetch on this
                    // path.
                    setupData(cartItem, savedInstanceState)
                    item = cartItem

                    //Analytics params
                    prefillAnalyticsParams()
                }
                else -> {
                    // The picked item comes from a separate argument key than the combo item.
                    val pickItem =
                        if (Build.VERSION.SDK_INT >= 33) {
                            it.getParcelable(
                                "bundle_item",
                                Item::class.java
                            )
                        } else {
                            it.getParcelable<Parcelable>(
                                "bundle_item"
                            ) as? Item
                        }
                    // The notification data is posted before the fetch starts, so setupData can
                    // reuse it later instead of computing it again.
                    pickItem?.let { item ->
                        _showNotification.postValue(getNotificationVenueData(item))
                        loadItemById(savedInstanceState, item)
                    }
                    // Holds the argument item until the fetch callback replaces it with the
                    // fetched copy.
                    item = pickItem
                }
            }
        }
    }

    /**
     * Builds the row list for an item and posts it, then posts the price. It is called from the
     * cart path of initData and from the fetch callback.
     */
    private fun setupData(item: Item, savedInstanceState: Bundle?) {
        if (savedInstanceState == null || _itemData.value == null) {
            // Nothing is built again when restoring data already built. The first price level is
            // used as the start value, and this throws on an item with no price levels.
            priceLevel = item.priceLevels[0]

            // Keeps a quantity already chosen, so setupData running again does not reset the
            // user's count.
            if (quantity == -1) {
                // For example, a fresh item with quantity 0 starts at 1, while a cart entry with
                // quantity 3 starts at 3.
                quantity = if ((item.quantity == 0)) 1 else item.quantity
            }

            // Reuses the notification posted in initData for a picked item. Otherwise it computes
            // the data for this item.
            val notificationVenueData: NotificationVenueData =
                showNotification.value ?: getNotificationVenueData(item)
            // postValue is used because this can run inside the fetch callback. prepareItemData
            // runs first and sets priceLevel and the modifier totals as a side effect.
            _itemData.postValue(
                ItemData(
                    prepareItemData(item),
                    isComboOrCouponItem,
                    isItemUpdate,
                    notificationVenueData
                )
            )
            // This runs after prepareItemData, so the posted price already includes the selected
            // level and modifiers.
            updateItemPrice()

            if (isComboOrCouponItem && !isComboOrCouponValid) {
                _validateAdapter.call()
            }
        }
    }

    /**
     * Stores the text both in the field, which prepareCommentData uses for the label, and on the
     * working item, then rebuilds the comment row.
     */
    fun setComment(comment: String) {
        this.comment = comment
        item?.let {
            it.comment = comment
        }

        refreshComment()
    }

    /**
     * Builds the header description and appends the allergen line when any allergens exist. For
     * example, description "Spicy", a label "Allergens" and allergens "Milk, Egg" give "Spicy \n\n
     * Allergens: Milk, Egg". The start index is 9 and the label length is 9, so the view can style
     * the label.
     */
    private fun createItemDescriptionStringsWithAllergens(item: Item): ItemDescriptionData {
        val description = item.description
        val allergensStr = resources.getString("allergens")
        val allergensValue: String = listOfAllergens(item)
        val allergensDescription: String = allergensStr + ": " + allergensValue
        // With no allergens from the item or the selected modifiers, the plain description is
        // returned with no index.
        if (allergensValue.isEmpty()) {
            return ItemDescriptionData(description)
        } else {
            // Despite its name, this flag tests the description. When the description is empty,
            // the text is the allergen line alone and the index is 0.
            val isAllergenTextEmpty = description.isNullOrEmpty()
            val descriptionWithAllergens = if (isAllergenTextEmpty) {
                allergensDescription
            } else {
                item.description + " \n\n $allergensDescription"
            }

            // indexOf returns the first match, so if the description itself contains the same
            // text, the index points there.
            val allergenStartIndex = descriptionWithAllergens.indexOf(allergensDescription)
            return ItemDescriptionData(
                descriptionWithAllergens,
                allergenStartIndex,
                allergensStr.length
            )
        }
    }

    /**
     * Combines cart validity, serving time and delivery state into the data the notification
     * banner shows.
     */
    private fun getNotificationVenueData(item: Item): NotificationVenueData {
        var itemIsValid: ItemValid = ItemUtils.validForAddToCart(
            item,
            coreModule.currentVenue,
            coreModule.currentOrderType,
            coreModule.isCurrentVenueClosingSoon,
            coreModule.deliveryVenue != null && coreModule.deliveryVenue.isDeliverLater,
            coreModule.isFoodspotOpen,
            coreModule.orderingAdvanceDate != null
        )

        // A failed serving-time check replaces whatever validity ItemUtils returned.
        if (!menuController.isAvailableByServingTime(item)) {
            itemIsValid = ItemValid.ITEM_IS_NOT_SERVED
        }

        val deliveryVenue: DeliveryVenue? = coreModule.deliveryVenue
        val orderType = coreModule.currentOrderType

        // This has three states. It is null unless there is a delivery venue and the order type is
        // DELIVERY, and otherwise it holds the venue's deliver-now-or-will-deliver flag.
        val isDeliveryVenueNotExpired = if (deliveryVenue != null) {
            when (orderType?.type) {
                OrderType.Type.DELIVERY -> deliveryVenue.isDeliverNowOrWillDeliver
                else -> null
            }
        } else {
            null
        }

        // The fourth value is true only for a delivery order to a venue with delivery integration
        // that has no delivery promise yet.
        return NotificationVenueData(
            isDeliveryVenueNotExpired,
            itemIsValid,
            deliveryVenue != null && deliveryVenue.isDeliverLater,
            orderType?.type == OrderType.Type.DELIVERY
                    && deliveryVenue != null
                    && deliveryVenue.venue.isHasDeliveryIntegration
                    && deliveryVenue.deliveryPromise == null,
            isComboOrCouponItem
        )
    }

    private fun listOfAllergens(item: Item): String {
        // Joins the names with ", ", for example "Milk, Egg". The result is empty when there are
        // no allergens.
        return allergensFromItemAndModifiers(item).joinToString(", ") { it }
    }

    private fun allergensFromItemAndModifiers(item: Item): List<String> {
        // Item allergens come first, then modifier allergens, and repeated names are dropped in
        // first-seen order. For example, item [Milk] with modifiers [Egg, Milk] gives Milk, Egg.
        return (item.allergens + modifiersAllergens).map { it.name }.distinct()
    }

    /**
     * Builds the info line under the item name. Only a non-combo item with a single price level
     * shows that level's name and price here; items with several levels show prices in their own
     * rows.
     */
    private fun createItemInfoString(item: Item): ItemInfoData {
        var itemDescription: CharSequence
        if (item.priceLevels.size == 1 && !isComboOrCouponItem) {
            val priceLevel: PriceLevel = item.priceLevels.get(0)
            // For example, a level named "Large" priced 5.00 with 640 kcal gives "Large - 5.00 •
            // 640 kcal", with the price formatted by CurrencyUtils. An empty level name drops the
            // " - ".
            itemDescription = TextUtils.concat(
                priceLevel.translatedName, if (priceLevel.translatedName.isEmpty()) "" else " - ",
                getFormatPrice(priceLevel),
                createKcalAndFoodTypeString(item)
            )
        } else {
            itemDescription = createKcalAndFoodTypeString(item)
        }

        return ItemInfoData(itemDescription, itemDescription.length - 2, item.foodType)
    }

    /**
     * Calories shown are the quantity times the sum of level and modifier calories. For example,
     * level 300, modifiers 40 and quantity 2 give "680 kcal".
     */
    private fun createKcalAndFoodTypeString(item: Item): CharSequence {
        val calories: Int = priceLevel?.calories ?: 0
        var itemDescription: CharSequence =
            when (val priceLevelCalories = priceLevel?.calories) {
                // When the level has no calorie value, the text appears only if the modifiers add
                // calories. calories is then 0, so only modifier calories count.
                null -> {
                    if (modifiersCalories > 0)
                        TextUtils.concat(
                            if (item.priceLevels.size == 1 && !isComboOrCouponItem) " \u2022 " else "",
                            "" + quantity * (calories + modifiersCalories),
                            " " + resources.getString("kcal")
                        )
                    else
                        ""
                }
                else -> {
                    TextUtils.concat(
                        if (item.priceLevels.size == 1 && !isComboOrCouponItem) " \u2022 " else "",
                        "" + quantity * (priceLevelCalories + modifiersCalories),
                        " " + resources.getString("kcal")
                    )
                }
            }

        // Appends " • name tag " and leaves the tag out when the food type key or its tag is null.
        if (item.foodType != null) {
            val foodType: FoodType = item.foodType!!
            itemDescription = TextUtils.concat(
                itemDescription,
                " \u2022 ", foodType.foodTypeName, " ",
                if (foodType.foodTypeKey != null) {
                    if (foodType.foodTypeKey.foodTypeTag == null)
                        ""
                    else
                        foodType.foodTypeKey.foodTypeTag
                } else {
                    ""
                }, " "
            )
        }
        return itemDescription
    }

    /**
     * Combo and coupon items never post a price. Nothing is posted either until a price level is
     * selected.
     */
    private fun updateItemPrice() {
        if (isComboOrCouponItem) return

        // For example, level price 450, modifier price 100 and quantity 3 give 1650, which goes to
        // the currency formatter.
        priceLevel?.let { pl ->
            val price = modifierPrice + pl.price
            _itemPrice.postValue(CurrencyUtils.getFormattedLocalizedCurrency((quantity * price).toDouble()))
        }
    }

    /**
     * Posts the skeleton, then fetches the full item by menu, category, subcategory and item id.
     * On success it merges the argument item's data into a copy of the result and builds the rows.
     * On error it only logs, so the skeleton stays on screen.
     */
    private fun loadItemById(savedInstanceState: Bundle?, itemArgs: Item?) {
        itemArgs?.let {
            // Set before the call so onResume does not start another load while this one is
            // running.
            isCallRunning = true
            _itemSkeletonData.postValue(ItemData(prepareItemSkeletonData(it)))
            coreModule.getMenuItemById(coreModule.getMenuId(),
                it.categoryId,
                it.subcategoryId,
                it.id.toInt(),
                false,
                {
                    // Cleared first, so a later onResume may load again even when the result has
                    // no menu item.
                    isCallRunning = false
                    it.menuItem?.let { menuItem ->
                        menuItem.copy().let { newItem ->
                            item = newItem
                            item?.let { item ->
                                mergeItems(item, itemArgs)
                                // A combo or coupon item keeps the modifier selections and comment
                                // it arrived with, instead of the fetched defaults.
                                if (isComboOrCouponItem) {
                                    mergeModifiers(item.modifierGroups, itemArgs.modifierGroups)
                                    item.comment = itemArgs.comment
                                }

                                // When editing a cart entry, its modifier groups, price levels,
                                // comment and quantity replace the fetched values.
                                if (isItemUpdate) {
                                    val cartItem = coreModule.getCartItem(indexFromCart) as Item

                                    item.modifierGroups = cartItem.modifierGroups
                                    item.priceLevels = cartItem.priceLevels
                                    item.comment = cartItem.comment
                                    item.quantity = cartItem.quantity
                                }

                                // The saved-state guard inside setupData skips rebuilding when
                                // rows already exist.
                                setupData(item, savedInstanceState)
                            }
                        }

                        //Analytics params
                        prefillAnalyticsParams()
                        // Posted after the fetched item replaces the argument item, so the image
                        // flag reflects the fetched images.
                        onUpdateView()
                    }
                },
                {
                    isCallRunning = false
                    Log.e("TAG", "Error during fetching menu Item")
                }
            )
        }
    }

    /**
     * True if the selected level has any calorie value (0 included), or there are item allergens,
     * a food type, modifier allergens or modifier calories above 0.
     */
    private fun shouldShowDisclaimerText(item: Item): Boolean {
        return (priceLevel?.let { it.calories } != null)  || item.allergens.isNotEmpty() || item.foodType != null || modifiersAllergens.isNotEmpty() || modifiersCalories > 0
    }

    /**
     * Comments are allowed only when the venue is open or will open, ordering is not disabled, the
     * foodspot is open for foodspot orders, the venue allows item comments with a limit above 0,
     * and the item is not disabled.
     */
    private fun isCommentsAllowed(item: Item): Boolean {
        val currentVenue = coreModule.currentVenue

        var allowCommentIfOrderIsNotDisabled = currentVenue.isOpenOrWillBeOpen && !currentVenue.isOrderingDisabled

        //For foodspot orders the foodspot has to be open as well
        if (isFoodspotOrder()) {
            allowCommentIfOrderIsNotDisabled = isFoodspotOpen() && allowCommentIfOrderIsNotDisabled
        }

        return allowCommentIfOrderIsNotDisabled &&
                currentVenue.allowItemComments()
                && currentVenue.integration.maxCommentLimit > 0
                && !item.isDisabled
    }

    private fun isFoodspotOrder(): Boolean {
        return coreModule.currentOrderType?.type == OrderType.Type.FOODSPOT
    }

    private fun isFoodspotOpen(): Boolean {
        return coreModule.isFoodspotOpen
    }

    /**
     * Logs the instructions tap and posts the working item. The entered text comes back through
     * setComment.
     */
    fun addComment() {
        //Analytics. Giving instructions
        analyticsCallback.logEventData(
            EventData.Builder(AnalyticsOrderType.GIVE_INSTRUCTIONS)
                .addCustomAttribute(
                    Attributes.SOURCE_PAGE.value(getApplication()),
                    getApplication<Application>().getString(screenName)
                )
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(getApplication()),
                    LinkLocations.GIVE_INSTRUCTIONS_BUTTON.value(getApplication())
                )
                .addCustomAttributes(
                    Utils.getAnalyticsAttributesForItem(getApplication(), item)
                )
                .build()
        )
        _onAddComment.postValue(item)
    }

    /**
     * When every modifier group meets its minimum, writes quantity and comment onto the item, logs
     * the add, adds the item to the cart and fires onMenuItemAdded. Otherwise it only logs a
     * selection error, because isItemValid has already posted the invalid groups.
     */
    fun onButtonAddClick() {
        if (isItemValid()) {
            //Analytics. Adding an item to cart
            val app: Application = getApplication()
            val venue: Venue? = coreModule.currentVenue
            val currency = venue?.currency

            // Written before the event is built, so the logged cart item carries the chosen
            // quantity.
            item?.quantity = quantity
            // A comment that was never set is stored as an empty string.
            item?.comment = comment ?: ""

            val eventDataBuilder = EventData.Builder(AnalyticsOrderType.ADD_ITEM_TO_CART)
                .addCartItem(item, currency?.code.orEmpty())
                .addCustomAttribute(
                    Attributes.LINK_LOCATION.value(getApplication()),
                    LinkLocations.ADD_BUTTON.value(getApplication())
                )
                .addCustomAttribute(
                    Attributes.SOURCE_PAGE.value(getApplication()),
                    getApplication<Application>().getString(screenName)
                )
                .addCustomAttributes(
                    Utils.getAnalyticsAttributesForVenue(app, venue)
                )
                .addCustomAttribute(
                    getApplication<Application>().getString(AnalyticsCustomAttributes.IS_CROSS_SELL),
                    item?.isCrossSell.toString()
                )

            // The cross-sell type attribute is added only when the flag is true. A null flag adds
            // nothing beyond the "null" string logged above.
            item?.isCrossSell?.let {
                if (it) {
                    eventDataBuilder.addCustomAttribute(
                        getApplication<Application>().getString(AnalyticsCustomAttributes.CROSS_SELL_TYPE),
                        coreModule.crossSellType
                    )
                }
            }

            analyticsCallback.logEventData(
                eventDataBuilder.build()
            )

            //Actually adding item
            coreModule.addToCart(item)
            // Fired only after addToCart returns.
            _onMenuItemAdded.call()
        } else {
            //Analytics. Invalid modifier selection
            analyticsCallback.logEventData(
                EventData.Builder(AnalyticsOrderType.MODIFIER_SELECTION_ERROR)
                    .addCustomAttribute(
                        Attributes.LINK_LOCATION.value(getApplication()),
                        LinkLocations.SAVE_BUTTON.value(getApplication())
                    )
                    .addCustomAttribute(
                        Attributes.SOURCE_PAGE.value(getApplication()),
                        getApplication<Application>().getString(screenName)
                    )
                    .addCustomAttributes(
                        Utils.getAnalyticsAttributesForItem(getApplication(), item)
                    )
                    .build()
            )
        }
    }

    /**
     * Updates the cart entry in place with the edited item. It then either signals completion or,
     * when the edit would break a fulfilled discount amount condition, posts the pre-edit entry
     * for a dialog.
     */
    fun onButtonUpdateClick() {
        if (isItemValid()) {
            // Taken before updateCart, so it is the entry as it stood before the edit. The safe
            // cast leaves it null for a non-Item entry.
            cartItemBeforeUpdate = coreModule.getCartItem(indexFromCart) as? Item
            item?.quantity = quantity
            item?.comment = comment ?: ""
            coreModule.updateCart(indexFromCart, item)
            // The cart is updated before the discount check, so the subtotal reflects the edit. If
            // a fulfilled amount condition would now fail, the entry as it stood before the edit
            // is passed to the dialog, so revertUpdateItem can restore it.
            if (isDiscountConditionAmountReduced(coreModule.cartSubtotalValue)) {
                cartItemBeforeUpdate?.let { _showUpdateItemDialog.postValue(it) }
            } else {
                // Logs the change against the snapshot and fires onMenuItemUpdated.
                handleUpdateItem()
            }
        } else {
            //Analytics. Invalid modifier selection
            analyticsCallback.logEventData(
                EventData.Builder(AnalyticsOrderType.MODIFIER_SELECTION_ERROR)
                    .addCustomAttribute(
                        Attributes.LINK_LOCATION.value(getApplication()),
                        LinkLocations.SAVE_BUTTON.value(getApplication())
                    )
                    .addCustomAttribute(
                        Attributes.SOURCE_PAGE.value(getApplication()),
                        getApplication<Application>().getString(screenName)
                    )
                    .addCustomAttributes(
                        Utils.getAnalyticsAttributesForItem(getApplication(), item)
                    )
                    .build()
            )
        }
    }

    /**
     * Posts the invalid group indexes together with a flag that is true when the item has a
     * non-empty medium thumbnail, and returns false. It returns true when no group is short.
     */
    private fun isItemValid(): Boolean {
        val indexesOfInvalidGroups = findInvalidModifierGroupIndexes()

        if(indexesOfInvalidGroups.isNotEmpty()){
            _invalidModifierGroups.postValue(
                InvalidModifierGroupData(item != null && item?.images?.thumbnailMedium != null && item?.images?.thumbnailMedium.orEmpty()
                    .isNotEmpty(),
                    indexesOfInvalidGroups)
            )
            return false
        }
        return true
    }

    /**
     * Scans the posted rows and marks each modifier group row in place. Invalid groups get error
     * set and are expanded, and valid groups get error cleared while their collapsed state is left
     * alone. The returned indexes are positions in the whole row list, including the image and
     * header rows.
     */
    private fun findInvalidModifierGroupIndexes(): List<Int> {
        val indexes = mutableListOf<Int>()
        // Before any rows are posted, the list is empty, so the item counts as valid.
        itemData.value?.let { data ->
            data.itemMenuAdapterItems?.let { items ->
                for (i: Int in items.indices) {
                    val item = items.get(i)
                    item.modifierGroupItem?.let { modifierGroup ->
                        if (isModifierGroupInvalid(items, modifierGroup.id)) {
                            modifierGroup.error = true
                            modifierGroup.collapsed = false
                            indexes.add(i)
                        } else {
                            modifierGroup.error = false
                        }
                    }
                }
            }
        }
        return indexes
    }

    /**
     * A group is invalid only when fewer modifiers are selected than its minimum. For example, min
     * 2 with one selected fails. The maximum is not checked here.
     */
    private fun isModifierGroupInvalid(
        data: MutableList<ItemMenuAdapterItem>,
        groupId: Long
    ): Boolean {
        val modifierGroup = getModifierGroupById(data, groupId)
        val selectedModifiers = getCountSelectedModifiers(data, groupId)
        return modifierGroup.minSelected > selectedModifiers
    }

    private fun getModifierGroupById(data: List<ItemMenuAdapterItem>, groupId: Long): ModifierGroupItem {
        // first throws when no group row has the id. The ids passed in come from group rows of the
        // same list, so one always matches.
        return data.mapNotNull { it.modifierGroupItem }.first { it.id == groupId }
    }

    private fun getCountSelectedModifiers(data: MutableList<ItemMenuAdapterItem>, groupId: Long): Int {
        // Counts selected modifier rows belonging to the group.
        return data.count { it.modifierItem != null && it.modifierItem?.groupId == groupId && it.modifierItem!!.isSelected }
    }

    /**
     * This is public, so it can also be called from outside after the update dialog. It logs the
     * cart change before firing onMenuItemUpdated.
     */
    fun handleUpdateItem() {
        logUpdateCartItem()
        _onMenuItemUpdated.call()
    }

    /**
     * Restores the pre-edit entry at the same cart position.
     */
    fun revertUpdateItem(oldItem: Item) {
        // An update to a quantity of 0 took the entry out, so it is put back in its place.
        if (quantity == 0) coreModule.cart.add(indexFromCart, oldItem) else coreModule.updateCart(indexFromCart, oldItem)
    }

    private fun logUpdateCartItem() {
        // This runs after updateCart, so the entry is compared as it stood before the edit.
        if (!CollectionUtils.isEmpty(coreModule.cart) && indexFromCart < coreModule.cart.size) {
            //Analytics. Updating an item in cart
            val itemToCompare = cartItemBeforeUpdate

            itemToCompare?.let { old ->
                val app: Application = getApplication()
                val venue = coreModule.currentVenue
                val currency = venue?.currency

                // Three cases follow. If the new quantity is 0, one remove event is logged for the
                // old entry. If the items differ, a remove for the old and an add for the new are
                // logged. If they are equal with a different quantity, one event is logged for the
                // difference.
                item?.let { new ->
                    if (new.quantity == 0) {
                        logCartItemChange(old, AnalyticsOrderType.REMOVE_ITEM_FROM_CART, app, venue, currency)
                    } else {
                        if (new != old) {
                            logCartItemChange(
                                old,
                                AnalyticsOrderType.REMOVE_ITEM_FROM_CART,
                                app,
                                venue,
                                currency
                            )
                            logCartItemChange(new, AnalyticsOrderType.ADD_ITEM_TO_CART, app, venue, currency)
                        } else if (new == old && new.quantity != old.quantity) {
                            // For example, old 3 and new 1 log a removal of 2, while old 1 and new
                            // 4 log an addition of 3.
                            val type = if (new.quantity < old.quantity) {
                                AnalyticsOrderType.REMOVE_ITEM_FROM_CART
                            } else {
                                AnalyticsOrderType.ADD_ITEM_TO_CART
                            }

                            // A copy carries the difference, so the snapshot itself keeps its
                            // quantity.
                            val copyOldItem = old.copy()
                            copyOldItem.quantity = abs(old.quantity - new.quantity)

                            logCartItemChange(copyOldItem, type, app, venue, currency)
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs one add or remove event for a cart item, with the update button as the link location.
     * The cross-sell type is added only for cross-sell items.
     */
    private fun logCartItemChange(
        item: Item,
        type: IType,
        context: Context,
        venue: Venue?,
        currency: Currency?
    ) {
        val eventDataBuilder = EventData.Builder(type)
            .addCustomAttribute(
                Attributes.SOURCE_PAGE.value(context),
                getApplication<Application>().getString(screenName)
            )
            .addCustomAttribute(
                Attributes.LINK_LOCATION.value(context),
                LinkLocations.UPDATE_BUTTON.value(context)
            )
            .addCartItem(item, currency?.code.orEmpty())
            .addCustomAttributes(
                Utils.getAnalyticsAttributesForVenue(context, venue)
            )
            .addCustomAttribute(
                context.getString(AnalyticsCustomAttributes.IS_CROSS_SELL),
                item.isCrossSell.toString()
            )

        if (item.isCrossSell) {
            eventDataBuilder.addCustomAttribute(
                context.getString(AnalyticsCustomAttributes.CROSS_SELL_TYPE),
                coreModule.crossSellType
            )
        }

        analyticsCallback.logEventData(
            eventDataBuilder.build()
        )
    }

    /**
     * When valid, logs the customization with the selected modifier ids and names and posts the
     * item through onMenuItemCustomized. Unlike add and update, it does not write quantity or
     * comment onto the item here.
     */
    fun onButtonSaveClick() {
        if (isItemValid()) {
            val selectedModifiers: List<Modifier>? = item?.getSelectedModifiers()

            //Analytics. Saving the item customization
            analyticsCallback.logEventData(
                EventData.Builder(AnalyticsOrderType.SAVE_ITEM_CUSTOMIZATION)
                    .addCustomAttribute(
                        Attributes.SOURCE_PAGE.value(getApplication()),
                        getApplication<Application>().getString(screenName)
                    )
                    .addCustomAttribute(
                        Attributes.LINK_LOCATION.value(getApplication()),
                        LinkLocations.SAVE_BUTTON.value(getApplication())
                    )
                    .addCustomAttributes(
                        Utils.getAnalyticsAttributesForItem(getApplication(), item)
                    )
                    .addCustomAttribute(
                        Attributes.MODIFIER_IDS.value(getApplication()),
                        getModifierIdsForAnalytics(selectedModifiers)
                    )
                    .addCustomAttribute(
                        Attributes.MODIFIER_NAMES.value(getApplication()),
                        getModifierNamesForAnalytics(selectedModifiers)
                    )
                    .build()
            )

            _onMenuItemCustomized.postValue(item)

        } else {
            //Analytics. Invalid modifier selection
            analyticsCallback.logEventData(
                EventData.Builder(AnalyticsOrderType.MODIFIER_SELECTION_ERROR)
                    .addCustomAttribute(
                        Attributes.LINK_LOCATION.value(getApplication()),
                        LinkLocations.SAVE_BUTTON.value(getApplication())
                    )
                    .addCustomAttribute(
                        Attributes.SOURCE_PAGE.value(getApplication()),
                        getApplication<Application>().getString(screenName)
                    )
                    .addCustomAttributes(
                        Utils.getAnalyticsAttributesForItem(getApplication(), item)
                    )
                    .build()
            )
        }
    }

    /**
     * Returns "" for a null list. Otherwise the ids are joined with ", ", for example "12, 40".
     */
    private fun getModifierIdsForAnalytics(modifiers: List<Modifier>?): String {
        var modifierIds = ""

        modifiers?.let { modifiers ->
            modifierIds = modifiers.map { it.id }.joinToString(", ")
        }

        return modifierIds
    }

    /**
     * Returns null rather than "" when the list is null.
     */
    private fun getModifierNamesForAnalytics(modifiers: List<Modifier>?): String? {
        return modifiers?.map { it.translatedName }?.joinToString(", ")
    }

    /**
     * Checks only the first discount entry in the cart. The result is true only when that entry
     * has conditions, all of them are fulfilled, and its amount condition asks for more than the
     * given subtotal. For example, a threshold of 20.0 against a subtotal of 18.5 gives true.
     */
    private fun isDiscountConditionAmountReduced(amount: Float): Boolean {
        val discountCart: DiscountItem? =
            coreModule.cart?.filterIsInstance<DiscountItem>()?.firstOrNull()

        return discountCart != null
                && !CollectionUtils.isEmpty(discountCart.discountConditions)
                && discountCart.discountConditions.all { it.isFulFilled }
                && (DiscountUtils.getDiscountAmountCondition(discountCart.discountConditions)
                    ?.let { it.properties.amount > amount } ?: false)
    }

    /**
     * Order matters: the price and the quantity row take the new count first, then the header is
     * rebuilt, since its calorie text scales with quantity.
     */
    fun onQuantityChanged(count: Int) {
        quantity = count
        updateItemPrice()
        // Changes the quantity row in place and posts no index.
        refreshQuantity(count)
        refreshHeader()
    }

    /**
     * Replaces the header row with a freshly built one, because its text depends on quantity,
     * priceLevel and the modifier totals. It does nothing when the item, the rows or a header row
     * are missing.
     */
    private fun refreshHeader() {
        item?.let { item ->
            val headerData = prepareHeaderData(item)
            itemData.value?.let { data ->
                data.itemMenuAdapterItems?.let { items ->
                    val headerIndex = items.indexOfFirst { it.type == ItemType.HEADER }
                    if (headerIndex >= 0) {
                        items.set(
                            headerIndex,
                            ItemMenuAdapterItem(ItemType.HEADER, headerData = headerData)
                        )
                        _headerViewUpdate.postValue(headerIndex)
                    }
                }
            }
        }
    }

    /**
     * Writes the count into the existing quantity row without replacing it or posting an index.
     */
    private fun refreshQuantity(count: Int) {
        itemData.value?.let { data ->
            data.itemMenuAdapterItems?.let { items ->
                items.firstOrNull { it.type == ItemType.QUANTITY }?.quantityData?.quantity =
                    count
            }
        }
    }

    /**
     * Rebuilds the comment row, so the label switches between the give and special instructions
     * strings as the comment changes.
     */
    private fun refreshComment() {
        item?.let { item ->
            itemData.value?.let { data ->
                data.itemMenuAdapterItems?.let { items ->
                    val commentIndex = items.indexOfFirst { it.type == ItemType.COMMENT }
                    if (commentIndex >= 0) {
                        items.set(
                            commentIndex,
                            ItemMenuAdapterItem(
                                ItemType.COMMENT,
                                commentData = prepareCommentData(item)
                            )
                        )
                        _itemViewUpdate.postValue(commentIndex)
                    }
                }
            }
        }
    }

    /**
     * Changes only the visibility flag of the existing disclaimer row and posts its index.
     * prepareItemData always adds one DISCLAIMER row.
     */
    private fun refreshDisclaimer() {
        item?.let { item ->
            itemData.value?.let { data ->
                data.itemMenuAdapterItems?.let { items ->
                    val disclaimerIndex = items.indexOfFirst { it.type == ItemType.DISCLAIMER }
                    val shouldShow = shouldShowDisclaimerText(item)
                    items[disclaimerIndex].disclaimerData?.visible = shouldShow
                    _disclaimerViewUpdate.postValue(disclaimerIndex)
                }
            }
        }
    }

    /**
     * Removes the quantity row and then the comment row, posting each index as it goes. The
     * comment index is found after the first removal, so it refers to the shortened list.
     */
    fun onNotificationDisplayed() {
        itemData.value?.let { data ->
            data.itemMenuAdapterItems?.let { items ->
                val quantityIndex = items.indexOfFirst { it.type == ItemType.QUANTITY }
                if (quantityIndex >= 0) {
                    items.removeAt(quantityIndex)
                    _itemViewUpdate.postValue(quantityIndex)
                }

                val specialInstructionsIndex = items.indexOfFirst { it.type == ItemType.COMMENT }
                if (specialInstructionsIndex >= 0) {
                    items.removeAt(specialInstructionsIndex)
                    _itemViewUpdate.postValue(specialInstructionsIndex)
                }
            }
        }
    }

    /**
     * Copies each row's selection flag onto the item's level with the same id. The last selected
     * level in the list becomes priceLevel. Deselecting a level does not clear priceLevel, and ids
     * with no match are skipped.
     */
    fun onPriceLevelChanged(items: List<PriceLevelItem>) {
        items.forEach { changedPriceLevel ->
            getPriceLevelById(changedPriceLevel.id, item)?.let { priceLevel ->
                priceLevel.isSelected = changedPriceLevel.isSelected
                if (priceLevel.isSelected) {
                    this.priceLevel = priceLevel
                    updateItemPrice()
                }
            }
        }
    }

    private fun getPriceLevelById(id: Long, item: Item?): PriceLevel? {
        return item?.let {
            it.priceLevels.firstOrNull { it.id == id }
        }
    }

    /**
     * The totals are replaced, not added to, so callers must pass every modifier row. Passing only
     * the changed rows would drop the price, calories and allergens of the others. Selection flags
     * are written onto the item's modifiers last.
     */
    fun onModifiersChanged(items: List<ModifierItem>) {
        val modifierGroupPrice = getPrice(items)
        onModifierGroupPriceChanged(modifierGroupPrice)

        val modifierGroupCalories = getCalories(items)
        onModifierGroupCaloriesChanged(modifierGroupCalories)

        val allergens = getAllergens(items)
        onModifierAllergensChanged(allergens)

        items.forEach { modifierItem ->
            val modifier = getModifierById(modifierItem.groupId, modifierItem.id, item)
            modifier?.let {
                it.isSelected = modifierItem.isSelected
            }
        }
    }

    /**
     * Returns null when the group or the modifier is missing.
     */
    private fun getModifierById(groupId: Long, id: Long, item: Item?): Modifier? {
        return item?.let {
            it.modifierGroups
                .firstOrNull { it.id == groupId }?.modifiers
                ?.firstOrNull { it.id == id }
        }
    }

    /**
     * Price changes reach the view only through updateItemPrice.
     */
    private fun onModifierGroupPriceChanged(modifierGroupPrice: Int) {
        modifierPrice = modifierGroupPrice
        updateItemPrice()
    }

    private fun onModifierGroupCaloriesChanged(modifierGroupCalories: Int) {
        modifiersCalories = modifierGroupCalories
        refreshHeader()
    }

    /**
     * The list is cleared and refilled with the new selection, then the header (allergen text) and
     * disclaimer visibility are refreshed.
     */
    private fun onModifierAllergensChanged(allergens: List<Allergen>) {
        modifiersAllergens.clear()
        modifiersAllergens.addAll(allergens)
        refreshHeader()
        refreshDisclaimer()
    }

    /**
     * Always posts the image flag. When a menu id exists, the adapter is gone and no fetch is
     * running, it reruns initData without saved state, so the early return there does not apply.
     */
    fun onResume(args: Bundle?, isAdapterNull: Boolean) {
        onUpdateView()

        if (coreModule.hasMenuId()) {
            if (isAdapterNull && !isCallRunning) {
                initData(args)
                onUpdateView()
            }
        }
    }

    /**
     * For example, an item with only a small thumbnail posts 0, and no item at all posts 1.
     */
    fun onUpdateView() {
        _refreshUI.postValue(
            if (item == null
                || (item?.image?.thumbnailMedium.isNullOrEmpty()
                && item?.image?.thumbnailSmall.isNullOrEmpty())
            ) 1 else 0
        )
    }

    /**
     * Logs the screen view only once an item is present.
     */
    private fun prefillAnalyticsParams() {
        item?.let {
            //Analytics. Screen view for this screen
            analyticsCallback.logScreenName(
                screenName, Utils.getAnalyticsAttributesForItem(getApplication(), it)
            )
        }
    }

    /**
     * Builds rows in the final order: optional image, header, quantity, price levels, modifier
     * groups with their modifiers, comment, disclaimer, then an empty row. The image and header
     * are inserted at the front last, because the header text reads priceLevel and the modifier
     * totals that the price-level and modifier steps set.
     */
    private fun prepareItemData(item: Item): MutableList<ItemMenuAdapterItem> {
        val data: MutableList<ItemMenuAdapterItem> = mutableListOf()

        if (!isComboOrCouponItem) {
            data.add(
                ItemMenuAdapterItem(
                    ItemType.QUANTITY,
                    quantityData = QuantityData(
                        quantity,
                        isItemUpdate,
                        if (item.priceLevels.size > 1) 1 else 2,
                        false,
                        AccessibilityHandler.get().callback.itemQuantityLabel,
                        AccessibilityHandler.get().callback.itemQuantityPlusButton,
                        AccessibilityHandler.get().callback.itemQuantityMinusButton
                    )
                )
            )
        }

        // Price levels are not shown for combo or coupon items, and no level is auto-selected for
        // them.
        if (item.priceLevels.isNotEmpty() && !isComboOrCouponItem) {
            val priceLevelItems = preparePriceLevelItems(item.priceLevels)
            // A single level gets no row of its own. Its name and price appear in the header info
            // line instead.
            if (priceLevelItems.size > 1) {
                data.addAll(priceLevelItems)
            }
            val priceLevelData = priceLevelItems.mapNotNull { it.priceLevelItem }
            // When nothing is selected, the cheapest level is picked, with ties going to the
            // lowest id. For example, prices 500 (id 2), 300 (id 3) and 300 (id 1) select id 1.
            if(priceLevelData.firstOrNull { it.isSelected } == null && priceLevelData.isNotEmpty()){
                val priceLevelToSelect = priceLevelData.sortedBy { it.id }.minByOrNull { it.price }
                priceLevelToSelect?.let {
                    it.isSelected = true
                }
            }

            // Runs even when the level rows are not added, so the item's level flags and
            // priceLevel follow the rows.
            onPriceLevelChanged(priceLevelData)
        }

        if (item.modifierGroups.isNotEmpty()) {
            data.addAll(prepareModifierItems(item.modifierGroups))
            // Passes every modifier row built so far, which onModifiersChanged needs to compute
            // full totals.
            val modifierData = data.mapNotNull { it.modifierItem }
            onModifiersChanged(modifierData)
        }

        //Comments
        if (isCommentsAllowed(item)) {
            // Seeds the comment field from the item, so the comment row's label reflects an
            // existing comment.
            comment = item.comment
            data.add(ItemMenuAdapterItem(ItemType.COMMENT,
                commentData = prepareCommentData(item)))
        }

        //Item disclaimer
        data.add(
            ItemMenuAdapterItem(
                ItemType.DISCLAIMER,
                disclaimerData = DisclaimerData(
                    resources.getString("item_food_type_calories_and_allergens_description"),
                    AccessibilityHandler.get().callback.itemParagraphCell,
                    AccessibilityHandler.get().callback.itemParagraphText,
                    visible = shouldShowDisclaimerText(item)
                )
            )
        )

        //Adding header first
        data.add(0, ItemMenuAdapterItem(ItemType.HEADER, headerData = prepareHeaderData(item)))

        //Add image to the first place in the list
        item.image?.let { image ->
            data.add(
                0,
                ItemMenuAdapterItem(
                    ItemType.IMAGE,
                    imageData = ImageData(image.thumbnailMedium)
                )
            )
        }

        // The trailing empty row is added after the disclaimer.
        data.add(ItemMenuAdapterItem(ItemType.EMPTY_ITEM))

        return data
    }

    /**
     * Builds one row per price level, carrying its selection flag and raw price.
     */
    private fun preparePriceLevelItems(priceLevels: MutableList<PriceLevel>): MutableList<ItemMenuAdapterItem> {
        val data: MutableList<ItemMenuAdapterItem> = mutableListOf()
        priceLevels.forEachIndexed { index, it ->
            data.add(
                ItemMenuAdapterItem(
                    ItemType.PRICE_LVL,
                    priceLevelItem = PriceLevelItem(
                        it.id,
                        it.translatedName,
                        getPriceLevelDescription(it),
                        it.isSelected,
                        if (index == priceLevels.size - 1) 0 else 1,
                        it.price
                    )
                )
            )
        }

        return data
    }

    /**
     * Emits each group row followed directly by its modifier rows. The expandable-groups setting
     * is read once for all rows.
     */
    private fun prepareModifierItems(modifierGroups: MutableList<ModifierGroup>): MutableList<ItemMenuAdapterItem> {
        val data: MutableList<ItemMenuAdapterItem> = mutableListOf()
        val isExpandableGroupsEnabled = ConfigUtils.isExpandableGroupsEnabled(getApplication())

        modifierGroups.forEach { group ->
            data.add(
                ItemMenuAdapterItem(
                    ItemType.MODIFIER_GROUP,
                    modifierGroupItem = ModifierGroupItem(
                        group.id,
                        group.translatedName,
                        getModifierGroupDescription(group),
                        group.minSelected,
                        group.maxSelected,
                        isExpandableGroupsEnabled = isExpandableGroupsEnabled
                    )
                )
            )

            // True only for a group that needs exactly one choice, with min and max both 1.
            val isModifierGroupWithOneModifierToIncrease: Boolean =
                group.minSelected == group.maxSelected && group.minSelected == 1
            // True only for an optional single-choice group, with min 0 and max 1.
            val isModifierGroupWithNoModifiersIncrease: Boolean =
                group.minSelected == 0 && group.maxSelected == 1

            group.modifiers.forEach { modifier ->
                data.add(
                    ItemMenuAdapterItem(
                        ItemType.MODIFIER_ITEM,
                        modifierItem = ModifierItem(
                            modifier.id,
                            modifier.translatedName,
                            getModifierDescription(modifier),
                            modifier.image?.thumbnailSmall ?: "",
                            modifier.isSelected,
                            isModifierGroupWithOneModifierToIncrease,
                            isModifierGroupWithNoModifiersIncrease,
                            group.id,
                            modifier.price,
                            modifier.calories ?: 0,
                            modifier.allergens,
                            isExpandableGroupsEnabled = isExpandableGroupsEnabled
                        )
                    )
                )
            }
        }
        return data
    }

    /**
     * Picks the rule text by case. Min equal to max gives the select rule, including 0 and 0. Min
     * 0 with max at least the modifier count gives no text. Min 0 with a smaller max gives "up
     * to". Min above 0 with max at least the count gives "at least". Zero or negative values give
     * no text, and anything else gives the min-max rule, for example 1 to 3 of 5.
     */
    private fun getModifierGroupDescription(modifierGroup: ModifierGroup): String {
        val minSelected = modifierGroup.minSelected
        val maxSelected = modifierGroup.maxSelected
        val modifierCount = modifierGroup.modifiers.size
        return if (minSelected == maxSelected) {
            resources.getString(
                "select_rule",
                StringResourceParameter("rule_number", maxSelected)
            )
        } else if (minSelected == 0 && maxSelected >= modifierCount) {
            ""
        } else if (minSelected == 0 && maxSelected >= 1) {
            resources.getString(
                "select_up_to_rule",
                StringResourceParameter("rule_number", maxSelected)
            )
        } else if (minSelected > 0 && maxSelected >= modifierCount) {
            resources.getString(
                "select_at_least_rule",
                StringResourceParameter("rule_number", minSelected)
            )
        } else if (minSelected <= 0 || maxSelected <= 0) {
            ""
        } else {
            resources.getString(
                "select_min_max_rule",
                StringResourceParameter("min_rule_number", minSelected),
                StringResourceParameter("max_rule_number", maxSelected)
            )
        }
    }

    /**
     * Combines the price and calories, for example "+ <price> • 120 kcal". A free modifier shows
     * only "120 kcal", and a free one without calories shows "".
     */
    private fun getModifierDescription(modifier: Modifier): String {
        var str: String = getModifierPrice(modifier)
        modifier.calories?.let {
            val delimiter = if (str.isEmpty()) "" else " \u2022 "
            val kcal = resources.getString("kcal")

            str = "$str$delimiter$it $kcal"
        }

        return str
    }

    private fun getModifierPrice(modifier: Modifier): String {
        // Only a price of 0 is hidden. Any other value, negatives included, gets the "+ " prefix.
        if (modifier.price == 0) return ""
        return "+ " + CurrencyUtils.getFormattedLocalizedCurrency(modifier.price.toDouble())
    }

    /**
     * Only selected rows count toward the price.
     */
    private fun getPrice(data: List<ModifierItem>): Int {
        return data.filter { it.isSelected }.sumOf { modifier -> modifier.price }
    }

    private fun getCalories(data: List<ModifierItem>): Int {
        return data.filter { it.isSelected }.sumOf { modifier -> modifier.calories }
    }

    private fun getAllergens(data: List<ModifierItem>): List<Allergen> {
        // Allergens are concatenated over selected rows and may repeat.
        return data.filter { it.isSelected }.flatMap { it.allergens }
    }

    /**
     * A null or 0 calorie value shows the price alone. Otherwise it shows "price • N kcal".
     */
    private fun getPriceLevelDescription(priceLevel: PriceLevel): String {
        val priceLevelCalories: Int? = priceLevel.calories
        if (priceLevelCalories == null || priceLevelCalories == 0) {
            return getFormatPrice(priceLevel)
        }

        val formatPrice = getFormatPrice(priceLevel)
        val kcal = resources.getString("kcal")

        return "$formatPrice \u2022 $priceLevelCalories $kcal"
    }

    private fun getFormatPrice(priceLevel: PriceLevel): String {
        return CurrencyUtils.getFormattedLocalizedCurrency(priceLevel.price.toDouble())
    }

    /**
     * Copies listing and context fields from the argument item onto the fetched item, which lacks
     * them once it replaces the working item.
     */
    private fun mergeItems(item: Item, itemArgs: Item) {
        item.isServed = itemArgs.isServed
        item.categoryId = itemArgs.categoryId
        item.subcategoryId = itemArgs.subcategoryId
        item.discountGroupId = itemArgs.discountGroupId
        item.itemCategoryName = itemArgs.itemCategoryName
        item.subcategoryName = itemArgs.subcategoryName
        item.comboGroupId = itemArgs.comboGroupId
        item.coreSubcategoryId = itemArgs.coreSubcategoryId
        item.coreSubcategoryName = itemArgs.coreSubcategoryName
        item.isCrossSell = itemArgs.isCrossSell
    }

    /**
     * Builds the loading layout: the small thumbnail if there is an image, a header from the
     * argument item, a quantity placeholder and a fixed five placeholder rows.
     */
    private fun prepareItemSkeletonData(item: Item): MutableList<ItemMenuAdapterItem> {
        val data: MutableList<ItemMenuAdapterItem> = mutableListOf()
        item.image?.let {
            data.add(
                ItemMenuAdapterItem(
                    ItemType.IMAGE, imageData = ImageData(it.thumbnailSmall)
                )
            )
        }
        data.add(ItemMenuAdapterItem(ItemType.HEADER, headerData = prepareHeaderData(item)))
        data.add(ItemMenuAdapterItem(ItemType.PLACEHOLDER_QUANTITY))
        data.addAll(List<ItemMenuAdapterItem>(5) { ItemMenuAdapterItem(ItemType.PLACEHOLDER) })
        return data
    }

    /**
     * Reads priceLevel, quantity and the modifier totals through the description and info
     * builders, so it must be rebuilt after any of them change.
     */
    private fun prepareHeaderData(item: Item): HeaderData {
        return HeaderData(
            item.name, createItemDescriptionStringsWithAllergens(item), createItemInfoString(item),
            if (isComboOrCouponItem) 2 else 1,
            AccessibilityHandler.get().callback.itemName,
            getContentDescription(item),
            AccessibilityHandler.get().callback.itemPrice
        )
    }

    /**
     * The label follows the comment field, while the text shown comes from the item's own comment.
     */
    private fun prepareCommentData(item: Item): CommentData {
        val label: String =
            if (comment == null || comment!!.isEmpty()) {
                resources.getString("give_instructions")
            } else {
                resources.getString("special_instructions")
            }

        return CommentData(label, item.comment,
            AccessibilityHandler.get().callback.itemCommentCell,
            AccessibilityHandler.get().callback.itemCommentTitleLabel,
            AccessibilityHandler.get().callback.itemCommentMessageLabel)
    }

    private fun getContentDescription(item: Item): String {
        // Switches the accessibility text when any allergens, from the item or the selected
        // modifiers, are shown.
        return if (listOfAllergens(item).isEmpty())
            AccessibilityHandler.get().callback.itemDescription
        else
            AccessibilityHandler.get().callback.itemAllergens
    }

    /**
     * transparencyEnable is false only when the first row is on screen, the scroll is below its
     * height and the item has a medium thumbnail. For example, position 0, scroll 120, height 300
     * and an image give false, while scroll 320 gives true. The title shows the name only once the
     * first row has scrolled away.
     */
    fun updateTopBarStyle(scroll: Int, firstVisibleItemPosition: Int, firstViewHeight: Int) {
        item?.let { item ->
            val transparencyEnable =
                firstVisibleItemPosition.let { position ->
                    position > 0 || !(position <= 0 && scroll < firstViewHeight) || item.images.thumbnailMedium.length == 0
                }
            val title =
                firstVisibleItemPosition.let { position -> if (position > 0) item.name else "" }
            _topBarStyleUpdate.postValue(TopBarStyleData(transparencyEnable, title))
        }
    }

    /**
     * For each fetched group with a matching id in the argument item, applies that item's modifier
     * selections. Fetched groups with no match keep their defaults.
     */
    private fun mergeModifiers(
        remoteGroups: List<ModifierGroup>,
        oldGroups: List<ModifierGroup>
    ) {
        remoteGroups.forEach { group ->
            oldGroups.firstOrNull { it.id == group.id }?.let {
                group.applyModifiersSelectionOf(it.modifiers)
            }
        }
    }
}
