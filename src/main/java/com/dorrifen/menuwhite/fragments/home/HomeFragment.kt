/*
 * Hosts the home tab. On view creation it builds a HomeResolver, adds its views to the content
 * layout, fills them and registers with the tab coordinator. After that the resolver is refreshed
 * in two ways: asynchronously when the base class asks for an update, and directly when the tab
 * bar switches to a home-type tab. The view references are dropped with the view, so the getters
 * return null between onDestroyView and the next onCreateView.
 */
package com.dorrifen.menuwhite.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.modelenums.TabType
import com.dorrifen.menuwhite.resolvers.HomeResolver
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.custom.MenuScrollView
import com.dorrifen.menuwhite.views.molecules.tab.TabNavigationView

/**
 * The home tab: the dashboard sections the home config lists, built once by HomeResolver and
 * refreshed each time the tab is shown again.
 */
class HomeFragment : BaseFragment(), TabNavigationView.TabChangeListener {

    private var homeMainContainer: RelativeLayout? = null
    private var menuScrollView: MenuScrollView? = null
    private var homeResolver: HomeResolver? = null

    override fun getScreenName(): Int = R.string.analytics_home_tab

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        homeMainContainer = view.findViewById(R.id.home_main_container)
        menuScrollView = view.findViewById(R.id.home_scroll_view)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new resolver is made for each view, since its views are added to this view's layout
        // and go away with it.
        val resolver = HomeResolver(this, activeCoordinator)
        homeResolver = resolver
        view.findViewById<LinearLayout>(R.id.home_content).addView(resolver.views)
        resolver.updateViews()
        tabNavigationCoordinator?.registerOnTabChangedListener(this)
        tabNavigationCoordinator?.onFragmentsViewCreated(view)
    }

    override fun onDestroyView() {
        // Clearing these keeps the fragment from holding the destroyed view tree, so anything
        // calling the getters later must handle null.
        super.onDestroyView()
        homeResolver = null
        homeMainContainer = null
        menuScrollView = null
    }

    override fun onUpdateView() {
        super.onUpdateView()
        homeResolver?.updateViewsAsync()
    }

    override fun onTabChanged(previousData: TabType, currentData: TabType) {
        // Only a switch to a home-type tab refreshes the sections; switches to other tabs are
        // ignored.
        if (currentData.navigationType == TabType.NavigationType.HOME) {
            homeResolver?.updateViews()
        }
    }

    /**
     * The container the loyalty points header is put in, above the scrolling sections.
     */
    fun getHomeMainContainer(): RelativeLayout? = homeMainContainer

    fun getMenuScrollView(): MenuScrollView? = menuScrollView
}
