/*
 * Renders each challenge as a card with title, progress text, optional days-left text, image and a
 * nested grid of step badges. Each bind builds the text from the first progress entry, attaches a
 * fresh `ChallengeProgressAdapter` for the badges and forwards taps to the coordinator. The
 * days-left value is computed in the brand's timezone via `getExpiresDays`.
 */
package com.dorrifen.menuwhite.adapters.challenges

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.coordinators.ChallengesCoordinator
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.challenges.Challenge
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class ChallengesListAdapter(val challenges: List<Challenge>, val coordinator: ChallengesCoordinator) :
    RecyclerView.Adapter<ChallengesListAdapter.ViewHolder>() {

    /**
     * Column count of the nested badge grid, so a challenge with 12 steps shows as three rows of
     * 5, 5 and 2.
     */
    val SPAN_COUNT = 5

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_challenge, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = challenges.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(challenges[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var ivChallenge: MenuNetworkImageView = itemView.findViewById(R.id.ivChallenge)
        private var tvTitle: MenuTextView = itemView.findViewById(R.id.tvTitle)
        private var tvDescription: MenuTextView = itemView.findViewById(R.id.tvDescription)
        private var rvBadges: RecyclerView = itemView.findViewById(R.id.rvBadges)
        var separator = " " + "\u2022" + " "

        fun bind(challenge: Challenge) {
            tvTitle.setText(challenge.name)
            // Only the first entry of `challengeProgress` is read here and for the badges, so
            // every challenge must carry at least one entry or indexing throws.
            var challengeProgressText =
                StringResourceManager.get().getString("x_out_of_y",
                    StringResourceParameter("numberX", challenge.challengeProgress[0].completedSteps),
                    StringResourceParameter("numberY",challenge.challengeProgress[0].totalSteps))
            // The expiry part and its bullet separator are added only when an end date string
            // exists; otherwise the description is just the "x out of y" text.
            if (challenge.endDate.isNotEmpty()) {
                challengeProgressText += separator + StringResourceManager.get().getString("offer_expires_days", StringResourceParameter("number", getExpiresDays(challenge)))
            }
            tvDescription.setText(challengeProgressText)

            ivChallenge.setImageUrlWithErrorHandler(challenge.imageUrl, true)

            // A new layout manager and adapter are attached on every bind, so a recycled holder
            // never keeps badges from the challenge it showed before.
            rvBadges.layoutManager =
                GridLayoutManager(rvBadges.context, SPAN_COUNT, GridLayoutManager.VERTICAL, false)
            // The completed-icon URL goes into the selected slot and the plain icon URL into the
            // unselected slot.
            rvBadges.adapter = ChallengeProgressAdapter(challenge.challengeProgress[0], challenge.iconCompletedUrl, challenge.iconUrl)

            // Replacing the listener on each bind keeps a recycled row from reporting the previous
            // challenge.
            itemView.setOnClickListener {
                coordinator.onChallengeSelected(challenge)
            }
        }

        // Number of days until the end date in the brand's timezone, counting the current day
        private fun getExpiresDays(challenge: Challenge): String {
            // `bind` already checks for an empty end date, so the empty-string branch is reached
            // only if this is called from elsewhere.
            return if (challenge.endDate.isNotEmpty()) {
                val endDate  = DateUtils.stringToDate(challenge.endDate)
                val endDateWithTimezone = DateUtils.getDateWithTimezone(MenuCoreModule.get().brand.timezone.offset, endDate)
                val currentWithTimezone = DateUtils.getDateWithTimezone(MenuCoreModule.get().brand.timezone.offset, Date())
                // Both instants are shifted by the same brand offset before subtracting;
                // `TimeUnit.DAYS.convert` truncates toward zero, so 36 hours gives 1 + 1 = "2",
                // and a date 10 hours in the past gives 0 + 1 = "1".
                val diff: Long = endDateWithTimezone.time - currentWithTimezone.time
                java.lang.String.format(
                    "%d",
                    TimeUnit.DAYS.convert(
                        diff,
                        TimeUnit.MILLISECONDS
                    ) + 1
                )
            } else {
                ""
            }
        }
    }
}
