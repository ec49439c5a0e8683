/*
 * Turns a Subcategory into a flat list of adapter rows (a header row, then combo rows, then plain
 * item rows) and decides each row's availability from the pickup time, order type, venue checks
 * and serving times held in coreModule. Before building rows it writes subcategory details onto
 * the items and prunes combo options that are out of serving time, changing the subcategory's own
 * lists in place. For cart use it offers a looser availability check, discount pruning, and a
 * price refresh that refetches each cart item through coreModule and copies the new prices onto
 * the existing objects. All shared state lives in coreModule; this class keeps none of its own.
 */
package com.dorrifen.menuwhite.repositories.mapping

import android.util.Log
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.adapters.data.ItemData
import com.dorrifen.menuwhite.adapters.data.MenuAdapterItem
import com.dorrifen.menuwhite.adapters.data.SubcategoryData
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.ItemUtils
import com.dorrifen.sdk.models.DiscountGroup
import com.dorrifen.sdk.models.DiscountGroupType
import com.dorrifen.sdk.models.DiscountObject
import com.dorrifen.sdk.models.ItemValid
import com.dorrifen.sdk.models.MainComboItem
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.Subcategory
import com.dorrifen.sdk.models.items.DiscountItem
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.ItemInterface
import com.dorrifen.sdk.models.items.MenuComboMeal
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.utils.ServingTimeUtil
import java.util.ArrayList
import java.util.Collections

class MenuController(private val coreModule: MenuCoreModule) {

    /**
     * Copies subcategory-level fields onto each menu item so later per-item checks and rows can
     * use them without the subcategory. itemCategoryName becomes "" when categoryName is null.
     * Nothing happens when menuItems is null or empty.
     */
    private fun prefillMenuItems(subcategory: Subcategory) {
        subcategory.menuItems?.let { items ->
            if (items.isNotEmpty()) {
                for (item in subcategory.menuItems) {
                    with(item) {
                        isServed = subcategory.isServed
                        categoryId = subcategory.categoryId
                        itemCategoryName = subcategory.categoryName ?: ""
                        subcategoryName = subcategory.name
                        coreSubcategoryId = subcategory.coreSubcategoryId
                        coreSubcategoryName = subcategory.name
                    }
                }
            }
        }
    }

    /**
     * Rows come out in a fixed order: exactly one header row, then one row per combo meal, then
     * one row per menu item. prefillMenuItems must run first so the item rows already carry the
     * category and subcategory fields.
     */
    fun prepareMenuItems(subcategory: Subcategory): List<MenuAdapterItem> {
        prefillMenuItems(subcategory)
        // Serving times come from coreModule's map keyed by subcategory id, or an empty list when
        // the id has no entry.
        subcategory.servingTimes = getSubcategoryServingTime(subcategory.id)
        val items = mutableListOf<MenuAdapterItem>()
        items.add(MenuAdapterItem().apply {
            this.subcategoryData = SubcategoryData(
                subcategory,
                true,
                isSubcategoryEnabled(subcategory.id)
            )
        })

        // filterMainComboItems changes the combo's own mainComboItems list, so the combo row and
        // its price range reflect only the mains that are left. subcategoryId is set before
        // prepareComboData because createComboData checks isSubcategoryEnabled with it.
        subcategory.menuComboMeals.forEach { menuComboMeal ->
            filterMainComboItems(menuComboMeal.mainComboItems as MutableList<MainComboItem>)
            menuComboMeal.subcategoryId = subcategory.id
            items.add(prepareComboData(menuComboMeal))
        }

        subcategory.menuItems.forEach { item ->
            item.subcategoryId = subcategory.id
            items.add(prepareItemData(item))
        }

        return items
    }

    private fun prepareComboData(menuComboMeal: MenuComboMeal): MenuAdapterItem {
        return MenuAdapterItem().apply {
            itemData = createComboData(menuComboMeal)
        }
    }

    /**
     * A combo row is available only if the combo itself passes and its subcategory is within
     * serving times; the subcategory check runs even when no pickup time is selected.
     */
    fun createComboData(menuComboMeal: MenuComboMeal): ItemData {
        val comboPrice = getPriceForComboCluster(menuComboMeal)
        val quantity = coreModule.getItemQuantity(menuComboMeal)
        val available =
            isSubcategoryItemAvailable(menuComboMeal) && isSubcategoryEnabled(menuComboMeal.subcategoryId)
        return ItemData(menuComboMeal, comboPrice, quantity, available)
    }

    // Drops items outside their serving time and combos left with an empty group
    fun filterMainComboItems(mainComboItems: MutableList<MainComboItem>): List<MainComboItem> {
        // Works in three passes: it drops mains out of serving time, then removes out-of-time
        // options from every group and clears comboMeal when any group ends up empty, then drops
        // every main whose comboMeal is null. Mains that had no comboMeal to begin with are
        // dropped too. Example: a combo with groups [A, B], where B's only option is out of time,
        // leaves B empty, so that main is removed. The same list instance is returned.
        mainComboItems.removeIf { !isAvailableByServingTime(it.menuItem) }
        mainComboItems.forEach { mainComboItem ->
            mainComboItem.comboMeal?.let { comboMeal ->
                comboMeal.comboGroups.forEach { comboGroup ->
                    comboGroup.comboItems.removeIf { !isAvailableByServingTime(it.menuItem) }
                }
                if (comboMeal.comboGroups.any { it.comboItems.isEmpty() }) {
                    mainComboItem.comboMeal = null
                }
            }
        }
        mainComboItems.removeIf { it.comboMeal == null }
        return mainComboItems
    }

    private fun prepareItemData(menuItem: Item): MenuAdapterItem {
        val priceCurrency =
            CurrencyUtils.getFormattedLocalizedCurrency(menuItem.priceByOrderType)

        val quantity = coreModule.getItemQuantity(menuItem)
        val available = isSubcategoryItemAvailable(menuItem)
        return MenuAdapterItem().apply {
            itemData = ItemData(menuItem, priceCurrency, quantity, available)
        }
    }

    /**
     * Example: minimal prices 500 and 500 give one formatted price, while 450, 700 and 600 give
     * "formatted 450 - formatted 700". A combo with no mains gives "".
     */
    private fun getPriceForComboCluster(comboMeal: MenuComboMeal): String {
        val prices = ArrayList<Int>()
        comboMeal.mainComboItems.forEach { mainComboItem ->
            prices.add(mainComboItem.minimalPrice)
        }
        return if (prices.isNotEmpty()) {
            val minPrice = Collections.min(prices)
            val maxPrice = Collections.max(prices)
            if (minPrice == maxPrice) {
                formattedPrice(minPrice)
            } else {
                "${formattedPrice(minPrice)} - ${formattedPrice(maxPrice)}"
            }
        } else {
            ""
        }
    }

    private fun formattedPrice(price: Int) =
        CurrencyUtils.getFormattedLocalizedCurrency(price.toDouble())

    /**
     * With no pickup time selected, every Item, MainComboItem and DiscountItem counts as
     * available. Otherwise it must pass isAvailable and the matching serving-time check.
     * isCartItem matters only for combos and discounts. Any other ItemInterface type is never
     * available.
     */
    fun isSubcategoryItemAvailable(item: ItemInterface, isCartItem: Boolean = false) =
        when (item) {
            is Item -> {
                coreModule.pickupTimeSelected == null
                        || (isAvailable(item) && isAvailableByServingTime(item))
            }
            is MainComboItem -> {
                coreModule.pickupTimeSelected == null
                        || (isAvailable(item) && isAvailableByServingTime(item, isCartItem))
            }
            is DiscountItem -> {
                coreModule.pickupTimeSelected == null
                        || (isAvailable(item) && isAvailableByServingTime(item, isCartItem))
            }
            else -> {
                false
            }
        }

    /**
     * The cart check adds the order-type rule and uses cart mode, where unchecked combo options
     * out of serving time don't block the item.
     */
    fun isItemAvailableInCart(item: ItemInterface) =
        isAvailableByOrderType(item) && isSubcategoryItemAvailable(item, true)

    /**
     * A null currentOrderType gives false. DINEIN and DINEIN_QS share the dine-in flag, TAKEOUT
     * and CURBSIDE share the takeout flag, and any type not listed gives false.
     */
    private fun isAvailableByOrderType(item: ItemInterface) =
        coreModule.currentOrderType?.let {
            when (it.type) {
                OrderType.Type.DINEIN,
                OrderType.Type.DINEIN_QS -> item.allowDineInCartItem()
                OrderType.Type.TAKEOUT,
                OrderType.Type.CURBSIDE -> item.allowTakeoutCartItem()
                OrderType.Type.FOODSPOT -> item.allowFoodspotCartItem()
                OrderType.Type.DELIVERY -> item.allowDeliveryCartItem()
                else -> false
            }
        } ?: false

    /**
     * Disabled items fail at once. Otherwise validForAddToCart must return ITEM_ALLOWED.
     * deliver-later is true only when a delivery venue exists and has isDeliverLater set. Advance
     * ordering is passed as whether orderingAdvanceDate is non-null.
     */
    private fun isAvailable(item: ItemInterface) =
        !item.isDisabled && ItemUtils.validForAddToCart(
            item,
            coreModule.currentVenue,
            coreModule.currentOrderType,
            coreModule.isCurrentVenueClosingSoon,
            coreModule.deliveryVenue != null && coreModule.deliveryVenue.isDeliverLater,
            coreModule.isFoodspotOpen,
            coreModule.orderingAdvanceDate != null
        ) == ItemValid.ITEM_ALLOWED

    /**
     * A combo meal must pass isAvailable and still have at least one main left after
     * filterMainComboItems.
     */
    private fun isSubcategoryItemAvailable(menuComboMeal: MenuComboMeal) =
        isAvailable(menuComboMeal) && menuComboMeal.mainComboItems.isNotEmpty()

    fun isSubcategoryEnabled(subcategoryId: Long): Boolean {
        val subcategoryServingTimes = getSubcategoryServingTime(subcategoryId)
        return ServingTimeUtil.isInServingTimes(subcategoryServingTimes)
    }

    /**
     * A null item, or a subcategoryId with no serving-time entry, gives false.
     */
    fun isAvailableByServingTime(item: Item?) =
            coreModule.subcategoryServingTimes[item?.subcategoryId]?.run { ServingTimeUtil.isInServingTimes(this) } ?: false

    private fun getSubcategoryServingTime(subcategoryId: Long) =
            coreModule.subcategoryServingTimes[subcategoryId] ?: emptyList()


    /**
     * The main item must be in serving time, and the groups are checked in order. The loop stops
     * at the first group left unavailable. comboItemsAvailable starts false, so a null comboMeal,
     * no groups, or a leading empty group all give false. An empty group after a passing one keeps
     * the earlier true. Example: groups [all options in time, empty] gives true.
     */
    private fun isAvailableByServingTime(mainComboItem: MainComboItem, isCartItem: Boolean): Boolean {
        var mainItemAvailable = isAvailableByServingTime(mainComboItem.menuItem)
        var comboItemsAvailable = false
        mainComboItem.comboMeal?.apply {
            for (group in comboGroups) {
                if (group.comboItems.isNotEmpty()) {
                    comboItemsAvailable = group.comboItems.all { isAvailableByServingTime(it.menuItem) || (!it.isChecked && isCartItem) }
                }
                if (!comboItemsAvailable) {
                    break
                }
            }
        }
        return mainItemAvailable && comboItemsAvailable
    }

    // Only checked objects are taken into account; a discount without groups counts as available
    private fun isAvailableByServingTime(discountItem: DiscountItem, isCartItem: Boolean): Boolean {
        // Each checked object must be in serving time: MENU_ITEM checks its menuItem, COMBO_MEAL
        // checks its main combo with the same cart flag, and other group types fail. It returns
        // false at the first failure. If groups exist but nothing is checked, the flag stays false
        // and the result is false.
        var discountGroupsAvailable = false
        if (!discountItem.discountGroups.isNullOrEmpty()) {
            discountItem.discountGroups!!.forEach {
                it.items.filter { discountObject -> discountObject.isChecked }
                    .forEach { discountObjects ->
                        discountGroupsAvailable = when (it.type) {
                            DiscountGroupType.MENU_ITEM -> isAvailableByServingTime(discountObjects.menuItem)
                            DiscountGroupType.COMBO_MEAL -> discountObjects.mainComboItem?.let { isAvailableByServingTime(it, isCartItem) }
                                    ?: false
                            else -> false
                        }
                        if (!discountGroupsAvailable) {
                            return false
                        }
                    }
            }
            return discountGroupsAvailable
        }
        return true
    }

    fun getItemQuantity(item: ItemInterface) =
        coreModule.getItemQuantity(item)

    /**
     * An empty list, or any group with no objects, is invalid up front. Otherwise each group loses
     * its unavailable objects, and every remaining object's discount group id is set from its own
     * getId(). The method returns false as soon as a group is emptied, and groups pruned before
     * that stay pruned. A group left with exactly one object has that object checked
     * automatically.
     */
    fun prepareDiscount(discountGroups: List<DiscountGroup>): Boolean {
        var discountValid = true
        if (discountGroups.isEmpty()) {
            discountValid = false
        } else {
            if (discountGroups.any { it.items.isEmpty() }) discountValid = false
            else {
                discountGroups.forEach { discountGroup ->
                    (discountGroup.items as MutableList<DiscountObject>).removeIf { !isSubcategoryItemAvailable(it.getItem()!!) }
                    discountGroup.items.forEach { discountObject ->
                        discountObject.setDiscountGroupId(discountObject.getId())
                    }
                    if (discountGroup.items.isEmpty()) {
                        return false
                    } else if (discountGroup.items.size == 1) {
                        discountGroup.items[0].isChecked = true
                    }
                }
            }
        }
        return discountValid
    }

    /**
     * Each cart item is sent by type to an asynchronous refetch, and item types not listed are
     * ignored. onUpdated runs once for each item whose fetch succeeds, after its prices have been
     * copied. On failure the error is only logged and no callback runs.
     */
    fun refreshPriceForCartItems(items: List<ItemInterface>, onUpdated: (ItemInterface) -> Unit){
        for (cartItem in items) {
            when(cartItem){
                is Item -> updatePriceForItem(cartItem, onUpdated)
                is MainComboItem -> updatePriceForCombo(cartItem, onUpdated)
                is DiscountItem -> updatePriceForDiscount(cartItem, onUpdated)
            }
        }
    }

    /**
     * Looks the item up by the current menuId plus the cart item's category, subcategory and id
     * converted to Int.
     */
    private fun updatePriceForItem(cartItem: Item, onCartItemPriceUpdated: (ItemInterface) -> Unit) {
        coreModule.getMenuItemById(
            coreModule.menuId,
            cartItem.categoryId,
            cartItem.subcategoryId,
            cartItem.id.toInt(),
            true,
            {
                val fetchedMenuItem = it.menuItem
                updatePrice(cartItem, fetchedMenuItem)
                onCartItemPriceUpdated(cartItem)
            },
            { handleError(it) }
        )
    }

    private fun updatePriceForCombo(cartItem: MainComboItem, onCartItemPriceUpdated: (ItemInterface) -> Unit) {
        // A combo with no menuItem is skipped and gets no callback. The lookup uses the main
        // item's ids together with the combo's own id.
        cartItem.menuItem?.let {
            coreModule.getComboMealById(
                coreModule.menuId,
                it.categoryId,
                it.subcategoryId,
                it.id.toInt(),
                cartItem.id,
                true,
                {
                    val fetchedComboMeal = it.comboMeal
                    updatePrice(cartItem, fetchedComboMeal)
                    onCartItemPriceUpdated(cartItem)
                },
                { handleError(it) }
            )
        }
    }

    private fun updatePriceForDiscount(cartItem: DiscountItem, onCartItemPriceUpdated: (ItemInterface) -> Unit) {
        // Discounts with null or empty groups are not refetched and get no callback.
        if (!cartItem.discountGroups.isNullOrEmpty()) {
            coreModule.getDiscountObjects(
                cartItem.id,
                coreModule.currentVenue.id.toLong(),
                coreModule.menuId.toLong(),
                true,
                {
                    val fetchedDiscountObjects = it.discountObjects
                    updatePrice(cartItem.discountGroups!!, fetchedDiscountObjects)
                    onCartItemPriceUpdated(cartItem)
                },
                { handleError(it) }
            )
        }
    }

    /**
     * Price levels and modifier groups are paired by id. Entries present on only one side stay as
     * they were, and an old level takes the fetched level's price as its priceByOrderType.
     */
    private fun updatePrice(oldMenuItem: Item, updatedMenuItem: Item) {
        updatedMenuItem.priceLevels.forEach { updatedPriceLevel ->
            oldMenuItem.priceLevels.find { it.id == updatedPriceLevel.id }?.apply {
                priceByOrderType = updatedPriceLevel.price
            }
        }
        updatedMenuItem.modifierGroups.forEach { updatedModifierGroup ->
            oldMenuItem.modifierGroups.find { it.id == updatedModifierGroup.id }?.apply {
                updateModifierPrices(updatedModifierGroup.modifiers)
            }
        }
    }

    /**
     * Copies the combo-level price and price level first, then the main item's modifier prices.
     * After that, each fetched option found in the old combo by group id and option id gets its
     * price, price level and modifier prices copied.
     */
    private fun updatePrice(oldMainComboItem: MainComboItem, updatedMainComboItem: MainComboItem) {
        oldMainComboItem.apply {
            priceByOrderType = updatedMainComboItem.priceByOrderType
            priceLevel = updatedMainComboItem.priceLevel
        }
        updatedMainComboItem.menuItem?.let {
            it.modifierGroups.forEach { updatedModifierGroup ->
                oldMainComboItem.menuItem?.modifierGroups?.find { it.id == updatedModifierGroup.id }?.apply {
                    updateModifierPrices(updatedModifierGroup.modifiers)
                }
            }
        }
        updatedMainComboItem.comboMeal?.let {
            it.comboGroups.forEach { updatedComboGroup ->
                updatedComboGroup.comboItems.forEach { updatedComboItem ->
                    oldMainComboItem.comboMeal?.getComboItemByIds(updatedComboGroup.id, updatedComboItem.id)?.apply {
                        priceByOrderType = updatedComboItem.priceByOrderType
                        priceLevel = updatedComboItem.priceLevel
                        updatedComboItem.menuItem?.modifierGroups?.forEach { updatedModifierGroup ->
                            menuItem?.modifierGroups?.find { it.id == updatedModifierGroup.id }?.apply {
                                updateModifierPrices(updatedModifierGroup.modifiers)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups are paired by id, and their objects by getId(). Fetched groups with no old match are
     * ignored.
     */
    private fun updatePrice(oldDiscountGroups: List<DiscountGroup>, updatedDiscountGroups: List<DiscountGroup>) {
        updatedDiscountGroups.forEach {  discountGroup ->
            oldDiscountGroups.find { it.id == discountGroup.id }?.let {
                updatePriceForDiscountObjects(it.items, discountGroup.items)
            }
        }
    }

    /**
     * Branches on the old object's item type, and copies prices only when both the old and fetched
     * objects have the matching menuItem or mainComboItem.
     */
    private fun updatePriceForDiscountObjects(oldDiscountObjects: List<DiscountObject>, updatedDiscountObjects: List<DiscountObject>) {
        updatedDiscountObjects.forEach { discountObject ->
            oldDiscountObjects.find { it.getId() == discountObject.getId() }?.let { oldDiscountObject ->
                when (oldDiscountObject.getItem()) {
                    is Item -> {
                        if (oldDiscountObject.menuItem != null && discountObject.menuItem != null) {
                            updatePrice(oldDiscountObject.menuItem!!, discountObject.menuItem!!)
                        }
                    }
                    is MainComboItem -> {
                        if (oldDiscountObject.mainComboItem != null && discountObject.mainComboItem != null) {
                            updatePrice(oldDiscountObject.mainComboItem!!, discountObject.mainComboItem!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only logs the error. The caller's callback is not invoked, so the cart item keeps its
     * previous prices.
     */
    private fun handleError(error: VolleyError) {
        Log.e("MenuController", "Issue with getting price for cart item: ${error.message}")
    }
}
