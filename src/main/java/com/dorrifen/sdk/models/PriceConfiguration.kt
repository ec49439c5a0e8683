/*
 * Holds an optional list of per-order-type settings and defines the configuration types that Gson
 * reads from the JSON strings "2" through "7". Parceling writes a presence flag, then the list
 * size, then each OrderTypeConfiguration through its own writeToParcel; Creator reads them back in
 * that order through OrderTypeConfiguration.CREATOR.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PriceConfiguration(
    @SerializedName("order_types")
    val orderTypeConfigurations: MutableList<OrderTypeConfiguration>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        orderTypeConfigurations.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // Items carry no null marker of their own, so the count alone tells the reader how
                // many records follow; for two items the parcel holds 1, 2, then the first item's
                // fields, then the second's.
                parcel.writeInt(it.size)
                it.forEach { orderTypeConfiguration ->
                    orderTypeConfiguration.writeToParcel(parcel, flags)
                }
            }
        }
    }

    /**
     * Gson maps each constant to its SerializedName string, while the parcel stores the constant's
     * name instead.
     */
    enum class Type {
        @SerializedName("2")
        PRICE_CONFIGURATION_2,
        @SerializedName("3")
        PRICE_CONFIGURATION_3,
        @SerializedName("4")
        PRICE_CONFIGURATION_4,
        @SerializedName("5")
        PRICE_CONFIGURATION_5,
        @SerializedName("6")
        PRICE_CONFIGURATION_6,
        @SerializedName("7")
        PRICE_CONFIGURATION_7
    }

    class Creator : Parcelable.Creator<PriceConfiguration> {
        override fun createFromParcel(parcel: Parcel): PriceConfiguration {
            return PriceConfiguration(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    MutableList(size) {
                        OrderTypeConfiguration.CREATOR.createFromParcel(parcel)
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<PriceConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceConfiguration> = Creator()
    }
}
