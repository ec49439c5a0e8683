/*
 * Shows one trophy icon per step of a single challenge progress, with every step before the
 * completed count drawn as selected and every later step as unselected. The count of cells comes
 * straight from the progress object, so swapping `challengeProgress` only takes effect after the
 * adapter is told its data changed.
 */
package com.dorrifen.menuwhite.adapters.challenges

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.sdk.models.challenges.ChallengeProgress

class ChallengeProgressAdapter(
    var challengeProgress: ChallengeProgress,
    val iconSelected: String,
    val iconUnselected : String
) :
    RecyclerView.Adapter<ChallengeProgressAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_challenge_progress, parent, false)
        return ViewHolder(v)
    }

    /**
     * One cell per step, so a progress of zero total steps renders an empty list.
     */
    override fun getItemCount() = challengeProgress.totalSteps

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProgressImage: MenuNetworkImageView = itemView.findViewById(R.id.ivProgressImage)

        fun bind(position: Int) {
           // Positions are zero-based: with completedSteps = 3 and totalSteps = 5, positions 0–2
           // load the selected icon and positions 3–4 the unselected one; each load falls back to
           // the matching local trophy drawable.
           if (position >= challengeProgress.completedSteps) {
               ivProgressImage.setImageUrlWithErrorHandlerAndPlaceholder(iconUnselected, DrawablesUtil.getIconTrophyUnselected(ivProgressImage.context), true)
            } else {
               ivProgressImage.setImageUrlWithErrorHandlerAndPlaceholder(iconSelected, DrawablesUtil.getIconTrophySelected(ivProgressImage.context), true)
            }
        }
    }
}
