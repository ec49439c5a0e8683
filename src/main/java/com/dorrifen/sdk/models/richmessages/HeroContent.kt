package com.dorrifen.sdk.models.richmessages

import android.os.Parcelable
import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Hero content. Image or video.
 */
@Keep
@Parcelize
data class HeroContent(
    var type: HeroContentType?,
    var url: String? = null,
    @SerializedName("alt_text") var altText: String? = null,
    @SerializedName("initial_frame") var initialFrame: String? = null
) : Parcelable
