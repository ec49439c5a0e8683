/*
 * Holds a tip configuration made of an id, a property list and an integer state. It writes these
 * into a Parcel as the id, a property count, each property and then the state, and CREATOR reads
 * them back in that same order.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable

data class Tips(
        val id: Int,
        val properties: ArrayList<Property>,
        val state: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(properties.size)
        for (property in properties) {
            property.writeToParcel(dest, flags)
        }
        dest.writeInt(state)
    }

    companion object CREATOR : Parcelable.Creator<Tips> {
        override fun createFromParcel(parcel: Parcel): Tips {
            return Tips(
                    id = parcel.readInt(),
                    properties = (0 until parcel.readInt()).map {
                        // Reads exactly as many properties as the count written before them.
                        Property.CREATOR.createFromParcel(parcel)
                    } as ArrayList<Property>,
                    state = parcel.readInt())
        }

        override fun newArray(size: Int): Array<Tips?> {
            return arrayOfNulls(size)
        }
    }
}
