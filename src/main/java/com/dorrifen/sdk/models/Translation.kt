/*
 * Holds localized text fields and an optional image, decoded from JSON using Gson field names and
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must keep the same field order: three strings, then an image presence flag followed by the
 * image's own fields, then two strings.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Translation (
    val name: String? = null,
    val description: String? = null,
    val introduction: String? = null,
    val image: Images? = null,

    @SerializedName("welcome_message")
    val welcomeMessage: String? = null,

    @SerializedName("custom_name")
    val customName: String? = null

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(introduction)
        // The int flag tells the reader whether image fields follow. A 0 means nothing was written
        // for the image, so the reader must not try to decode any image fields.
        if (image == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            image.writeToParcel(dest, flags)
        }
        dest.writeString(welcomeMessage)
        dest.writeString(customName)
    }

    companion object CREATOR : Parcelable.Creator<Translation> {
        override fun createFromParcel(parcel: Parcel): Translation {
            return Translation(
                name = parcel.readString(),
                description = parcel.readString(),
                introduction = parcel.readString(),
                image = if (parcel.readInt() == 0) null else Images.CREATOR.createFromParcel(parcel),
                welcomeMessage = parcel.readString(),
                customName = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Translation?> {
            return arrayOfNulls(size)
        }
    }
}
