/*
 * Shows one news article: a hero image sized from the screen width, a heading with the title and
 * an HTML body whose links open externally, an optional two-column grid of discounts, and a close
 * button. The view model loads the article from the fragment arguments in onAttach. When its
 * LiveData emits, the observer stores the article and initView looks up the views, fills them and
 * builds the discounts adapter. onResume then refreshes that adapter, so it depends on the
 * observer having fired first. The announcement flag from the arguments decides the analytics
 * screen name and whether the close button shows.
 */
package com.dorrifen.menuwhite.fragments.news

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.adapters.discounts.DiscountsAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.news.NewsDetailsFragmentViewModel
import com.dorrifen.menuwhite.viewmodels.news.NewsDetailsFragmentViewModelFactory
import com.dorrifen.menuwhite.views.custom.MenuScrollView
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.sdk.models.News

class NewsDetailsFragment : BaseFragment() {
    /**
     * Set by the LiveData observer and null until the first emission.
     */
    private var newsArticle: News? = null
    /**
     * True only when arguments exist and carry true under "bundle_news_show_as_announcement"; read
     * by getScreenName and by the close-button visibility.
     */
    private var openAsAnnouncement = false

    /**
     * Created on first access, which happens in onAttach; ViewModelProvider scoped to this
     * fragment hands back the same instance on later calls.
     */
    private val viewModel: NewsDetailsFragmentViewModel by lazy {
        val factory = NewsDetailsFragmentViewModelFactory(requireActivity().application, coreModule)
        ViewModelProvider(this, factory).get(NewsDetailsFragmentViewModel::class.java)
    }

    private lateinit var imageView: MenuNetworkImageView
    private lateinit var articleTitle: DefaultHeadingView
    private lateinit var discountsAdapter: DiscountsAdapter
    private lateinit var couponsRecycler: RecyclerView
    private lateinit var couponsTitle: DefaultHeadingView
    private lateinit var newsScrollView: MenuScrollView
    private lateinit var actionButton: MenuButton
    /**
     * Keeps the root from onCreateView so initView, which runs later from the observer, can find
     * its children.
     */
    private lateinit var view: View

    override fun onAttach(context: Context) {
        // Starts loading the article from the arguments before super.onAttach; observeData
        // subscribes to the result once the view exists.
        viewModel.getNewsData(arguments)
        // The null check keeps requireArguments from throwing when the fragment was created
        // without arguments.
        openAsAnnouncement = arguments != null && requireArguments().getBoolean("bundle_news_show_as_announcement")
        super.onAttach(context)
    }

    override fun getScreenName(): Int {
        return if (openAsAnnouncement) R.string.analytics_announcement else R.string.analytics_news_article
    }

    override fun getAnalyticsCustomAttributes(): Map<String, String> = viewModel.getAnalyticsCustomAttributes()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        view = inflater.inflate(R.layout.fragment_news_details, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    private fun observeData() {
        // Bound to viewLifecycleOwner, so emissions stop when the view is destroyed; each emission
        // runs the whole of initView again.
        viewModel.getNewsData().observe(viewLifecycleOwner) { news: News? ->
            newsArticle = news
            initView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the discount items when the screen comes back; discountsAdapter is only assigned
        // inside initView.
        discountsAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the colour overlay on the left action bar button once the view is gone.
        popupCordinator.setLeftActionbarButtonColorOverlay(Color.TRANSPARENT)
    }

    private fun initView() {
        imageView = view.findViewById(R.id.imageArticle)
        articleTitle = view.findViewById(R.id.heading_view_image_description)
        couponsRecycler = view.findViewById(R.id.coupons_recycler_news)
        couponsTitle = view.findViewById(R.id.news_coupons_title)
        newsScrollView = view.findViewById(R.id.scroll_view)
        actionButton = view.findViewById(R.id.action_button)

        articleTitle.setDividerStyle(3)
        articleTitle.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        articleTitle.setTitleContentDescription(AccessibilityHandler.get().callback.articleNameLabel)
        articleTitle.setDescriptionContentDescription(AccessibilityHandler.get().callback.articleDescriptionLabel)
        articleTitle.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        couponsTitle.setDividerStyle(3)
        couponsTitle.setTitleContentDescription(AccessibilityHandler.get().callback.articleCouponTitleLabel)
        // The URL is null when the article or its image is null.
        imageView.setImageUrl(newsArticle?.image?.thumbnailMedium, true)
        imageView.setRectangleShapeImage()
        imageView.useHeroOverlay()

        // The image height is the screen width divided by 1.5, so a 1080 px wide screen gives 720
        // px. New LinearLayout params are made only when the view has none; otherwise only the
        // height is changed.
        if (imageView.layoutParams == null) imageView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (Utils.getScreenWidth() / 1.5).toInt()
        )
        else imageView.layoutParams?.height = (Utils.getScreenWidth() / 1.5).toInt()
        // The coupons heading is set only for a non-empty discount list; a null or empty list
        // hides both the heading and the recycler.
        if (newsArticle?.discounts != null && newsArticle?.discounts!!.size > 0) couponsTitle.setTitle(
            getString(
                "offers_in_article_title"
            )
        )
        else {
            couponsTitle.visibility = View.GONE
            couponsRecycler.visibility = View.GONE
        }
        articleTitle.setTitle(newsArticle?.title)
        // Links tapped inside the HTML body go to popupCordinator.openExternalLink, using the
        // context the callback supplies.
        articleTitle.setHtmlDescription(
            newsArticle?.article
        ) { context: Context?, url: String? ->
            popupCordinator.openExternalLink(
                url,
                context
            )
        }
        // Visible only when the fragment was opened as an announcement and the article itself is
        // flagged as one.
        actionButton.visibility = if (openAsAnnouncement && newsArticle?.isAnnouncement!!) View.VISIBLE else View.GONE
        actionButton.setTitle(getString("close_announcement"))
        actionButton.setOnClickListener {
            // Closing is handed to the view model with this fragment's screen name, popup
            // coordinator and analytics callback.
            viewModel.handleCloseScreen(
                this,
                screenName,
                popupCordinator,
                analyticsCallback
            )
        }
        actionButton.setButtonContentDescription(AccessibilityHandler.get().callback.announcementCloseButton)
        popupCordinator?.setStatusbarColor(Color.TRANSPARENT)
        discountsAdapter =
            DiscountsAdapter(context, false, 1, popupCordinator, this, true, true)
        // Both getters build new objects on every access, so each run of initView installs a fresh
        // layout manager and adds a decoration.
        couponsRecycler.layoutManager = gridLayoutManager
        couponsRecycler.adapter = discountsAdapter
        couponsRecycler.addItemDecoration(itemDividerDecoration)
        // The list is passed after the adapter is attached to the recycler.
        discountsAdapter.setDiscountList(newsArticle?.discounts)
        // Links the heading animation during scrolling to the hosting BaseActivity's action bar.
        newsScrollView.animateHeadingViewToActionbarFullscreen(activity as BaseActivity?, popupCordinator)
        newsScrollView.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
    }

    private val itemDividerDecoration: DividerItemDecoration
        get() {
            // Replaces the offsets so each item gets 6 dp on its left and right and nothing above
            // or below; the divider drawable is a transparent ColorDrawable, so only this spacing
            // shows.
            val dividerItemDecoration = object : DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.setEmpty()
                    outRect.left = Utils.convertDpToPx(context, 6f).toInt()
                    outRect.right = Utils.convertDpToPx(context, 6f).toInt()
                    viewModel.discountsListSize
                }
            }
            val drawable = ColorDrawable(Color.TRANSPARENT)
            dividerItemDecoration.setDrawable(drawable)
            return dividerItemDecoration
        }
    private val gridLayoutManager: GridLayoutManager
        get() {
            // Two columns, laid out vertically and not reversed.
            val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // HEADER rows return 2 and span both columns, while every other type takes 1, so
                // discounts sit two per row. discountsAdapter is read at layout time, after
                // initView has assigned it.
                override fun getSpanSize(position: Int): Int {
                    // Make in-list headings full-width.
                    return if (DiscountsAdapter.ViewType.fromInt(discountsAdapter.getItemViewType(position))
                        === DiscountsAdapter.ViewType.HEADER
                    ) 2 else 1
                }
            }
            return gridLayoutManager
        }
}
