/*
 * Drives a gift card list screen. onCreate posts the fixed labels, the buy button visibility as a
 * View constant and the buy URL once. onResume fetches all cards each time, and the result toggles
 * either the empty-state text or the list. It is a plain class rather than an androidx ViewModel,
 * so its creator controls its lifetime.
 */
package com.dorrifen.menuwhite.viewmodels.giftcards

import android.view.View
import androidx.lifecycle.LiveData

import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.models.gift_cards.GiftCard
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetAllGiftCardResponse
import com.dorrifen.sdk.resources.StringResourceManager

class GiftCardsListViewModel(
    val coreModule: MenuCoreModule,
    val resources: StringResourceManager
) {

    private val _title = SingleLiveEvent<String?>()
    /**
     * Holds View.VISIBLE or View.GONE rather than a Boolean.
     */
    private val _gcShowBuy = SingleLiveEvent<Int>()
    private val _gcBuyUrl = SingleLiveEvent<String?>()
    private val _gcBuy = SingleLiveEvent<String?>()
    private val _gcAdd = SingleLiveEvent<String?>()
    private val _emptyListDesc = SingleLiveEvent<String?>()
    private val _emptyListDescVisibility = SingleLiveEvent<Int>()
    private val _giftCarsList = SingleLiveEvent<List<GiftCard>>()

    val title: LiveData<String?> get() = _title
    val gcShowBuy: LiveData<Int> get() = _gcShowBuy
    val gcBuyUrl: LiveData<String?> get() = _gcBuyUrl
    val gcBuy: LiveData<String?> get() = _gcBuy
    val gcAdd: LiveData<String?> get() = _gcAdd
    val emptyListDesc: LiveData<String?> get() = _emptyListDesc
    val emptyListDescVisibility: LiveData<Int> get() = _emptyListDescVisibility
    val giftCarsList: LiveData<List<GiftCard>> get() = _giftCarsList

    fun onCreate(){
        _title.postValue(resources.getString("giftCard_plural"))
        _gcAdd.postValue(resources.getString("add_gift_card"))
        _gcBuy.postValue(resources.getString("buy_gift_card"))
        _emptyListDesc.postValue(resources.getString("gift_cards_list_empty_state"))
        // Visibility comes from hasGiftCardBuyUrl, while the URL is posted regardless of that
        // check.
        val showGCBuy = if (coreModule.hasGiftCardBuyUrl()) View.VISIBLE else View.GONE
        _gcShowBuy.postValue(showGCBuy)
        _gcBuyUrl.postValue(coreModule.giftCardBuyUrl)
    }

    /**
     * Refetches on every resume, so the list reflects cards added while the screen was away.
     */
    fun onResume(){
        callGiftCardsAPI()
    }

    private fun callGiftCardsAPI() {
        coreModule.getAllGiftCards({ getAllGiftCardResponse: GetAllGiftCardResponse ->
            if (null == getAllGiftCardResponse.getGiftCards() || getAllGiftCardResponse.getGiftCards()!!.isEmpty()) {
                // On a null or empty list only the empty text is shown; the list observable gets
                // no new value.
                _emptyListDescVisibility.postValue(View.VISIBLE)
            } else {
                _emptyListDescVisibility.postValue(View.GONE)
                _giftCarsList.postValue(getAllGiftCardResponse.getGiftCards()!!)
            }
        }) {
            // A failed request is shown like an empty list, and the error itself is dropped.
            _emptyListDescVisibility.postValue(View.VISIBLE)
        }
    }

}
