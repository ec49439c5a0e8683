/*
 * Holds an amount and a default flag. With no Gson annotations, JSON keys match the property
 * names. The parcel form is the amount followed by the flag as 1 or 0, and Creator reads them back
 * in that order.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable

data class Property(val amount: Int, val is_default: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
        parcel.writeInt(if (is_default) 1 else 0)
    }

    class Creator : Parcelable.Creator<Property> {
        override fun createFromParcel(parcel: Parcel): Property {
            return Property(parcel.readInt(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Property?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Property> = Creator()
    }
}
