/*
 * Models one selectable price level with its name, state, visibility, calories and two price
 * sources, for Gson decoding and Parcelable transfer. The price property picks which source
 * applies, and translatedName picks a display name. writeToParcel emits fields in constructor
 * order, using 0/1 ints for booleans and presence flags before nullable values. Creator passes its
 * reads straight into the constructor in that same order.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PriceLevel(
        val id: Long = 0,
        private val name: String? = "",
        val state: State = State.DISABLED,
        @SerializedName("is_visible")
        val isVisible: Boolean = false,
        private val translations: Translation? = null,
        val calories: Int? = null,
        @SerializedName("price_by_order_type")
        var priceByOrderType: Int? = null,
        @SerializedName("price")
        private val receiptPrice: Int = 0,
        @SerializedName("selected")
        var isSelected: Boolean = false
) : Parcelable, IPrice {

    /**
     * A non-empty translated name wins. An empty one falls back to name, and a missing translation
     * also uses name, which ends at an empty string when name is null.
     */
    val translatedName get() = translations?.name?.ifEmpty { name } ?: name ?: ""

    /**
     * Order-type pricing overrides the receipt price: with priceByOrderType null and price 350 the
     * result is 350, and with priceByOrderType 400 it is 400.
     */
    override val price: Int
        get() = priceByOrderType ?: receiptPrice

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(state.name)
        parcel.writeInt(if (isVisible) 1 else 0)

        translations.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // The nested translation writes itself here, so Translation.CREATOR must read
                // exactly what it writes, or every later field is misread.
                it.writeToParcel(parcel, flags)
            }
        }

        calories.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        priceByOrderType.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        parcel.writeInt(receiptPrice)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    class Creator : Parcelable.Creator<PriceLevel> {
        override fun createFromParcel(parcel: Parcel): PriceLevel {
            return PriceLevel(
                    parcel.readLong(),
                    parcel.readString(),
                    State.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else Translation.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PriceLevel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceLevel> = Creator()
    }
}
