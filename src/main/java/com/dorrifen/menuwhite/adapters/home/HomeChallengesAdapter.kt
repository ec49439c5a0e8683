/*
 * Shows challenges on the home screen as ChallengeHomeView items, each with progress, image and
 * name, and sends taps to the coordinator's onClickOnChallenge. getItemCount and onBindViewHolder
 * read challengeList on each call, so they use whatever list the property currently holds.
 */
package com.dorrifen.menuwhite.adapters.home

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.views.components.ChallengeHomeView
import com.dorrifen.sdk.models.challenges.Challenge

class HomeChallengesAdapter(var challengeList: List<Challenge>, val coordinator: BaseCoordinator) : RecyclerView.Adapter<HomeChallengesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ChallengeHomeView(parent.context))
    }

    override fun getItemCount(): Int {
        return challengeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(challengeList[position])
    }

    inner class ViewHolder(var item: ChallengeHomeView) : RecyclerView.ViewHolder(item) {

        fun bind(challenge: Challenge) {
            // Progress comes only from the first entry of challengeProgress; an empty progress
            // list throws IndexOutOfBoundsException here.
            item.setProgress(challenge.challengeProgress[0].completedSteps, challenge.challengeProgress[0].totalSteps)
            item.setImage(challenge.imageUrl)
            item.setTitle(challenge.name)
            itemView.setOnClickListener {
                coordinator.onClickOnChallenge(challenge)
            }
        }
    }

}
