/*
 * Maps the JSON opt-in type "gdpr" to the single constant GDPR.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

enum class OptinType {
    @SerializedName("gdpr")
    GDPR
}
