/*
 * Builds the home section of news articles. The list the core module already holds is shown first,
 * and a server request then replaces it. Both sources go through the same filter, which keeps
 * articles that are active and are not announcements. Both feed one LiveData, whose observer sends
 * every list to showNews. showNews hides the section when the list is empty, or rebuilds the
 * adapter with at most five cards. The observer is tied to the fragment's view lifecycle, so lists
 * that arrive after that view is destroyed are not drawn.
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
import com.dorrifen.menuwhite.models.home.MenuList
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.views.components.ListView
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.LargeVenueView
import com.dorrifen.menuwhite.views.molecules.venueviews.VenueView
import com.dorrifen.sdk.models.News
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Home section with the brand's active news articles (announcements are shown elsewhere); a tap
 * opens the article.
 */
class NewsResolver(
    private val fragment: BaseFragment,
    private val coordinator: BaseCoordinator,
    private val config: HomeConfig
) : BaseResolver {

    private val context: Context = fragment.requireContext()
    private val coreModule: MenuCoreModule = MenuCoreModule.get()
    /**
     * The list view class depends on the config type, through the same factory the offers,
     * promotions, rewards and venue sections use.
     */
    private val rootView: ListView = OffersResolver.createListView(context, config.type)
    /**
     * This LiveData is the only path from either source to the screen, so showNews is never called
     * with a list that skipped the filter.
     */
    private val news = MutableLiveData<List<News>>()

    init {
        rootView.setMenuHeading(config.heading)
        rootView.setCoordinator(coordinator)
        rootView.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenNewsHeaderTitle)
        rootView.setLinkContentDescription(AccessibilityHandler.get().callback.homeScreenNewsViewAllLink)
        // The top padding is 16dp only when a heading is shown; start, end and bottom keep the
        // view's own values.
        rootView.setPaddingRelative(
            rootView.paddingStart,
            if (rootView.isHeadingVisible) context.resources.getDimensionPixelSize(R.dimen.margin_16) else 0,
            rootView.paddingEnd,
            rootView.paddingBottom
        )
        rootView.setOnLinkClickListener {
            (coordinator as? TabNavigationCoordinator)?.onGoToNews()
        }
        // The section starts hidden, so it takes no space until a non-empty list arrives.
        rootView.visibility = View.GONE
        // Observing before the first value is set means that value reaches showNews as soon as the
        // view lifecycle is active.
        news.observe(fragment.viewLifecycleOwner) { showNews(it) }
        // The list the core module already holds is shown until the server answers.
        news.value = coreModule.listOfNews?.filter { it.isActive && !it.isAnnouncement }
        updateAsync()
    }

    override fun getView(): View = rootView

    /**
     * Redraws the last list held without asking the server again.
     */
    override fun updateView() {
        showNews(news.value)
    }

    override fun updateAsync() {
        // postValue can be called from any thread, so the callback needs no thread switch. A null
        // list becomes empty and hides the section. On error only a warning is logged, and the
        // list on screen stays.
        coreModule.getNews({ response ->
            news.postValue(response.news?.filter { it.isActive && !it.isAnnouncement } ?: emptyList())
        }, { error ->
            Log.w(TAG, "News could not be loaded", error)
        })
    }

    private fun showNews(articles: List<News>?) {
        rootView.visibility = if (articles.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (articles.isNullOrEmpty()) return
        // The "view all" link appears only when some articles did not fit. For example, 7 articles
        // give 5 cards and a link, while exactly 5 give 5 cards and no link.
        rootView.setViewHeadingLinkVisibility(if (articles.size > OffersResolver.MAX_ITEMS) View.VISIBLE else View.GONE)
        // A new adapter is built for every list rather than updating the old one.
        rootView.setAdapter(HomeNewsAdapter(articles.take(OffersResolver.MAX_ITEMS), config.type, config.list))
    }

    private inner class HomeNewsAdapter(
        private val articles: List<News>,
        private val type: HomeConfig.Type?,
        private val menuList: MenuList?
    ) : RecyclerView.Adapter<HomeNewsAdapter.NewsViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
            // Any type other than the big image list, including null, gets the default card.
            val view: VenueView = if (type == HomeConfig.Type.BIG_IMAGE_LIST) {
                LargeVenueView(parent.context)
            } else {
                DefaultVenueView(parent.context)
            }
            return NewsViewHolder(view)
        }

        override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
            holder.bind(articles[position])
        }

        override fun getItemCount(): Int = articles.size

        inner class NewsViewHolder(private val view: VenueView) : RecyclerView.ViewHolder(view) {

            init {
                view.contentDescription = AccessibilityHandler.get().callback.homeScreenNewsCell
                view.setTitleContentDescription(AccessibilityHandler.get().callback.homeScreenNewsTitle)
            }

            fun bind(article: News) {
                view.setImageUrl(article.image?.thumbnailMedium)
                // With no list config the title always shows; otherwise the config's title flag
                // decides. The description is always cleared.
                view.setTitle(if (menuList == null || menuList.hasTitle()) article.title.orEmpty() else "")
                view.setDescription("")
                // The tap passes the article together with the containing fragment to the
                // coordinator.
                view.setOnClickListener { coordinator.onGoToNewsDetailsScreen(fragment, article, false) }
            }
        }
    }

    private companion object {
        const val TAG = "NewsResolver"
    }
}
