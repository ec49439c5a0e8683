/*
 * Describes the gift card setup for one brand as read by Gson: buy and add-funds URLs, an image,
 * and the scan code format.
 */
package com.dorrifen.sdk.models.gift_cards

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.Images

data class GiftCardConfig (
    var id: Long,
    @SerializedName("brand_id")
    var brandId: Long,
    //barcode | qr_code
    @SerializedName("scan_code_type")
    var scanCodeType: String,
    @SerializedName("gift_card_buy_url")
    var giftCardBuyUrl: String,
    @SerializedName("gift_card_add_funds_url")
    var giftCardAddFundsUrl: String,
    var image: Images
) {
    /**
     * Constants for the two scanCodeType values given in the field's comment.
     */
    companion object {
        val GIFT_CARD_SCAN_CODE_TYPE_BARCODE = "barcode"
        val GIFT_CARD_SCAN_CODE_TYPE_QR_CODE = "qr_code"
    }
}
