/*
 * Fetches all gift cards and posts them into a LiveData that every loader shares through the
 * companion. Each getHomeGiftCards call starts a new fetch and returns the LiveData at once; a
 * failed call posts an empty list.
 */
package com.dorrifen.menuwhite.loaders

import androidx.lifecycle.MutableLiveData
import com.dorrifen.sdk.models.gift_cards.GiftCard
import com.dorrifen.sdk.modules.MenuCoreModule

class GiftCardsListLoader {
    companion object {
        private var instance: GiftCardsListLoader? = null

        private val giftCards: MutableLiveData<List<GiftCard>> = MutableLiveData()

        fun get(): GiftCardsListLoader {
            return if (instance != null) {
                instance!!
            } else {
                GiftCardsListLoader()
            }
        }
    }

    fun getHomeGiftCards(): MutableLiveData<List<GiftCard>> {
        callGiftCardsAPI()

        return giftCards
    }

    private fun callGiftCardsAPI() {
        MenuCoreModule.get().getAllGiftCards({ response ->
            giftCards?.postValue(response.getGiftCards())
        }, { _ ->
            giftCards?.postValue(emptyList())
        })
    }
}
