/*
 * Models a challenges response whose payload sits in data, with Gson matching the JSON key to the
 * field name.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses

import com.dorrifen.sdk.models.challenges.Challenge

class GetChallengesResponse : BaseResponse<GetChallengesResponse>() {

    private var challenges: List<Challenge>? = null


    // Public API methods.
    fun getChallenges() = data.challenges

}
