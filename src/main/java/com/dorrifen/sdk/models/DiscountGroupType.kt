/*
 * Gson maps the type_id strings "1" and "2" to these constants.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class DiscountGroupType : Serializable {
    @SerializedName("1") MENU_ITEM,
    @SerializedName("2") COMBO_MEAL
}
