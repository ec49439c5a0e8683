package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.PPProperties

/**
 *  Structures data representing the authorization of an order payment (3DS or CVV recollection)
 */
data class AuthPaymentRequestBody(
        @SerializedName("payment_processor_id") var paymentProcessorId: Int,
        var properties: PPProperties) : RequestBody()
