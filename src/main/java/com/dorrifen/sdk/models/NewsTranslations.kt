/*
 * Holds a news item's translated title, article and optional image, and is Parcelable. The two
 * nullable strings are written first, then a 0/1 flag, then the image's own parcel data only when
 * the flag is 1. createFromParcel reads them back in that same order.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable

data class NewsTranslations(
    val title: String? = null,
    val article: String? = null,
    val image: Images? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(article)
        if (image == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            image.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<NewsTranslations> {
        override fun createFromParcel(parcel: Parcel): NewsTranslations {
            val title = parcel.readString()
            val article = parcel.readString()
            // A 0 flag means no image data was written, so nothing more is read for it.
            val image = if (parcel.readInt() == 0) null else Images.CREATOR.createFromParcel(parcel)
            return NewsTranslations(title, article, image)
        }

        override fun newArray(size: Int): Array<NewsTranslations?> = arrayOfNulls(size)
    }
}
