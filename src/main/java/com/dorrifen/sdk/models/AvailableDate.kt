package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A day of the ordering-in-advance calendar and whether the venue works on it.
 */
data class AvailableDate(
    @SerializedName("date")
    val date_2: Date? = null,
    val working: Boolean = false
)
