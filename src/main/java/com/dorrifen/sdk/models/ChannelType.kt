/*
 * Gson reads "mobile_discount" into the one constant; any other value gives null.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

enum class ChannelType {
    @SerializedName("mobile_discount")
    MOBILE_DISCOUNT
}
