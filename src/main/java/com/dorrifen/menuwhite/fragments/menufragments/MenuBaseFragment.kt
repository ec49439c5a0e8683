package com.dorrifen.menuwhite.fragments.menufragments

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.dorrifen.menuwhite.common.OnMenuItemClick
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.ItemUtils
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.sdk.models.ItemValid
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.ItemInterface
import com.dorrifen.sdk.models.items.MenuComboMeal

import java.util.ArrayList

abstract class MenuBaseFragment : BaseFragment() {
    /**
     * May be null; it is passed unchanged to every coordinator call made on a click.
     */
    protected abstract fun getResultLauncher(): ActivityResultLauncher<Intent>?
    protected var onItemClick: OnMenuItemClick<ItemInterface> = object : OnMenuItemClick<ItemInterface> {
        /**
         * Callback invoked when a menu item is clicked.
         * If the clicked item is an Item that is part of a combo meal, is valid and delivery now
         * is not turned off, it triggers the onMenuItemWithComboMealSelected event; other Items
         * trigger the onMenuItemSelected event. A MenuComboMeal is stored as the selected combo
         * cluster and passed on as a copy with an empty list.
         *
         * @param item        The clicked menu item.
         * @param positionInList The position of the item in the list.
         */
        override fun onItemClick(item: ItemInterface, positionInList: Int) {
            // Log analytics data
            logOnItemClicked(item, positionInList)
            // Handle item click
            if (item is Item) {
                // A null isDeliveryNow means the order is not a delivery with a delivery venue, so
                // only an explicit false blocks the combo route.
                if (item.isInCombo && isValid(item) && (isDeliveryNow == null || isDeliveryNow != false)) {
                    orderCoordinator.onMenuItemWithComboMealSelected(
                        item,
                        getResultLauncher()
                    )
                } else {
                    orderCoordinator.onMenuItemSelected(item, getResultLauncher())
                }
            } else if (item is MenuComboMeal) {
                coreModule.setSelectedMenuComboCluster(item)
                // The full combo is kept as the selected cluster first; the coordinator only gets
                // a copy with an empty item list, leaving the stored one untouched.
                orderCoordinator.onMenuItemWithComboMealSelected(
                    item.copy(mainComboItems = ArrayList()),
                    getResultLauncher()
                )
            }
        }
    }

    private fun isValid(item: Item): Boolean {
        // An item counts as valid only when it is available at the current serving time and
        // add-to-cart checks return exactly ITEM_ALLOWED.
        return (MenuController(coreModule).isAvailableByServingTime(item)
                && (ItemUtils.validForAddToCart(
            item,
            coreModule.currentVenue,
            coreModule.currentOrderType,
            coreModule.isCurrentVenueClosingSoon,
            coreModule.deliveryVenue != null && coreModule.deliveryVenue.isDeliverLater,
            coreModule.isFoodspotOpen,
            coreModule.orderingAdvanceDate != null
        ) === ItemValid.ITEM_ALLOWED))
    }

    /**
     * Null unless the current order type is delivery and a delivery venue is set; otherwise the
     * venue's deliver-now flag.
     */
    private val isDeliveryNow: Boolean?
        get() {
            return if (coreModule.deliveryVenue != null && (coreModule.currentOrderType != null
                        && coreModule.currentOrderType.type == OrderType.Type.DELIVERY)
            ) {
                coreModule.deliveryVenue.isDeliverNowOrWillDeliver
            } else null
        }

    private fun logOnItemClicked(item: ItemInterface, positionInList: Int) {
        // Combo meals and plain items are logged under different link locations and event types.
        val isComboItem = item is MenuComboMeal
        val linkLocation = (if (isComboItem) LinkLocations.MENU_COMBO_LIST_ITEM else LinkLocations.MENU_ITEM_LIST_ITEM).value(
            context
        )
        val eventData = EventData.Builder(
            if (isComboItem) com.dorrifen.menuwhite.models.analytics.type.OrderType.SELECT_COMBO else com.dorrifen.menuwhite.models.analytics.type.OrderType.SELECT_ITEM
        )
            .addCustomAttribute(Attributes.LINK_LOCATION.value(context), linkLocation)
            .addCustomAttribute(Attributes.SOURCE_PAGE.value(context), getString(screenName))
            .addCustomAttributes(Utils.getAnalyticsAttributesForItem(context, item))
        if (item is Item) {
            // The item list is assumed to start with one header row, so the first item after it is
            // reported at position 0; combo meals carry no position.
            val posAfterHeader = positionInList - 1
            eventData.addCustomAttribute(
                Attributes.POSITION_IN_LIST.value(context),
                posAfterHeader.toString()
            )
        }
        analyticsCallback.logEventData(eventData.build())
    }
}
