/*
 * Builds the choice list for the combo overlay, or picks the item directly when there is no choice
 * to offer. loadItems is the entry point. A plain item starts a request for its combos, whose
 * answer arrives in a callback, while a combo cluster is listed at once from the cluster kept in
 * the core module. The list goes out on itemsData and a direct pick on selectedItem; every entry
 * is a ComboOverlayAdapterItem of item or header type.
 */
package com.dorrifen.menuwhite.viewmodels.menu

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorrifen.menuwhite.adapters.data.ComboOverlayAdapterItem
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.overlay.ComboMealOverlayView
import com.dorrifen.menuwhite.repositories.mapping.MenuController
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.sdk.models.MainComboItem
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.models.items.ItemInterface
import com.dorrifen.sdk.models.items.MenuComboMeal
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Lists the choices of the combo overlay. For a menu item the first choice is the item on its own,
 * followed by the combos it can be part of; for a combo cluster the choices are its main items.
 */
class ComboOverlayViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback,
    private val menuController: MenuController,
    private val resources: StringResourceManager
) : AndroidViewModel(application) {

    private val _itemsData = MutableLiveData<List<ComboOverlayAdapterItem>>()
    val itemsData: LiveData<List<ComboOverlayAdapterItem>> = _itemsData

    /**
     * Posted instead of a list when the overlay should go on with one item.
     */
    private val _selectedItem = MutableLiveData<ItemInterface>()
    val selectedItem: LiveData<ItemInterface> = _selectedItem

    fun loadItems(restrictedItem: ItemInterface) {
        when (restrictedItem) {
            is Item -> loadCombosForItem(restrictedItem)
            is MenuComboMeal -> {
                // The coordinator gets a copy without main items; the full cluster is the one kept
                // as selected in the core module.
                val cluster = coreModule.selectedMenuComboCluster ?: restrictedItem
                // Main items pass through filterMainComboItems before listing; with none left, the
                // posted list is empty.
                val mainComboItems = menuController.filterMainComboItems(cluster.mainComboItems.toMutableList())
                _itemsData.postValue(prepareComboItems(mainComboItems))
            }
            // Anything else has no combo choice to make and goes on as it is.
            else -> _selectedItem.postValue(restrictedItem)
        }
    }

    private fun loadCombosForItem(item: Item) {
        coreModule.getComboMealsForItem(item.categoryId, item.subcategoryId, item.id, { response ->
            val mainComboItems = menuController.filterMainComboItems(
                response.mainComboItems?.toMutableList() ?: mutableListOf()
            )
            // The plain item always comes first, priced as itself.
            val data = mutableListOf(prepareSingleItem(item))
            if (mainComboItems.isNotEmpty()) {
                // The combo_meals header is only added when at least one combo is listed.
                data.add(ComboOverlayAdapterItem(ComboMealOverlayView.HEADER_TYPE, resources.getString("combo_meals")))
                data.addAll(prepareComboItems(mainComboItems))
            }
            // With no combo left the list holds only the item, which the overlay picks at once.
            _itemsData.postValue(data)
        }, { error ->
            // Without the combos the order goes on with the plain item.
            Log.w(TAG, "Combo meals for item ${item.id} could not be loaded", error)
            _selectedItem.postValue(item)
        })
    }

    private fun prepareSingleItem(item: Item): ComboOverlayAdapterItem {
        return ComboOverlayAdapterItem(
            ComboMealOverlayView.ITEM_TYPE,
            item.name,
            item,
            CurrencyUtils.getFormattedLocalizedCurrency(item.getPrice()),
            item.images.thumbnailSmall
        )
    }

    /**
     * Each combo is named by its combo meal, or by itself when the meal is null. It is priced with
     * the from_price text around its minimal price in the local currency.
     */
    private fun prepareComboItems(mainComboItems: List<MainComboItem>): List<ComboOverlayAdapterItem> {
        return mainComboItems.map { mainComboItem ->
            ComboOverlayAdapterItem(
                ComboMealOverlayView.ITEM_TYPE,
                mainComboItem.comboMeal?.getName() ?: mainComboItem.name,
                mainComboItem,
                resources.getString(
                    "from_price",
                    StringResourceParameter(
                        "price",
                        CurrencyUtils.getFormattedLocalizedCurrency(mainComboItem.minimalPrice)
                    )
                ),
                mainComboItem.images.thumbnailSmall
            )
        }
    }

    private companion object {
        /**
         * Log tag for a failed combo request.
         */
        const val TAG = "ComboOverlayViewModel"
    }
}
