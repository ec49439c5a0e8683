/*
 * Describes one order type's pricing link, a numeric id plus an optional price configuration type,
 * decoded from JSON by Gson and passed between Android components as a Parcelable. writeToParcel
 * and Creator must keep the same field order.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderTypeConfiguration(
    @SerializedName("type_id")
    val orderTypeId: Int = 0,
    @SerializedName("price_configuration")
    val priceConfiguration: PriceConfiguration.Type? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderTypeId)

        // A presence flag comes before the optional value, so a lone 0 means null and a 1 is
        // followed by the enum constant's name.
        priceConfiguration.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(it.name)
            }
        }
    }

    class Creator : Parcelable.Creator<OrderTypeConfiguration> {
        override fun createFromParcel(parcel: Parcel): OrderTypeConfiguration {
            return OrderTypeConfiguration(
                parcel.readInt(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // valueOf throws if the written name matches no constant of
                    // PriceConfiguration.Type.
                    PriceConfiguration.Type.valueOf(parcel.readString()!!)
                }
            )
        }

        override fun newArray(size: Int): Array<OrderTypeConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderTypeConfiguration> = Creator()
    }
}
