/*
 * Carries a loyalty check-in: a typed code, optional coordinates, and a manual-entry flag
 * serialized as is_manual.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 *  Structures data representing Loyalty CheckIn Request body
 */
data class LoyaltyCheckInRequestBody(var type: String,
                                     var code: String,
                                     var latitude: Double?,
                                     var longitude: Double?,
                                     @SerializedName("is_manual") var isManual: Boolean) : RequestBody() {

    /**
     * These constants hold the two type strings. The constructor accepts any String and does not
     * check it against them.
     */
    companion object TYPE {
        const val TYPE_BARCODE = "barcode"
        const val TYPE_QR_CODE = "qrcode"
    }
}
