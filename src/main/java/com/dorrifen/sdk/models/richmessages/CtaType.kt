package com.dorrifen.sdk.models.richmessages

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Call to action type.
 *
 * @see [Cta]
 */
@Keep
enum class CtaType {
    // Primary type of call to action.
    @SerializedName("primary")
    PRIMARY,

    // Secondary type of call to action.
    @SerializedName("secondary")
    SECONDARY
}
