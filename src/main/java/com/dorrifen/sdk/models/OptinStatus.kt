/*
 * Maps the lowercase opt-in status strings in JSON to constants. A string not listed here decodes
 * to null.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * PENDING means the customer has not answered yet.
 */
enum class OptinStatus {
    @SerializedName("pending")
    PENDING,
    @SerializedName("confirmed")
    CONFIRMED,
    @SerializedName("disabled")
    DISABLED
}
