/*
 * Builds the home card that asks the customer to share a referral code. Its visibility and texts
 * are worked out again on every updateView, so a change to the referral setting shows up on the
 * next refresh. A tap either starts sign-in or opens the share screen.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.molecules.configure.ConfigureView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Home card inviting the customer to share a referral code. It is shown only while the brand's
 * referral program is on; a guest who taps it is asked to sign in first.
 */
class ReferralShareResolver(
    fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val coreModule: MenuCoreModule = MenuCoreModule.get()
    private val resources: StringResourceManager = StringResourceManager.get()
    private val rootView = ConfigureView(context)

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
        rootView.setStyle(1)
        // The icon comes from a theme attribute, so it follows the current theme.
        rootView.setIconDrawable(ResourceManager.getDrawableResource(context, R.attr.iconReferral))
        rootView.setOnClickListener { onShareClicked() }
        // The texts are filled in once here and again on every updateView.
        updateData()
    }

    override fun getView(): View = rootView

    override fun updateView() {
        updateData()
    }

    /**
     * The config's texts win; without them the card uses the standard invitation texts.
     */
    private fun updateData() {
        // Only the referral setting decides visibility. Signed-out customers see the card too, and
        // a tap asks them to sign in.
        rootView.visibility = if (coreModule.isReferralsEnabled) View.VISIBLE else View.GONE
        val title = config.title?.string
        val description = config.description?.string
        // Null and empty config texts both fall back to the standard title and description.
        rootView.setTitle(if (title.isNullOrEmpty()) resources.getString("invite_friends") else title)
        rootView.setDescription(if (description.isNullOrEmpty()) resources.getString("invite_friends_description") else description)
        // The link falls back only when its text is null; an empty link title is shown as it is.
        rootView.setLink(config.link?.title?.string ?: resources.getString("share"))
    }

    private fun onShareClicked() {
        // A guest is always sent to sign in first. A signed-in customer reaches the share screen
        // only when the coordinator is a TabNavigationCoordinator; with any other coordinator the
        // tap does nothing.
        if (!coreModule.isLoggedIn) {
            coordinator.startAuthProcess()
        } else if (coordinator is TabNavigationCoordinator) {
            coordinator.goToShareReferral()
        }
    }
}
