/*
 * Models a single-gift-card response; the card lives in the nested data object, which is parsed as
 * this same class.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.gift_cards.GiftCard

class GetOneGiftCardResponse: BaseResponse<GetOneGiftCardResponse>() {

    @SerializedName("gift_card")
    private var giftCard: GiftCard? = null

    // Public API Methods
    fun getGiftCard(): GiftCard? {
        return data.giftCard
    }
}
