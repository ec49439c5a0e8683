/*
 * Decodes the numeric states 1 and 2 from JSON. Parcels in Venue, News and MenuLanguage store the
 * ordinal instead, so the order of the constants matters.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * State of a menu entity, venue or card type. Parcels store it by constant name, so the names must
 * stay stable.
 */
enum class State {
    @SerializedName("1")
    ACTIVE,
    @SerializedName("2")
    DISABLED
}
