/*
 * Builds the home section of the nearest venues. The core module's nearby venues are shown at
 * once, and a directory search then replaces them. Both lists go through one LiveData to
 * showVenues. showVenues drops entries without a venue, then hides the section or draws at most
 * five cards. The inner adapter fills each card through the venue utilities and starts an order at
 * the tapped venue.
 */
package com.dorrifen.menuwhite.resolvers

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.modelenums.TabType
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.utils.VenueUtils
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.LargeVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.VenueView
import com.dorrifen.sdk.models.DirectoryType
import com.dorrifen.sdk.models.DirectoryVenue
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Home section with the venues nearest to the customer; a tap starts an order at that venue. The
 * venues known from the last search are shown first, then a fresh search replaces them.
 */
class VenueResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val coreModule: MenuCoreModule = MenuCoreModule.get()
    private val rootView: ListView = OffersResolver.createListView(context, config.type)
    /**
     * Holds the full search result. Entries without a venue are removed only when the list is
     * drawn, not when it is stored.
     */
    private val venues = MutableLiveData<List<DirectoryVenue>>()

    init {
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        rootView.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenNearestTitle)
        rootView.setLinkContentDescription(AccessibilityHandler.get().callback.homeScreenNearestViewAllLink)
        rootView.setPaddingRelative(
            rootView.paddingStart,
            if (rootView.isHeadingVisible) context.resources.getDimensionPixelSize(R.dimen.margin_16) else 0,
            rootView.paddingEnd,
            rootView.paddingBottom
        )
        // The full list of venues is the order tab's store finder.
        rootView.setOnLinkClickListener {
            (coordinator as? TabNavigationCoordinator)?.switchToTab(TabType(TabType.NavigationType.ORDER))
        }
        rootView.visibility = View.GONE
        // Registering before the seed value is set means the cached list reaches showVenues once
        // the view is active.
        venues.observe(fragment.viewLifecycleOwner) { showVenues(it) }
        // A null cached list leaves the section hidden until the search answers.
        venues.value = coreModule.nearbyVenues
        updateAsync()
    }

    override fun getView(): View = rootView

    override fun updateView() {
        // Redraws the last list held, without searching again.
        showVenues(venues.value)
    }

    /**
     * The search needs the customer's location; without one it fails and the venues already known
     * stay.
     */
    override fun updateAsync() {
        // A successful answer with no venues posts an empty list and hides the section, even if
        // cached venues were shown before.
        coreModule.postDirectorySearchAsync({ response ->
            venues.postValue(response.venues ?: emptyList())
        }, { error ->
            Log.w(TAG, "Nearby venues could not be loaded", error)
        })
    }

    private fun showVenues(directoryVenues: List<DirectoryVenue>?) {
        // Filtering happens before any counting, so the card count and the link use only entries
        // that have a venue. For example, 7 results with 2 missing venues give 5 cards and no
        // link.
        val shown = directoryVenues?.filter { it.venue != null }
        rootView.visibility = if (shown.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (shown.isNullOrEmpty()) return
        rootView.setViewHeadingLinkVisibility(if (shown.size > OffersResolver.MAX_ITEMS) View.VISIBLE else View.GONE)
        // A new adapter is built for every list.
        rootView.setAdapter(HomeVenuesAdapter(shown.take(OffersResolver.MAX_ITEMS)))
    }

    /**
     * The adapter is inner so it can read the resolver's config, context and coordinator directly.
     */
    private inner class HomeVenuesAdapter(
        private val directoryVenues: List<DirectoryVenue>
    ) : RecyclerView.Adapter<HomeVenuesAdapter.VenueViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VenueViewHolder {
            // Only BIG_IMAGE_LIST picks the large card; every other type, and null, gets the
            // default card.
            val view: VenueView = if (config.type == HomeConfig.Type.BIG_IMAGE_LIST) {
                LargeVenueView(parent.context)
            } else {
                DefaultVenueView(parent.context)
            }
            return VenueViewHolder(view)
        }

        override fun onBindViewHolder(holder: VenueViewHolder, position: Int) {
            holder.bind(directoryVenues[position])
        }

        override fun getItemCount(): Int = directoryVenues.size

        inner class VenueViewHolder(private val view: VenueView) : RecyclerView.ViewHolder(view) {

            init {
                view.contentDescription = AccessibilityHandler.get().callback.homeScreenNearestCell
            }

            fun bind(directoryVenue: DirectoryVenue) {
                // The card's class decides which fill method runs. Both use the nearest-on-home
                // directory type, the same one the tap passes on.
                when (view) {
                    is LargeVenueView -> VenueUtils.populateLargeVenueView(context, directoryVenue, view, DirectoryType.NEAREST_HOME)
                    is DefaultVenueView -> VenueUtils.populateDefaultVenueView(context, directoryVenue, view, DirectoryType.NEAREST_HOME)
                }
                view.setOnClickListener {
                    // The venue is never null here, because showVenues removed entries without one
                    // before this adapter was built.
                    coordinator.onGoToMenuScreen(directoryVenue.venue, DirectoryType.NEAREST_HOME)
                }
            }
        }
    }

    private companion object {
        const val TAG = "VenueResolver"
    }
}
