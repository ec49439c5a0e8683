/*
 * Gson reads the JSON codes "1", "2" and "3" as these types, which are also Java-serializable.
 */
package com.dorrifen.sdk.models.items

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class ReductionType : Serializable {
    @SerializedName("1")
    SET_PRICE,
    @SerializedName("2")
    AMOUNT,
    @SerializedName("3")
    PERCENTAGE
}
