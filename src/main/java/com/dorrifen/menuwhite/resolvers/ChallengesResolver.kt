/*
 * Shows the home list of challenges in a medium image list view, hiding the list when there are
 * none. Data comes from the challenges loader's LiveData, observed against the fragment's view
 * lifecycle. Every emission replaces the adapter, and updateView fetches again.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.home.HomeChallengesAdapter
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.loaders.ChallengesLoader
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.menuwhite.views.components.MediumImageListView

class ChallengesResolver(private val fragment: BaseFragment, val coordinator: BaseCoordinator, config: HomeConfig) : BaseResolver {
    private var context: Context = fragment.requireContext()
    private var rootView: ListView

    init {
        rootView = MediumImageListView(context)

        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        // Top padding is 16 dp only when a heading is shown; the other sides keep their current
        // padding.
        rootView.setPaddingRelative(rootView.paddingStart, if (rootView.isHeadingVisible()) context.resources.getDimensionPixelSize(R.dimen.margin_16) else 0, rootView.paddingEnd, rootView.paddingBottom)

        fetchData()
    }

    private fun fetchData() {
        // Each call registers another observer on the LiveData that getChallenges returns, and it
        // stays active until the fragment's view is destroyed.
        ChallengesLoader.get().getChallenges().observe(fragment.viewLifecycleOwner, Observer {
            // The !! throws if the LiveData emits null.
            setListVisible(it!!.isNotEmpty())
            rootView.setAdapter(HomeChallengesAdapter(it, coordinator))
        })
    }

    private fun setListVisible(visible: Boolean) {
        rootView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun getView(): View {
        return this.rootView
    }

    override fun updateView() {
        // Fetching again adds a new observer rather than reusing the one from init.
        fetchData()
    }
}
