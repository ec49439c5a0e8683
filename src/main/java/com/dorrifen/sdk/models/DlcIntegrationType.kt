/*
 * Gson maps the JSON type_id value to a constant by matching it against these serialized names.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

enum class DlcIntegrationType {
    @SerializedName("1")
    PLANE,
    @SerializedName("2")
    PUNCH
}
