package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName

/**
 * Structures data representing the start of an order payment with a stored payment method
 */
data class PaymentInitRequestBody(
        @SerializedName("order_id") var orderId: Long,
        @SerializedName("payment_method_id") var paymentMethodId: Long?) : RequestBody()
