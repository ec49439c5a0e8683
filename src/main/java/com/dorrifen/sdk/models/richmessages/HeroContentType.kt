/*
 * Lists the two kinds of hero content, image or video, mapped from lowercase JSON strings through
 * Gson.
 */
package com.dorrifen.sdk.models.richmessages

import android.os.Parcelable
import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelable lets a HeroContent carrying this type be parcelized.
 */
@Keep
@Parcelize
enum class HeroContentType : Parcelable {
    // Image content type.
    @SerializedName("image")
    IMAGE,

    // Video content type.
    @SerializedName("video")
    VIDEO
}
