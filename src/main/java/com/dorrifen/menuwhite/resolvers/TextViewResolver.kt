/*
 * Builds a home card that simply shows the title, description and link of its config entry. The
 * same binding runs when the card is built and on every updateView, and no data is loaded.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.TextView

/**
 * Home card with the title, description and link of its config entry; parts without text are
 * hidden by the card itself.
 */
class TextViewResolver(
    fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val rootView: TextView = TextView(context)

    init {
        // A 24dp margin is set on the top, start and end; the bottom has none, so spacing comes
        // from the next card's top margin.
        val margin = context.resources.getDimensionPixelSize(R.dimen.margin_24)
        rootView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = margin
            marginStart = margin
            marginEnd = margin
        }
        // The card gets the coordinator, which it can use to follow its link.
        rootView.setCoordinator(coordinator)
        // The cell and each of its three parts get their own accessibility text.
        rootView.contentDescription = AccessibilityHandler.get().callback.homeScreenTextViewComponentCell
        rootView.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenTextViewComponentTitleLabel)
        rootView.setDescriptionContentDescription(AccessibilityHandler.get().callback.homeScreenTextViewComponentInfoLabel)
        rootView.setLinkContentDescription(AccessibilityHandler.get().callback.homeScreenTextViewComponentLinkLabel)
        bindConfig()
    }

    override fun getView(): View = rootView

    /**
     * The texts are read again, so a language change shows on the next refresh.
     */
    override fun updateView() {
        bindConfig()
    }

    /**
     * The config's title, description and link are passed to the card unchanged, and the card
     * decides how to show them.
     */
    private fun bindConfig() {
        rootView.setTitle(config.title)
        rootView.setDescription(config.description)
        rootView.setLink(config.link)
    }
}
