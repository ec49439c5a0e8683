package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.PPProperties

/**
 * Structures data sent to a processor's approval URL once the customer approved the payment
 * method
 */
data class ApprovalRequestBody(
        @SerializedName("payment_processor_id") var paymentProcessorId: Int,
        var properties: PPProperties) : RequestBody()
