package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.view.View
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.home.HomeItemAdapter
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView

/**
 * Home section listing the items written into the home config itself; each item's action is
 * followed on a tap. A list with no items is hidden.
 */
class CustomItemsResolver(
    fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val rootView: ListView = OffersResolver.createListView(context, config.type)

    init {
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        rootView.setPaddingRelative(
            rootView.paddingStart,
            if (rootView.isHeadingVisible) context.resources.getDimensionPixelSize(R.dimen.margin_16) else 0,
            rootView.paddingEnd,
            rootView.paddingBottom
        )
        rootView.setViewHeadingLinkVisibility(View.GONE)
        bindItems()
    }

    override fun getView(): View = rootView

    override fun updateView() {
        bindItems()
    }

    private fun bindItems() {
        val items = config.list?.group?.items.orEmpty().toMutableList()
        rootView.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        rootView.setAdapter(HomeItemAdapter(context, items, config.list, config.type, coordinator))
    }
}
