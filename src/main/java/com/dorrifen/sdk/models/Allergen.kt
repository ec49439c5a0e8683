/*
 * Parcelable allergen with hand-written parceling. writeToParcel and createFromParcel must keep
 * the same field order, id then name, and a null name read back becomes an empty string.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable

data class Allergen(
    val id: Long = 0,
    val name: String = ""
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Allergen> {
        override fun createFromParcel(parcel: Parcel): Allergen =
            Allergen(parcel.readLong(), parcel.readString().orEmpty())

        override fun newArray(size: Int): Array<Allergen?> = arrayOfNulls(size)
    }
}
