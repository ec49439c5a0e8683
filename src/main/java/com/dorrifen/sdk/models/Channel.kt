package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * A channel of a loyalty program, such as "pos" or "kiosk", and whether it is on.
 */
data class Channel(
    val name: String,
    @SerializedName("is_enabled")
    val isEnabled: Boolean
)
