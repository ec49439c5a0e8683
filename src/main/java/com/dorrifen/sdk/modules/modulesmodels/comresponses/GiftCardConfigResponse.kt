/*
 * Models the brand gift-card configuration response, with the configuration parsed from the nested
 * data object.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.gift_cards.GiftCardConfig

class GiftCardConfigResponse: BaseResponse<GiftCardConfigResponse>() {

    @SerializedName("gift_card_configuration")
    private var giftCardConfig: GiftCardConfig? = null

    // Public API Methods
    fun getGiftCardConfig(): GiftCardConfig? {
        // Reads data's private field, which compiles only because data is typed as this same
        // class.
        return data.giftCardConfig
    }

}
