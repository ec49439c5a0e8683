/*
 * Drives the screen where a user picks one item per side group of a combo, sets a quantity and
 * confirms. init reads the arguments and either deep-copies a cart entry or shows skeleton rows
 * while the full combo is fetched by id. Both paths end in showData, which builds the adapter rows
 * and the price. The combo held in mainComboItem is changed in place by updateItem,
 * onQuantityChanged and mergeSelection. onConfirmButtonClicked checks every group and then hands
 * the combo back, updates the cart or adds to it.
 */
package com.dorrifen.menuwhite.viewmodels.menu

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.adapters.data.ComboItemMenuAdapterItem
import com.dorrifen.menuwhite.adapters.data.HeaderData
import com.dorrifen.menuwhite.adapters.data.ImageData
import com.dorrifen.menuwhite.adapters.data.QuantityData
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.ComboItemData
import com.dorrifen.menuwhite.data.InvalidModifierGroupData
import com.dorrifen.menuwhite.data.ItemDescriptionData
import com.dorrifen.menuwhite.data.ItemInfoData
import com.dorrifen.menuwhite.data.TopBarStyleData
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.OrderType as AnalyticsOrderType
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.sdk.models.ComboGroup
import com.dorrifen.sdk.models.ComboGroupType
import com.dorrifen.sdk.models.MainComboItem
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.MenuComboMeal
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Configures a combo: the main item with one choice per side group and a quantity. A combo from
 * the menu is loaded fresh from the server; a combo from the cart is edited on a copy until it is
 * confirmed.
 */
class ComboItemViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val menuController: MenuController,
    private val resources: StringResourceManager,
    private val analyticsCallback: AnalyticsCallback
) : AndroidViewModel(application) {

    companion object {
        /**
         * The combo to configure: a MainComboItem, or a menu combo cluster whose first offered
         * main item is configured.
         */
        const val BUNDLE_COMBO_MEAL = "bundle_item"
        /** Cart position of the combo being edited; absent or -1 for a new combo. */
        const val BUNDLE_ITEM_UPDATE = "bundle_item_update"
        /** Set when the combo is chosen as part of a discount; confirming hands it back instead. */
        const val BUNDLE_DISCOUNT_CUSTOMIZE = "bundle_discount_customize"
        /** Set when a discount combo was already validated by the discount screen. */
        const val BUNDLE_COMBO_VALIDATION = "bundle_combo_validation"

        /**
         * Number of placeholder rows shown under the header while the combo is loading.
         */
        private const val SKELETON_ROWS = 5
    }

    /**
     * String resource id, used both to log the screen and as the source page attribute of
     * analytics events.
     */
    val screenName: Int
        get() = R.string.analytics_combo_configuration

    /**
     * Posted once, before the load, so the screen can show the image, header and placeholders at
     * once.
     */
    private val _skeletonComboItemData = MutableLiveData<ComboItemData>()
    val skeletonComboItemData: LiveData<ComboItemData> = _skeletonComboItemData

    private val _comboItemData = MutableLiveData<ComboItemData>()
    val comboItemData: LiveData<ComboItemData> = _comboItemData

    private val _comboItemPrice = MutableLiveData<String>()
    val comboItemPrice: LiveData<String> = _comboItemPrice

    private val _topBarStyleUpdate = SingleLiveEvent<TopBarStyleData>()
    val topBarStyleUpdate: LiveData<TopBarStyleData> = _topBarStyleUpdate

    private val _actionBarStyleUpdate = SingleLiveEvent<Int>()
    val actionBarStyleUpdate: LiveData<Int> = _actionBarStyleUpdate

    /**
     * Carries the configured combo back to the discount flow instead of touching the cart.
     */
    private val _customizeComboMeal = SingleLiveEvent<MainComboItem?>()
    val customizeComboMeal: LiveData<MainComboItem?> = _customizeComboMeal

    private val _customizeItem = SingleLiveEvent<Item?>()
    val customizeItem: LiveData<Item?> = _customizeItem

    private val _addItemEvent = SingleLiveEvent<Unit>()
    val addItemEvent: LiveData<Unit> = _addItemEvent

    /**
     * Carries the adapter positions of groups that still lack a choice, so the screen can point
     * the user to them.
     */
    private val _adapterItemUpdate = SingleLiveEvent<InvalidModifierGroupData>()
    val adapterItemUpdate: LiveData<InvalidModifierGroupData> = _adapterItemUpdate

    private val _closeScreen = SingleLiveEvent<Unit>()
    val closeScreen: LiveData<Unit> = _closeScreen

    /**
     * Stays null until init accepts its arguments. Every public method returns early while it is
     * null.
     */
    private var mainComboItem: MainComboItem? = null
    /**
     * The row list last posted to the screen. getGroupPosition and onQuantityChanged read and
     * change it in place.
     */
    private var adapterItems: List<ComboItemMenuAdapterItem> = emptyList()
    private var indexFromCart = -1
    private var isUpdate = false
    private var isDiscountCustomize = false
    private var isDiscountValid = false
    /**
     * True between the server request and its answer. onUpdateView skips the price while it is
     * set.
     */
    private var isLoading = false

    fun init(args: Bundle?) {
        // A screen made again keeps the combo and choices this view model already holds.
        if (mainComboItem != null) return
        // Without a venue or arguments nothing can be loaded, so the screen is closed at once.
        if (coreModule.currentVenue == null || args == null) {
            _closeScreen.call()
            return
        }

        // Example: an index of 3 makes isUpdate true; a missing key yields -1 and a new combo.
        indexFromCart = args.getInt(BUNDLE_ITEM_UPDATE, -1)
        isUpdate = indexFromCart != -1
        isDiscountCustomize = args.getBoolean(BUNDLE_DISCOUNT_CUSTOMIZE, false)
        isDiscountValid = args.getBoolean(BUNDLE_COMBO_VALIDATION, false)

        if (isUpdate) {
            // The cart entry is edited on a deep copy, so it stays as it was until confirmed.
            val cartItem = coreModule.getCartItem(indexFromCart) as? MainComboItem
            if (cartItem == null) {
                _closeScreen.call()
                return
            }
            mainComboItem = deepCopy(cartItem)
            showData()
        } else {
            val argsItem = getComboArgument(args)
            if (argsItem == null) {
                _closeScreen.call()
                return
            }
            // Set before the request, so a second init during loading stops at the guard instead
            // of starting another load.
            mainComboItem = argsItem
            loadComboMeal(argsItem)
        }
    }

    /**
     * Fetches the full combo for a menu item and replaces the argument with it, keeping the
     * caller's quantity, discount fields and earlier choices. Any failure or an empty answer
     * closes the screen.
     */
    private fun loadComboMeal(argsItem: MainComboItem) {
        val menuItem = argsItem.menuItem
        if (menuItem == null) {
            _closeScreen.call()
            return
        }
        isLoading = true
        _skeletonComboItemData.postValue(
            ComboItemData(prepareSkeletonData(argsItem), !hasImage(argsItem), isUpdate, isDiscountCustomize, isDiscountValid)
        )
        coreModule.getComboMealById(
            coreModule.menuId,
            menuItem.categoryId,
            menuItem.subcategoryId,
            menuItem.id.toInt(),
            argsItem.id,
            false,
            { response ->
                isLoading = false
                // A response without a combo is treated like a failed request.
                val loaded = response.comboMeal
                if (loaded == null) {
                    _closeScreen.call()
                    return@getComboMealById
                }
                // The fresh combo keeps what the caller already knew about where it comes from.
                loaded.quantity = argsItem.quantity
                loaded.discountGroupId = argsItem.discountGroupId
                loaded.coreSubcategoryId = argsItem.coreSubcategoryId
                loaded.coreSubcategoryName = argsItem.coreSubcategoryName
                // Choices already made (a discount combo coming back for changes) are kept.
                argsItem.comboMeal?.comboGroups?.let { oldGroups ->
                    loaded.comboMeal?.comboGroups?.let { mergeSelection(it, oldGroups) }
                }
                // Runs after the merge, so an earlier choice whose item is not available at this
                // serving time is dropped with it.
                loaded.comboMeal?.let { comboMeal ->
                    comboMeal.comboGroups.forEach { group ->
                        group.comboItems.removeIf { !menuController.isAvailableByServingTime(it.menuItem) }
                    }
                }
                mainComboItem = loaded
                showData()
            },
            {
                isLoading = false
                _closeScreen.call()
            })
    }

    /**
     * preselectSingleChoices runs before prepareData, so single-choice groups are drawn already
     * checked. Then the rows, the action bar style and the price are posted, and the screen name
     * is logged.
     */
    private fun showData() {
        val combo = mainComboItem ?: return
        preselectSingleChoices(combo)
        adapterItems = prepareData(combo)
        _comboItemData.postValue(
            ComboItemData(adapterItems, !hasImage(combo), isUpdate, isDiscountCustomize, isDiscountValid)
        )
        // The action bar style is 0 when the combo has an image and 1 when it has none.
        _actionBarStyleUpdate.postValue(if (hasImage(combo)) 0 else 1)
        updateItemPrice()
        analyticsCallback.logScreenName(screenName, Utils.getAnalyticsAttributesForItem(getApplication(), combo))
    }

    /**
     * The combo's subtotal can change outside this view model, so the price is posted again. This
     * is skipped until the loaded combo replaces the skeleton.
     */
    fun onUpdateView() {
        if (mainComboItem == null || isLoading) return
        updateItemPrice()
    }

    /**
     * A customized item comes back from the item screen; it replaces the combo's main item, or
     * the menu item of the matching choice, and the list is shown again with the new price.
     */
    fun updateItem(item: Item) {
        // A customized item replaces the main item only when it has no group id and matches the
        // main item's id.
        val combo = mainComboItem ?: return
        val groups = combo.comboMeal?.comboGroups ?: return
        if (item.comboGroupId == 0L && item.id == combo.menuItem?.id) {
            combo.menuItem = item
        } else {
            // A group id of 0 searches every group; otherwise only that group is searched. The
            // first choice with the same menu item id wins.
            val comboItem = groups
                .filter { item.comboGroupId == 0L || it.id == item.comboGroupId }
                .flatMap { it.comboItems }
                .firstOrNull { it.menuItem?.id == item.id }
                ?: return
            comboItem.menuItem = item
            comboItem.isChecked = true
            // The chosen item is checked and its siblings unchecked, so each group keeps at most
            // one choice.
            groups.firstOrNull { it.id == comboItem.comboGroupId }?.comboItems?.forEach {
                if (it !== comboItem) it.isChecked = false
            }
        }
        adapterItems = prepareData(combo)
        _comboItemData.postValue(
            ComboItemData(adapterItems, !hasImage(combo), isUpdate, isDiscountCustomize, isDiscountValid)
        )
        updateItemPrice()
    }

    /**
     * A group is invalid if it has no choice or its chosen item lacks mandatory modifiers. The
     * main item is checked as well.
     */
    fun onConfirmButtonClicked() {
        val combo = mainComboItem ?: return
        val comboMeal = combo.comboMeal
        val invalidGroups = comboMeal?.comboGroups?.filter {
            !it.isComboItemSelected() || !it.areMandatoryModifiersInGroupSelected()
        } ?: emptyList()

        if (invalidGroups.isNotEmpty() || combo.menuItem?.allMandatoryModifiersSelected() == false) {
            logModifierSelectionError(combo)
            // Example: group A is chosen and complete, group B has no choice. firstInvalid is B,
            // which is not selected, so the screen scrolls to B's row. If no group is invalid, the
            // main item must be the one lacking modifiers, and it is opened.
            val firstInvalid = invalidGroups.firstOrNull()
            // A chosen item, or the main item, still missing required modifiers is opened for
            // customization; an unchosen group is scrolled to.
            if (firstInvalid != null && firstInvalid.isComboItemSelected()) {
                _customizeItem.postValue(firstInvalid.comboItems.first { it.isChecked && !it.allMandatoryModifiersSelected() }.menuItem)
            } else if (firstInvalid == null) {
                _customizeItem.postValue(combo.menuItem)
            } else {
                _adapterItemUpdate.postValue(
                    InvalidModifierGroupData(hasImage(combo), invalidGroups.map { getGroupPosition(it) }.filter { it >= 0 })
                )
            }
            return
        }

        when {
            // Discount mode is checked first, so a discount combo never reaches the cart here,
            // even when a cart index was given.
            isDiscountCustomize -> _customizeComboMeal.postValue(combo)
            isUpdate -> {
                // Only the confirmed copy is written back to the cart entry at indexFromCart.
                coreModule.updateCart(indexFromCart, combo)
                _addItemEvent.call()
            }
            else -> {
                logAddToCart(combo)
                coreModule.addToCart(combo)
                _addItemEvent.call()
            }
        }
    }

    /**
     * The quantity row's data is changed in place and the list is not posted again. The rows
     * already on screen show the new count when they are redrawn.
     */
    fun onQuantityChanged(quantity: Int) {
        mainComboItem?.quantity = quantity
        adapterItems.firstOrNull { it.type == ComboItemMenuAdapterItem.Type.QUANTITY }?.quantityData?.quantity = quantity
        updateItemPrice()
    }

    /**
     * A combo chosen for a discount is priced by the discount, so no price is shown for it.
     */
    fun updateItemPrice() {
        if (isDiscountCustomize) return
        mainComboItem?.let {
            // The subtotal is expected to include the quantity and the chosen items, and it is
            // formatted in the local currency.
            _comboItemPrice.postValue(CurrencyUtils.getFormattedLocalizedCurrency(it.subtotalPrice.toDouble()))
        }
    }

    /**
     * The bars turn opaque, with the combo name as title, once the image row has scrolled out
     * from under them; a combo without an image keeps them opaque.
     */
    fun updateTopBarStyle(scroll: Int, firstVisibleItemPosition: Int, firstViewHeight: Int) {
        // Example: the image row is 600 tall and the first visible row is 0. At scroll 300 the
        // bars stay clear with no title. At scroll 600 they turn opaque but still have no title.
        // The title appears only once the first visible row is past the image.
        val combo = mainComboItem ?: return
        val collapsed = firstVisibleItemPosition > 0 || scroll >= firstViewHeight || !hasImage(combo)
        val title = if (firstVisibleItemPosition > 0) getComboName(combo) else ""
        _topBarStyleUpdate.postValue(TopBarStyleData(collapsed, title))
    }

    /**
     * Mirrors the start of prepareData: optional image, header, then SKELETON_ROWS placeholders
     * where the groups will go.
     */
    private fun prepareSkeletonData(combo: MainComboItem): List<ComboItemMenuAdapterItem> {
        val data = mutableListOf<ComboItemMenuAdapterItem>()
        if (hasImage(combo)) {
            data.add(ComboItemMenuAdapterItem(ComboItemMenuAdapterItem.Type.IMAGE, imageData = ImageData(getImageUrl(combo))))
        }
        data.add(ComboItemMenuAdapterItem(ComboItemMenuAdapterItem.Type.HEADER, headerData = prepareHeaderData(combo)))
        repeat(SKELETON_ROWS) { data.add(ComboItemMenuAdapterItem(ComboItemMenuAdapterItem.Type.PLACEHOLDER)) }
        return data
    }

    /**
     * Row order is optional image, header, one row per side group, quantity (except in discount
     * mode), then an empty row. With an image, the first group sits at position 2.
     */
    private fun prepareData(combo: MainComboItem): List<ComboItemMenuAdapterItem> {
        val data = mutableListOf<ComboItemMenuAdapterItem>()
        if (hasImage(combo)) {
            data.add(ComboItemMenuAdapterItem(ComboItemMenuAdapterItem.Type.IMAGE, imageData = ImageData(getImageUrl(combo))))
        }
        data.add(ComboItemMenuAdapterItem(ComboItemMenuAdapterItem.Type.HEADER, headerData = prepareHeaderData(combo)))
        // MAIN groups and groups emptied by the serving-time filter get no row.
        combo.comboMeal?.comboGroups
            ?.filter { it.type != ComboGroupType.MAIN && it.comboItems.isNotEmpty() }
            ?.forEach { data.add(ComboItemMenuAdapterItem(ComboItemMenuAdapterItem.Type.COMBO_GROUP, comboGroup = it)) }
        if (!isDiscountCustomize) {
            data.add(
                ComboItemMenuAdapterItem(
                    ComboItemMenuAdapterItem.Type.QUANTITY,
                    quantityData = QuantityData(
                        combo.quantity,
                        isUpdate,
                        2,
                        false,
                        AccessibilityHandler.get().callback.itemQuantityLabel,
                        AccessibilityHandler.get().callback.itemQuantityPlusButton,
                        AccessibilityHandler.get().callback.itemQuantityMinusButton
                    )
                )
            )
        }
        // A trailing empty row keeps the last group clear of the confirm button.
        data.add(ComboItemMenuAdapterItem(ComboItemMenuAdapterItem.Type.EMPTY_ITEM))
        return data
    }

    private fun prepareHeaderData(combo: MainComboItem): HeaderData {
        // The header shows the combo's minimal price. In discount mode it shows an empty string,
        // and the info length passed with it is 0.
        val price = CurrencyUtils.getFormattedLocalizedCurrency(combo.minimalPrice)
        val info = if (isDiscountCustomize) "" else price
        return HeaderData(
            getComboName(combo),
            ItemDescriptionData(combo.comboMeal?.getDescription()?.ifEmpty { null } ?: combo.description),
            ItemInfoData(info, info.length, combo.menuItem?.foodType),
            2,
            AccessibilityHandler.get().callback.itemName,
            AccessibilityHandler.get().callback.itemDescription,
            AccessibilityHandler.get().callback.itemPrice
        )
    }

    /**
     * A group offering a single choice needs no decision, so that choice is checked.
     */
    private fun preselectSingleChoices(combo: MainComboItem) {
        // Only groups with exactly one item are touched. A group with no items is left as it is.
        combo.comboMeal?.comboGroups?.forEach { group ->
            if (group.comboItems.size == 1) {
                group.comboItems[0].isChecked = true
            }
        }
    }

    /**
     * Returns -1 when the group has no row in the current list.
     */
    private fun getGroupPosition(group: ComboGroup): Int {
        return adapterItems.indexOfFirst { it.type == ComboItemMenuAdapterItem.Type.COMBO_GROUP && it.comboGroup?.id == group.id }
    }

    /**
     * Matches groups by id, then choices by id within a group. Each match copies the checked state
     * and, when present, the customized menu item. Choices that are new in the loaded combo keep
     * their defaults.
     */
    private fun mergeSelection(newGroups: List<ComboGroup>, oldGroups: List<ComboGroup>) {
        newGroups.forEach { group ->
            oldGroups.firstOrNull { it.id == group.id }?.let { oldGroup ->
                group.comboItems.forEach { comboItem ->
                    oldGroup.comboItems.firstOrNull { it.id == comboItem.id }?.let { oldItem ->
                        comboItem.isChecked = oldItem.isChecked
                        if (oldItem.menuItem != null) comboItem.menuItem = oldItem.menuItem
                    }
                }
            }
        }
    }

    private fun getComboName(combo: MainComboItem): String {
        // An empty combo meal name falls back to the item name.
        return combo.comboMeal?.getName()?.ifEmpty { null } ?: combo.name
    }

    private fun hasImage(combo: MainComboItem): Boolean = getImageUrl(combo).isNotEmpty()

    /**
     * The combo meal's main image wins. Otherwise the medium thumbnail is used, or an empty
     * string, which hasImage treats as no image.
     */
    private fun getImageUrl(combo: MainComboItem): String {
        val comboMeal = combo.comboMeal
        return when {
            comboMeal != null && comboMeal.mainComboItemImage.isNotEmpty() -> comboMeal.mainComboItemImage
            else -> combo.images.thumbnailMedium ?: ""
        }
    }

    private fun getComboArgument(args: Bundle): MainComboItem? {
        // From API 33 the typed getParcelable overload is used; the older untyped one is
        // deprecated.
        val argument: Parcelable? = if (Build.VERSION.SDK_INT >= 33) {
            args.getParcelable(BUNDLE_COMBO_MEAL, Parcelable::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable(BUNDLE_COMBO_MEAL)
        }
        return when (argument) {
            is MainComboItem -> argument
            // The coordinator passes a cluster without its main items; the full one is the
            // cluster kept as selected in the core module.
            is MenuComboMeal -> {
                // The cluster kept in the core module is preferred, since the argument lacks main
                // items. Among its main items, the first that passes filterMainComboItems is
                // configured. If none passes, null closes the screen.
                val cluster = coreModule.selectedMenuComboCluster ?: argument
                menuController.filterMainComboItems(cluster.mainComboItems.toMutableList()).firstOrNull()
            }
            else -> null
        }
    }

    /**
     * Writes the item to a parcel and reads it back through its CREATOR, so later edits do not
     * change the cart entry. The parcel is recycled even if either step throws.
     */
    private fun deepCopy(item: MainComboItem): MainComboItem {
        val parcel = Parcel.obtain()
        return try {
            item.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            MainComboItem.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Logged only for new cart entries, not for cart updates or discount hand-backs.
     */
    private fun logAddToCart(combo: MainComboItem) {
        val application = getApplication<Application>()
        analyticsCallback.logEventData(
            EventData.Builder(AnalyticsOrderType.ADD_ITEM_TO_CART)
                .addCustomAttribute(Attributes.SOURCE_PAGE.value(application), application.getString(screenName))
                .addCustomAttribute(Attributes.LINK_LOCATION.value(application), LinkLocations.ADD_BUTTON.value(application))
                .addCustomAttributes(Utils.getAnalyticsAttributesForItem(application, combo))
                .build()
        )
    }

    /**
     * Logged on each confirm attempt that fails validation, before the screen is told where to go.
     */
    private fun logModifierSelectionError(combo: MainComboItem) {
        val application = getApplication<Application>()
        analyticsCallback.logEventData(
            EventData.Builder(AnalyticsOrderType.MODIFIER_SELECTION_ERROR)
                .addCustomAttribute(Attributes.SOURCE_PAGE.value(application), application.getString(screenName))
                .addCustomAttribute(Attributes.LINK_LOCATION.value(application), LinkLocations.ADD_BUTTON.value(application))
                .addCustomAttributes(Utils.getAnalyticsAttributesForItem(application, combo))
                .build()
        )
    }
}
