/*
 * Backs the confirmation screen shown after a receipt check-in. The screen calls initData for the
 * texts and fetchPoints with its arguments for the number earned. The continue button then calls
 * onClickContinue, which asks the server for a feedback address. The ViewModel either posts that
 * address for the screen to open or fires onFinish. All output goes through observable fields, so
 * the screen acts only on what it observes.
 */
package com.dorrifen.menuwhite.viewmodels.collectpoints

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Shows the points a receipt check-in earned. Continuing opens the brand's feedback form when the
 * server has one for the customer, and otherwise closes the flow.
 */
class SuccessLoyaltyCheckInViewModel(
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule
) : ViewModel() {

    private val _titleText = SingleLiveEvent<String>()
    val titleText: LiveData<String> = _titleText

    private val _descriptionText = SingleLiveEvent<String>()
    val descriptionText: LiveData<String> = _descriptionText

    private val _pointsEarnedText = SingleLiveEvent<String>()
    val pointsEarnedText: LiveData<String> = _pointsEarnedText

    private val _points = SingleLiveEvent<String>()
    val points: LiveData<String> = _points

    private val _buttonText = SingleLiveEvent<String>()
    val buttonText: LiveData<String> = _buttonText

    private val _feedbackUrl = SingleLiveEvent<String>()
    val feedbackUrl: LiveData<String> = _feedbackUrl

    /**
     * Carries no value; observers only react to it firing.
     */
    private val _onFinish = SingleLiveEvent<Void>()
    val onFinish: LiveData<Void> = _onFinish

    /**
     * The check-in added points, so the loyalty account is loaded again for the screens below.
     */
    fun initData() {
        // Both callbacks are empty, so nothing here waits for or reads the reload. With no
        // signed-in account the reload is skipped entirely.
        coreModule.account?.let { account -> coreModule.getCustomerAccountLoyalty(account.id, {}, {}) }
        _titleText.postValue(resources.getString("receipt_code_confirmed_dialog_title"))
        // One "points" parameter, holding the plural word for points, fills both the description
        // and the earned label.
        val points = StringResourceParameter("points", resources.getString("points_plural"))
        _descriptionText.postValue(resources.getString("update_loyalty_balance_info_receipt", points))
        _pointsEarnedText.postValue(resources.getString("points_earned", points))
        _buttonText.postValue(resources.getString("continue"))
    }

    /**
     * The points earned travel in the screen's arguments under [BUNDLE_POINTS_EARNED].
     */
    fun fetchPoints(arguments: Bundle?) {
        // A null bundle or a missing key both give 0, so the screen then shows "0".
        val pointsEarned = arguments?.getInt(BUNDLE_POINTS_EARNED, 0) ?: 0
        _points.postValue(pointsEarned.toString())
    }

    /**
     * Any failure to get the feedback address just closes the flow.
     */
    fun onClickContinue() {
        coreModule.getFeedbackUrl({ response ->
            val url = response.url
            // TextUtils.isEmpty treats null and "" alike, so either one closes the flow instead of
            // opening a blank form.
            if (!TextUtils.isEmpty(url)) {
                _feedbackUrl.postValue(url)
            } else {
                _onFinish.call()
            }
        }, {
            _onFinish.call()
        })
    }

    companion object {
        const val BUNDLE_POINTS_EARNED = "bundle_points"
    }
}
