/*
 * Gson maps the JSON values "1" and "2" to these levels.
 */
package com.dorrifen.sdk.models.items

import com.google.gson.annotations.SerializedName

enum class ReductionLevel {
    @SerializedName("1")
    ORDER_LEVEL,
    @SerializedName("2")
    ITEMS_LEVEL
}
