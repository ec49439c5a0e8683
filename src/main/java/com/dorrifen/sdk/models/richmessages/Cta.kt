package com.dorrifen.sdk.models.richmessages

import android.os.Parcelable
import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Call to action that will trigger an action on a general rich message
 */
@Keep
@Parcelize
data class Cta(
    var type: CtaUrlType,
    var link: String,
    var label: String,
    @SerializedName("cta_type") var ctaType: CtaType
) : Parcelable
