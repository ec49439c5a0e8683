/*
 * Holds a store's delivery estimate, read from JSON through Gson names and passed between Android
 * components through a hand-written Parcelable. The estimate stays an ISO 8601 string and is
 * turned into a Date only when asked for.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.utils.DateUtils
import java.util.Date

class DeliveryPromise(
    val token: String?,
    @SerializedName("store_id")
    val storeId: Int,
    @SerializedName("estimated_delivery_time")
    val estimatedDeliveryTime: String?
) : Parcelable {
    /**
     * Fields are read in the same order writeToParcel writes them: string, int, string. Changing
     * one side without the other misreads the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readInt(), parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeInt(storeId)
        parcel.writeString(estimatedDeliveryTime)
    }

    override fun describeContents(): Int = 0

    /**
     * Parsed anew on every access, and the result is not cached.
     */
    val estimatedTime: Date get() = DateUtils.getDateForISO8601String(estimatedDeliveryTime)

    companion object CREATOR : Parcelable.Creator<DeliveryPromise> {
        override fun createFromParcel(parcel: Parcel): DeliveryPromise = DeliveryPromise(parcel)
        override fun newArray(size: Int): Array<DeliveryPromise?> = arrayOfNulls(size)
    }
}
