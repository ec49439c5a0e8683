/*
 * Inflates a fixed explanation screen and fills it from brand strings and assets. It holds no
 * state and no view model, and the close button ends the activity with no result code.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.LargeHeadingView

/**
 * Explains smart orders in the brand's words; the button closes it.
 */
class SmartOrdersHowItWorksFragment : BaseFragment() {

    override fun getScreenName(): Int = R.string.analytics_smart_orders_how_it_works

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.overlay_smart_orders_how_it_works, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        // The image receives both the brand asset keyed "smart_orders" and the built-in smart
        // order icon.
        view.findViewById<MenuImageView>(R.id.smart_orders_image)
            .setImage(brandResourceManager.getAsset(context, "smart_orders"), DrawablesUtil.getIconSmartOrder(context))
        view.findViewById<LargeHeadingView>(R.id.smart_orders_how_it_works_title).apply {
            title = getString("how_it_works")
            description = getString("smart_orders_description")
        }
        // Only one bullet view is set from strings here.
        view.findViewById<MenuTextView>(R.id.smart_orders_bullet_one).text = getString("we_tracking_location")
        view.findViewById<MenuButton>(R.id.button_smart_orders_close).apply {
            title = getString("close")
            // finishActivity is called without a result, unlike the order screens here that pass
            // RESULT_OK.
            setOnClickListener { activeCoordinator.finishActivity() }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shares the "smart_orders" toolbar title with the location and travel type screens.
        activeCoordinator?.setToolbarTitle(getString("smart_orders"))
    }
}
