package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.PPProperties

/**
 *  Structures data representing Tokenization Authorization
 */
data class AuthTokenizationRequestBody(
        @SerializedName("payment_processor_id") var paymentProcessorId: Int,
        var properties: PPProperties) : RequestBody()
