/*
 * Loads the logged-in user's challenges and narrows them to an active list or a completed list,
 * chosen by the flag passed to getChallenges. The filtered result goes to challengesList, while
 * emptyListVisibility tells the screen whether to show its empty state. Request failures go to
 * error.
 */
package com.dorrifen.menuwhite.viewmodels.challenges

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.models.challenges.Challenge
import com.dorrifen.sdk.models.challenges.ChallengeOccurrence
import com.dorrifen.sdk.modules.MenuCoreModule

class ChallengesListViewModel(val menuCoreModule: MenuCoreModule) : ViewModel() {

    private val _emptyListVisibility = SingleLiveEvent<Int>()
    val emptyListVisibility: LiveData<Int> = _emptyListVisibility

    private val _challengesList = SingleLiveEvent<List<Challenge>>()
    val challengesList: LiveData<List<Challenge>> = _challengesList

    private val _error = SingleLiveEvent<VolleyError>()
    val error: LiveData<VolleyError> = _error

    fun getChallenges(active : Boolean) {
        // When no user is logged in, no request is sent and only the empty state is posted.
        if (menuCoreModule.isLoggedIn) {
            menuCoreModule.getChallenges(
                { response ->
                    var list: List<Challenge>
                    // A null or empty response shows the empty state without posting any list.
                    if (response.getChallenges() == null || response.getChallenges()!!.isEmpty()) _emptyListVisibility.postValue(
                        View.VISIBLE
                    )
                    else {
                        // The active list keeps everything except single-occurrence challenges
                        // that were already completed. The other list keeps only challenges
                        // completed at least once, so a recurring challenge with two past
                        // completions appears in both.
                        if (active) list = response.getChallenges()!!.filter { !shouldRemoveActive(it) }
                        else list = response.getChallenges()!!.filter { shouldRemove(it) }

                        if (!active && !list.isEmpty()) {
                            list.forEach {
                                // Each completed challenge's first progress entry is shown as
                                // finished, so 1 of 4 steps becomes 4 of 4. This changes the
                                // response objects themselves.
                                it.challengeProgress[0].completedSteps = it.challengeProgress[0].totalSteps
                            }
                        }

                        _emptyListVisibility.postValue(if (!list.isEmpty()) View.GONE else View.VISIBLE)
                        _challengesList.postValue(list)
                    }
                },
                { error ->
                    _emptyListVisibility.postValue(View.VISIBLE)
                    _error.postValue(error)
                })
        } else {
            _emptyListVisibility.postValue(View.VISIBLE)
        }
    }

    private fun shouldRemove(challenge: Challenge): Boolean {
        return challenge.pastCompletions > 0
    }

    private fun shouldRemoveActive(challenge: Challenge): Boolean {
        return (challenge.occurrence == ChallengeOccurrence.SINGLE && challenge.pastCompletions > 0)
    }

}
