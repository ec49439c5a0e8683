/*
 * Describes a food category that Gson parses from an id and a translated name, and makes it
 * Parcelable. The id becomes a Type constant, which also supplies a one-letter tag. writeToParcel
 * and CREATOR must keep the same field order.
 */
package com.dorrifen.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FoodType(
    @SerializedName("id")
    val foodTypeKey: Type? = null,
    @SerializedName("translated_name")
    var foodTypeName: String? = null
) : Parcelable {

    enum class Type {
        @SerializedName("vegan") VEGAN,
        @SerializedName("vegetarian") VEGETARIAN,
        @SerializedName("alcohol") ALCOHOL,
        UNKNOWN;

        /**
         * Maps each of the three known constants to its letter, and UNKNOWN takes the else branch.
         */
        val foodTypeTag: String get() {
            return when (this) {
                VEGAN -> "B"
                VEGETARIAN -> "A"
                ALCOHOL -> "C"
                else -> ""
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A 0/1 flag comes before the optional key, so the reader knows whether a name string
        // follows.
        if (foodTypeKey == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(foodTypeKey!!.name)
        }
        dest.writeString(foodTypeName)
    }

    companion object CREATOR : Parcelable.Creator<FoodType> {
        override fun createFromParcel(parcel: Parcel): FoodType {
            return FoodType(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The name was written from Type.name, so valueOf finds the same constant on
                    // the way back.
                    Type.valueOf(parcel.readString()!!)
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FoodType?> {
            return arrayOfNulls(size)
        }
    }

}
