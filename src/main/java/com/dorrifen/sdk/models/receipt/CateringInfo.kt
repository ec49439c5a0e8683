package com.dorrifen.sdk.models.receipt

import android.os.Parcelable
import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Specific details about a catering receipt.
 */
@Keep
@Parcelize
data class CateringInfo(
    @SerializedName("number_of_people") val numberOfPeople: Int,
    @SerializedName("special_instructions") val specialInstructions: String
) : Parcelable
