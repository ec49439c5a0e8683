/*
 * Id 1 reads as MAIN and 2 as SIDE; UNKNOWN has no JSON name, so Gson never produces it directly.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * The serialized names map the numeric type ids to constants; any other id leaves the group's
 * default, UNKNOWN.
 */
enum class ComboGroupType {
    @SerializedName("1")
    MAIN,
    @SerializedName("2")
    SIDE,
    UNKNOWN
}
