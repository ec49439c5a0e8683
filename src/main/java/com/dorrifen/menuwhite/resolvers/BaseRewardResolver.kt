/*
 * Builds the home card that shows how close the user is to the base reward. The constructor only
 * creates the view; title, image, text, button and progress are filled in each time updateView
 * runs. The text and button differ by login state, and the progress bar is shown only when the
 * user is logged in.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.view.View
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.BaseRewardHomeComponent
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class BaseRewardResolver(fragment: BaseFragment, private val onClick: OnClickBaseReward, private val config: HomeConfig) : BaseResolver {

    /**
     * requireContext throws if the fragment is not attached when the resolver is built.
     */
    private var context: Context = fragment.requireContext()

    private val resources: StringResourceManager = StringResourceManager.get()
    private val commModule: MenuCoreModule = MenuCoreModule.get()
    /**
     * Assigned during init, before getView or updateView can be called.
     */
    private lateinit var rootView: BaseRewardHomeComponent

    init {
        initViewsAndFetchData()
    }

    override fun getView(): View {
        return this.rootView
    }

    /**
     * Until this runs, the component returned by getView has no content.
     */
    override fun updateView() {
        updateData()
    }

    private fun initViewsAndFetchData() {
        rootView = BaseRewardHomeComponent(context)
    }

    private fun updateData() {
        rootView.setTitle(config.title.string)
        rootView.setRewardImage(commModule.baseRedeemableImageUrl)
        // Logged in, it shows points still needed: threshold 100 and balance 30 give "70". Logged
        // out, it shows the full threshold.
        val description: String = if (commModule.isLoggedIn) {
             resources.getString("points_away_to_earn_reward_desc",
                StringResourceParameter("number", (commModule.pointsConversionThreshold - commModule.pointsBalance).toString()),
                StringResourceParameter("point_name", resources.getString("points_plural")),
                StringResourceParameter("reward_name", commModule.baseRedeemableName))
        } else {
            resources.getString("collect_points_earn_reward",
                StringResourceParameter("number", commModule.pointsConversionThreshold.toString()),
                StringResourceParameter("point_name", resources.getString("points_plural")),
                StringResourceParameter("reward_name", commModule.baseRedeemableName)
            )
        }

        rootView.setDescription(description)
        rootView.setClickListener { onClick.onClick() }

        if (commModule.isLoggedIn) {
            rootView.setButtonText(resources.getString("know_more"))
            rootView.setProgressVisibility(View.VISIBLE)

            // Guards against dividing by zero; balance 30 and threshold 100 give 30f, and toInt
            // truncates, so 33.9 shows as 33.
            if (commModule.pointsConversionThreshold > 0) {
                val progress = commModule.pointsBalance * 100f / commModule.pointsConversionThreshold
                rootView.setProgress(progress.toInt())
            }
        } else {
            rootView.setButtonText(resources.getString("join_now"))
            rootView.setProgressVisibility(View.GONE)
        }
    }

    interface OnClickBaseReward {
        fun onClick()
    }
}
