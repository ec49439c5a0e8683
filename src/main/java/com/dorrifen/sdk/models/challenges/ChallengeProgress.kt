/*
 * Holds a challenge's step counts and icon URLs, filled by Gson from JSON and passed between
 * Android components as a Parcelable. The parcel is read by position, so writeToParcel and
 * createFromParcel must keep the same order: two ints, then two nullable strings.
 */
package com.dorrifen.sdk.models.challenges

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * How far the customer is in a challenge. The icons are the challenge's step icons, copied here by
 * the screens that draw the steps.
 */
data class ChallengeProgress(
    @SerializedName("completed_steps")
    var completedSteps: Int = 0,
    @SerializedName("total_steps")
    var totalSteps: Int = 0,
    @SerializedName("icon_url")
    var iconUrl: String? = null,
    @SerializedName("icon_completed_url")
    var iconCompletedUrl: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(completedSteps)
        dest.writeInt(totalSteps)
        dest.writeString(iconUrl)
        dest.writeString(iconCompletedUrl)
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<ChallengeProgress> {
        override fun createFromParcel(parcel: Parcel): ChallengeProgress = ChallengeProgress(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<ChallengeProgress?> = arrayOfNulls(size)
    }
}
