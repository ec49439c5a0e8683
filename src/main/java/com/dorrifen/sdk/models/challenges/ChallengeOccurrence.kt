/*
 * Challenge occurrence kinds; Gson maps them from the JSON strings "single" and "multiple".
 */
package com.dorrifen.sdk.models.challenges

import com.google.gson.annotations.SerializedName

enum class ChallengeOccurrence {
    @SerializedName("single")
    SINGLE,

    @SerializedName("multiple")
    MULTIPLE
}
