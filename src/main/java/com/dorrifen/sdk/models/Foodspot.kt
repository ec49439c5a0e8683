/*
 * Models a food venue location read by Gson, including ids, discount, address, coordinates,
 * serving times and order limits, and makes it Parcelable. writeToParcel and
 * CREATOR.createFromParcel are a matched pair: each field is written and read in constructor
 * order, so adding or reordering a field means changing both. Serving times are nested as
 * ServingTime parcels. isOpen combines their presence with ServingTimeUtil's check.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.utils.ServingTimeUtil

data class Foodspot(

    var id: Long,
    @SerializedName("area_id")
    val areaId: Long,
    @SerializedName("venue_id")
    val venueId: Long,
    @SerializedName("country_id")
    val countryId: Int,
    @SerializedName("discount")
    val discountPercent: Float,

    val country: Country?,
    val name: String?,
    val code: String?,
    val address: String?,
    val city: String?,
    val zip: String?,
    val latitude: Double,
    val longitude: Double,
    val apartment: String?,
    val note: String?,
    @SerializedName("serving_times")
    val servingTimes: List<ServingTime>?,
    @SerializedName("min_order_amount")
    val minOrderAmount: Long,
    val subsidy: Long

) : Parcelable {

    /**
     * False when servingTimes is null or empty, and ServingTimeUtil is not called in that case;
     * otherwise the util's result decides.
     */
    val isOpen: Boolean
        get() = servingTimes?.any() == true && ServingTimeUtil.isSelectedDateInServingTimes(servingTimes)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(areaId)
        dest.writeLong(venueId)
        dest.writeInt(countryId)
        dest.writeFloat(discountPercent)
        // Country is written as a nested Parcelable, and the reader passes Foodspot's class loader
        // to restore it.
        dest.writeParcelable(country, flags)
        dest.writeString(name)
        dest.writeString(code)
        dest.writeString(address)
        dest.writeString(city)
        dest.writeString(zip)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(apartment)
        dest.writeString(note)
        // Layout is flag 0 alone for null; otherwise flag 1, then the count, then each entry, so
        // two serving times give 1, 2, entry, entry.
        if (servingTimes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(servingTimes.size)
            for (servingTime in servingTimes) {
                servingTime.writeToParcel(dest, flags)
            }
        }
        // These two longs come last on both sides, after the serving-time block.
        dest.writeLong(minOrderAmount)
        dest.writeLong(subsidy)
    }

    companion object CREATOR : Parcelable.Creator<Foodspot> {
        override fun createFromParcel(parcel: Parcel): Foodspot {
            return Foodspot(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readParcelable(Foodspot::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else ArrayList<ServingTime>().let {
                    // The count is read only after a nonzero flag, which mirrors the writer,
                    // because a null list wrote just the flag.
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        // Each entry is read with ServingTime's CREATOR, obtained through
                        // parcelableCreator, and consumes what its writeToParcel wrote above.
                        it.add(kotlinx.parcelize.parcelableCreator<ServingTime>().createFromParcel(parcel))
                    }
                    it
                },
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<Foodspot?> {
            return arrayOfNulls(size)
        }
    }
}
