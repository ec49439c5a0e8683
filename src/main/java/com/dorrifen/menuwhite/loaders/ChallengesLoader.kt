/*
 * Fetches challenges from the core module and publishes them through a LiveData held in the
 * companion, so every loader returns the same LiveData. Each getChallenges call starts a fetch and
 * returns at once. The list arrives later through postValue, and it is empty when the feature is
 * off or the call fails.
 */
package com.dorrifen.menuwhite.loaders

import androidx.lifecycle.MutableLiveData
import com.dorrifen.sdk.models.challenges.Challenge
import com.dorrifen.sdk.models.challenges.ChallengeOccurrence
import com.dorrifen.sdk.modules.MenuCoreModule

class ChallengesLoader {

    companion object {
        private var instance: ChallengesLoader? = null

        private val challenges: MutableLiveData<List<Challenge>> by lazy {
            MutableLiveData<List<Challenge>>()
        }

        fun get(): ChallengesLoader {
            return if (instance != null) {
                instance!!
            } else {
                ChallengesLoader()
            }
        }
    }

    fun getChallenges(): MutableLiveData<List<Challenge>> {
        callChallengesApi()

        return challenges
    }

    private fun callChallengesApi() {
        if (MenuCoreModule.get().hasChallengesFeatureEnabled()) {
            MenuCoreModule.get().getChallenges({ challengesResponse ->
                challenges.postValue(
                    challengesResponse.getChallenges()?.filterNot { challenge ->
                        shouldRemove(challenge)
                    } ?: emptyList()
                )
            }, { _ ->
                challenges.postValue(emptyList())
            })
        } else {
            challenges.postValue(emptyList())
        }
    }

    private fun shouldRemove(challenge: Challenge): Boolean {
        // Drops single-occurrence challenges with exactly one past completion; a recurring
        // challenge, or a single one with zero completions, stays.
        return challenge.occurrence == ChallengeOccurrence.SINGLE && challenge.pastCompletions == 1
    }
}
