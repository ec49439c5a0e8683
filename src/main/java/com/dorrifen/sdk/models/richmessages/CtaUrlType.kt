package com.dorrifen.sdk.models.richmessages

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Gson maps each constant from its serialized name, so a JSON value matching none of them
 * deserializes to null rather than failing; renaming a string breaks parsing.
 */
@Keep
enum class CtaUrlType {
    // Call to action type for an external web page.
    @SerializedName("external_web_link")
    EXTERNAL_WEB_LINK,

    // Call to action type for an internal web page.
    @SerializedName("internal_web_link")
    INTERNAL_WEB_LINK,

    // Call to action type for navigate to deeplink.
    @SerializedName("deep_link")
    DEEP_LINK,

    // Call to action that retrieves a rich message.
    @SerializedName("drill_down")
    DRILL_DOWN
}
