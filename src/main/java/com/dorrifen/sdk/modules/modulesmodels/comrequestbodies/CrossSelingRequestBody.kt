package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.OrderType

/**
 * Structures data representing the cart items the cross-selling recommendations are asked for
 */
data class CrossSelingRequestBody(
        @SerializedName("order_type") var orderType: OrderType,
        @SerializedName("item_ids") var itemIds: List<Long>) : RequestBody()
