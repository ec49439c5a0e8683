/*
 * Models a gift-card list response; the payload is parsed as this same class and held in the base
 * response's data.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.gift_cards.GiftCard

class GetAllGiftCardResponse: BaseResponse<GetAllGiftCardResponse>() {

    @SerializedName("gift_cards")
    private var giftCards: List<GiftCard>? = null

    // Public API Methods
    fun getGiftCards(): List<GiftCard>? {
        // Reads the list from data, not from this object's own field.
        return data.giftCards
    }
}
