/*
 * Shows one challenge on a details screen. getArguments stores the Challenge taken from a Bundle,
 * and getData then turns it into display values posted to separate observable streams: title,
 * description, progress text, image, progress entry and past-completion count. getArguments must
 * run first, since getData does nothing while no challenge is stored. Only the first entry of the
 * challenge's progress list is used, and getExpiresDays derives the expiry text from the end date
 * and the brand's timezone offset.
 */
package com.dorrifen.menuwhite.viewmodels.challenges

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.models.challenges.Challenge
import com.dorrifen.sdk.models.challenges.ChallengeProgress
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class ChallengeDetailsViewModel : ViewModel() {
    /**
     * Goes between the step-count text and the expiry text, and only when an end date exists.
     */
    private val separator = " • "

    private var challenge: Challenge? = null

    private val _title = SingleLiveEvent<String>()
    val title: LiveData<String> = _title

    private val _progress = SingleLiveEvent<String>()
    val progress: LiveData<String> = _progress

    private val _completionNumber = SingleLiveEvent<String>()
    val completionNumber: LiveData<String> = _completionNumber

    private val _completionNumberVisibility = SingleLiveEvent<Int>()
    val completionNumberVisibility: LiveData<Int> = _completionNumberVisibility

    private val _description = SingleLiveEvent<String>()
    val description: LiveData<String> = _description

    private val _challengeImageUrl = SingleLiveEvent<String>()
    val challengeImageUrl: LiveData<String> = _challengeImageUrl

    private val _challengeProgress = SingleLiveEvent<ChallengeProgress>()
    val challengeProgress: LiveData<ChallengeProgress> = _challengeProgress


    fun getArguments(arg: Bundle) {
        // Reads the Challenge under the "challenge_extra" key. If the bundle lacks it, challenge
        // stays null and getData posts nothing.
        challenge = arg.getParcelable<Challenge>("challenge_extra")
    }

    fun getData() {
        if (challenge != null) {
            _title.postValue(challenge!!.name)
            _description.postValue(challenge!!.description)

            // Assumes challengeProgress has at least one entry, because indexing an empty list
            // throws.
            val subtitle = StringResourceManager.get().getString(
                "x_out_of_y",
                StringResourceParameter("numberX", challenge!!.challengeProgress[0].completedSteps),
                StringResourceParameter("numberY", challenge!!.challengeProgress[0].totalSteps)
            )

            var subtitle2 = ""
            // Without an end date the progress text is the step count alone. With one, the expiry
            // text follows after the separator.
            if (!challenge!!.endDate.isEmpty()) {
                subtitle2 = subtitle + separator + StringResourceManager.get().getString(
                    "offer_expires_days",
                    StringResourceParameter("number", getExpiresDays(challenge!!))
                )
            }
            else subtitle2 = subtitle

            _progress.postValue(subtitle2)

            val progress =  challenge!!.challengeProgress[0]
            // The challenge's icon URLs are written onto the first progress entry, which is the
            // entry read into progress above. Observers of challengeProgress therefore receive it
            // with both icons set.
            challenge!!.challengeProgress[0].iconUrl = challenge!!.iconUrl
            challenge!!.challengeProgress[0].iconCompletedUrl = challenge!!.iconCompletedUrl
            _challengeProgress.postValue(progress)

            _challengeImageUrl.postValue(challenge!!.imageUrl)
            // The count text is posted even when the count is zero. In that case only its
            // visibility turns GONE.
            _completionNumberVisibility.postValue( if (challenge!!.pastCompletions > 0) View.VISIBLE else View.GONE )
            _completionNumber.postValue(
                StringResourceManager.get().getString(
                    "past_challenge_completions",
                    StringResourceParameter("number", challenge!!.pastCompletions)
                )
            )
        }
    }

    /**
     * Returns an empty string when there is no end date. Otherwise it returns the whole days left
     * plus one, so a challenge ending later today reads as one day.
     */
    private fun getExpiresDays(challenge: Challenge): String {
        var daysLeft = ""
        if (!challenge.endDate.isEmpty()) {
            val endDate = DateUtils.stringToDate(challenge.endDate)
            // Both dates get the same brand offset, so their difference compares them on one
            // clock.
            val timezoneEndDate = DateUtils.getDateWithTimezone(MenuCoreModule.get().brand.timezone.offset, endDate)
            val timezoneActualDate = DateUtils.getDateWithTimezone(MenuCoreModule.get().brand.timezone.offset, Date())
            val diff = timezoneEndDate.time - timezoneActualDate.time
            // TimeUnit.convert truncates toward zero. A diff of 2.5 days gives 2, shown as "3",
            // and a diff of minus half a day gives 0, shown as "1".
            daysLeft = "%d".format(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1L)
    }

        return daysLeft
    }

}
