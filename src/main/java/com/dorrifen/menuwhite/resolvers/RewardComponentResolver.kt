/*
 * Builds the home card that shows a signed-in customer's progress toward the next reward. It
 * starts with no reward tiers, so the first draw measures against the points conversion threshold.
 * updateAsync then loads the tiers, sorts them, stores them in the core module and draws again.
 * All drawing goes through updateData, which works out the target, the progress percentage and the
 * points still missing.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.components.PointsConvertToRewardsComponent
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Home card with the signed-in customer's progress to the next reward tier: the balance, the
 * points of the next tier and how many are still missing. Without reward tiers it measures
 * against the points conversion threshold. Guests do not see it.
 */
class RewardComponentResolver(
    fragment: BaseFragment,
    private val coordinator: BaseCoordinator
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val coreModule: MenuCoreModule = MenuCoreModule.get()
    private val resources: StringResourceManager = StringResourceManager.get()
    private val rootView = PointsConvertToRewardsComponent(context)
    /**
     * Kept sorted in ascending order, which updateData needs in order to pick the next tier and
     * the last one.
     */
    private var rewardTiers: List<Int> = emptyList()

    init {
        val margin = context.resources.getDimensionPixelSize(R.dimen.margin_24)
        rootView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = margin
            marginStart = margin
            marginEnd = margin
        }
        rootView.setOnClickListener {
            (coordinator as? TabNavigationCoordinator)?.goToLoyalty()
        }
        // This first draw runs before any tiers are known, so it uses the conversion threshold.
        updateData()
        updateAsync()
    }

    override fun getView(): View = rootView

    override fun updateView() {
        updateData()
    }

    override fun updateAsync() {
        // Guests and brands without reward tiers make no request, so those customers keep the
        // threshold as their target.
        if (!coreModule.isLoggedIn || !coreModule.isRewardTierEnabled) return
        coreModule.getRewardTiersRequest({ response ->
            rewardTiers = response.rewardTiers?.sorted() ?: emptyList()
            coreModule.setRewardTierList(rewardTiers)
            // The card is drawn again with the new tiers. On error only a warning is logged, and
            // the last tiers stay.
            updateData()
        }, { error ->
            Log.w(TAG, "Reward tiers could not be loaded", error)
        })
    }

    private fun updateData() {
        // The card needs both a signed-in customer and loyalty. A guest returns right after hiding
        // it, so no texts are set.
        rootView.visibility = if (coreModule.isLoggedIn && coreModule.hasLoyalty()) View.VISIBLE else View.GONE
        if (!coreModule.isLoggedIn) return

        val balance = coreModule.pointsBalance
        // The next tier is the first one above the balance; past the last tier the last one stays
        // the goal, so the bar shows full.
        val target: Long = rewardTiers.firstOrNull { it > balance }?.toLong()
            ?: rewardTiers.lastOrNull()?.toLong()
            ?: coreModule.pointsConversionThreshold
        // Take tiers [100, 250, 500]. A balance of 180 targets 250, gives 72% progress and leaves
        // 70 points. A balance of 600 targets 500: progress 120 is capped to 100, and the
        // remaining -100 shows as 0.
        val firstName = coreModule.account?.firstname.orEmpty()

        // Trimming removes the trailing space when the first name is empty.
        rootView.setGreetingMessage("${Utils.getCurrentPartOfDay(resources)} $firstName".trim())
        rootView.setPoints(balance.toString())
        rootView.setOutOfPoints(
            resources.getString("out_of_points", StringResourceParameter("point_amount", target.toString()))
        )
        // Without a URL the image is not changed, so the one set before stays.
        coreModule.baseRedeemableImageUrl?.let { rootView.setImage(it) }
        // A target of 0 or less gives 0% progress instead of dividing by zero.
        rootView.setProgress(if (target > 0) (balance * 100f / target).toInt().coerceAtMost(100) else 0)
        rootView.setDescription(
            resources.getString(
                "points_away_to_earn_reward_desc",
                StringResourceParameter("number", (target - balance).coerceAtLeast(0).toString()),
                StringResourceParameter("point_name", resources.getString("points_plural")),
                StringResourceParameter("reward_name", coreModule.baseRedeemableName.orEmpty())
            )
        )
    }

    private companion object {
        const val TAG = "RewardComponentResolver"
    }
}
