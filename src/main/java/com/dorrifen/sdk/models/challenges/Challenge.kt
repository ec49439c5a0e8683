/*
 * Carries one challenge's data as Gson decodes it from snake_case JSON keys, including its
 * progress entries and occurrence, and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the fields in declaration order, putting the length of the progress list
 * before its entries and storing occurrence by constant name. CREATOR.createFromParcel reads them
 * back in exactly that order and rebuilds the object by position. Adding, removing or reordering
 * any field means both methods must change together.
 */
package com.dorrifen.sdk.models.challenges

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Challenge (
    var id: Int,

    @SerializedName("challenge_progress")
    var challengeProgress: ArrayList<ChallengeProgress> = arrayListOf(),

    var name: String,
    var description: String,

    @SerializedName("image_url")
    var imageUrl: String,

    @SerializedName("icon_url")
    var iconUrl: String,

    @SerializedName("icon_completed_url")
    var iconCompletedUrl: String,

    @SerializedName("start_date")
    var startDate: String,

    @SerializedName("end_date")
    var endDate: String,

    @SerializedName("gift_reason")
    var giftReason: String,

    var miscellaneous: String,

    @SerializedName("challenge_reach")
    var challengeReach: String,

    @SerializedName("challenge_status")
    var challengeStatus: String,

    @SerializedName("challenge_type")
    var challengeType: String,

    var occurrence: ChallengeOccurrence,

    @SerializedName("past_completions")
    var pastCompletions: Int

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        // The count tells the reader how many ChallengeProgress entries to decode. For example,
        // two entries write 2 followed by each entry's fields, and an empty list writes just 0.
        dest.writeInt(challengeProgress.size)
        challengeProgress.forEach { progress -> progress.writeToParcel(dest, flags) }
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(imageUrl)
        dest.writeString(iconUrl)
        dest.writeString(iconCompletedUrl)
        dest.writeString(startDate)
        dest.writeString(endDate)
        dest.writeString(giftReason)
        dest.writeString(miscellaneous)
        dest.writeString(challengeReach)
        dest.writeString(challengeStatus)
        dest.writeString(challengeType)
        // Stored by constant name (SINGLE or MULTIPLE), not by its Gson value, and restored with
        // valueOf, which throws IllegalArgumentException for any other string.
        dest.writeString(occurrence.name)
        dest.writeInt(pastCompletions)
    }

    companion object CREATOR : Parcelable.Creator<Challenge> {
        override fun createFromParcel(parcel: Parcel): Challenge {

            val id = parcel.readInt()

            val challengeProgressSize = parcel.readInt()
            val challengeProgressList = ArrayList<ChallengeProgress>(challengeProgressSize)
            // Each entry is decoded from the current parcel position, so all entries must be read
            // before the name string that follows them.
            for (i in 0 until challengeProgressSize)
                challengeProgressList.add(ChallengeProgress.CREATOR.createFromParcel(parcel))

            // Every string property is non-null and is written as a non-null string, so !! throws
            // NullPointerException only if a null is read at this position.
            val name = parcel.readString()!!

            val description = parcel.readString()!!

            val imageUrl = parcel.readString()!!

            val iconUrl = parcel.readString()!!

            val iconCompletedUrl = parcel.readString()!!

            val startDate = parcel.readString()!!

            val endDate = parcel.readString()!!

            val giftReason = parcel.readString()!!

            val miscellaneous = parcel.readString()!!

            val challengeReach = parcel.readString()!!

            val challengeStatus = parcel.readString()!!

            val challengeType = parcel.readString()!!

            val occurrence = ChallengeOccurrence.valueOf(parcel.readString()!!)

            val pastCompletions = parcel.readInt()

            // Arguments are positional, so their order must match the constructor's parameter
            // order and not the parcel's.
            return Challenge(
                id,
                challengeProgressList,
                name,
                description,
                imageUrl,
                iconUrl,
                iconCompletedUrl,
                startDate,
                endDate,
                giftReason,
                miscellaneous,
                challengeReach,
                challengeStatus,
                challengeType,
                occurrence,
                pastCompletions
            )
        }

        override fun newArray(size: Int): Array<Challenge?> {
            return arrayOfNulls(size)
        }
    }
}
