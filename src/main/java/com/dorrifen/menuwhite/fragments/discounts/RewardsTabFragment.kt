/*
 * Shows a loyalty screen with a point bar, a header, a horizontal row of discount buttons, an
 * active discount or credit banner, and a two-tab pager with a floating action button. The
 * fragment renders state and forwards events; the view model decides the state and what each tap
 * does. In onCreate it builds the view model, in onCreateView it finds and styles the views, and
 * in onViewCreated it registers observers before handing over the arguments. Taps go back to the
 * view model, and its event LiveData then route to the coordinator or to the page fragment that is
 * showing. The tab layout and the pager keep each other in sync in both directions.
 */
package com.dorrifen.menuwhite.fragments.discounts

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.menuwhite.adapters.discounts.DiscountButtonsAdapter
import com.dorrifen.menuwhite.adapters.discounts.RewardTabAdapter
import com.dorrifen.menuwhite.callbacks.TabPositionListner
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.loyalty.DiscountButtons
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.TypefaceProvider
import com.dorrifen.menuwhite.viewmodels.branding.AssetsHelper
import com.dorrifen.menuwhite.viewmodels.discounts.RewardsTabFragmentViewModel
import com.dorrifen.menuwhite.viewmodels.discounts.RewardsTabFragmentViewModelFactory
import com.dorrifen.menuwhite.views.Font
import com.dorrifen.menuwhite.views.custom.HorizontalRecyclerView
import com.dorrifen.menuwhite.views.custom.RewardTabView
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.pointbar.PointBarFullView
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Only renders what the view model emits. The tab layout, pager adapter and discount-button
 * adapter are built lazily, when their LiveData first fire.
 */
class RewardsTabFragment : BaseFragment() {
    private lateinit var viewModel: RewardsTabFragmentViewModel
    private lateinit var assetsHelper: AssetsHelper

    private lateinit var rewardTabLayout: TabLayout
    private lateinit var rewardViewPager: ViewPager2
    private lateinit var rewardFloatingButton: ExtendedFloatingActionButton
    private lateinit var pointBarFullView: PointBarFullView
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var headerView: MenuTextView
    private lateinit var flHeader: FrameLayout
    private lateinit var rvButtons: HorizontalRecyclerView
    private lateinit var dividerView: View

    private lateinit var clBanner: ConstraintLayout
    private lateinit var tvBannerTitle: MenuTextView
    private lateinit var tvBannerSubtitle: MenuTextView
    private lateinit var ivBannerArrowIcon: MenuImageView

    /**
     * Stays null until isOrderingFlow emits. Code that reads it before then uses safe calls, so a
     * lookup of the current page returns null.
     */
    private var rewardTabFragmentAdapter: RewardTabAdapter? = null
    private var discountButtonsAdapter: DiscountButtonsAdapter? = null

    /**
     * Index of the rewards tab in the tab layout. The offers tab index comes from the view model's
     * offers tab state instead.
     */
    var REWARD_TAB_POSITION = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        assetsHelper = AssetsHelper()
        // Scoped to this fragment, so the view model lives for the fragment's lifetime. The
        // factory is told whether the host is a PopupActivity, which is the same flag that later
        // reaches the discount buttons as openFromPopup.
        viewModel = ViewModelProvider(this, RewardsTabFragmentViewModelFactory(
                requireActivity().application, coreModule, StringResourceManager.get(),
                activity is PopupActivity, analyticsCallback)
        ).get(RewardsTabFragmentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_reward_tab, container, false)
        // initView returns the same root view after finding and styling every lateinit view.
        // Because the observers use those views, it has to run before onViewCreated registers
        // them.
        return initView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before the arguments are read and onCreate runs. That way the
        // values the view model posts while handling them land on views that are already bound.
        observeViewModel()
        viewModel.getArguments(arguments)
        viewModel.onCreate()
    }

    override fun onResume() {
        super.onResume()
        // Before isOrderingFlow has fired, the adapter is null and this is null too. The view
        // model is then told the current page is not an OffersListFragment.
        val rewardsTabFragment = rewardTabFragmentAdapter?.getFragmentByPosition(rewardViewPager.currentItem)
        viewModel.onResume(
                rewardsTabFragment is OffersListFragment,
                childFragmentManager.fragments.size
        )
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes every child fragment, which includes the pager pages, when the view is torn
        // down. commitAllowingStateLoss lets each removal commit even if the fragment's state has
        // already been saved.
        if (childFragmentManager.fragments.isNotEmpty()) {
            childFragmentManager.fragments.forEach {
                childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so none of them fire after onDestroyView. They
     * touch only views found in initView.
     */
    private fun observeViewModel() = with(viewModel) {
        getPointBarFullViewCoinImage().observe(viewLifecycleOwner) {
            // A null coin image is ignored. Otherwise the brand asset is loaded, with the theme
            // drawable attribute as the fallback.
            it?.let { button ->
                pointBarFullView.setCoinImage(
                    brandResourceManager.getAsset(context, button.assetsResKey),
                    ResourceManager.getDrawableResource(context, button.attrId)
                )
            }
        }
        getRewardFloatingButtonVisibility().observe(viewLifecycleOwner) {
            rewardFloatingButton.visibility = if (it) View.VISIBLE else View.GONE
        }
        getPointBarPoints().observe(viewLifecycleOwner) {
            pointBarFullView.setNumberOfPointsText(it)
        }
        getPointBarForPCC().observe(viewLifecycleOwner) {
            // Instead of plain text, the points string goes through the span colouring below,
            // which expects the points and the currency to be separated by "|".
            getPointsForProgramTypeConvertToCurrency(it)
        }
        getPointBarTitle().observe(viewLifecycleOwner) {
            pointBarFullView.setTitle(it)
        }
        getPointBarTitleNonLoggedIn().observe(viewLifecycleOwner) {
            pointBarFullView.setTitle(it)
        }
        getPointBarFullViewStyle().observe(viewLifecycleOwner) {
            pointBarFullView.setNumberOfPointsTextStyle(it)
        }
        getRewardTabLayoutVisibility().observe(viewLifecycleOwner) {
            rewardTabLayout.visibility = if (it) View.VISIBLE else View.GONE
        }
        getHeaderViewVisibility().observe(viewLifecycleOwner) {
            headerView.visibility = if (it) View.VISIBLE else View.GONE
        }
        getPointBarFullViewVisibility().observe(viewLifecycleOwner) {
            pointBarFullView.visibility = if (it) View.VISIBLE else View.GONE
        }

        isOrderingFlow().observe(viewLifecycleOwner) {
            // Builds a new pager adapter each time the ordering-flow flag is emitted.
            setRewardsAdapter(it)
        }

        getRewardFloatingButtonIcon().observe(viewLifecycleOwner) {
            assetsHelper.loadRemoteDrawable(
                rewardFloatingButton,
                brandResourceManager.getAsset(context, it.assetsResKey),
                ResourceManager.getDrawableResource(context, it.attrId)
            )
        }
        getRewardFloatingButtonText().observe(viewLifecycleOwner) {
            rewardFloatingButton.text = it
        }
        getHeaderViewText().observe(viewLifecycleOwner) {
            headerView.text = it
        }
        getRvButtonsVisibility().observe(viewLifecycleOwner) {
            setupRvButtons(it)
        }
        // The tabs are added and wired here, not in initView. setRewardTabLayout adds two new tabs
        // on every call, so it relies on this LiveData delivering its state once per view.
        getOffersTabPosition().observe(viewLifecycleOwner) { offersFragmentTabState ->
            setRewardTabLayout(offersFragmentTabState.position, offersFragmentTabState.selected)
        }
        getRewardFloatingButtonMarginBottom().observe(viewLifecycleOwner) {
            (rewardFloatingButton.layoutParams as RelativeLayout.LayoutParams).bottomMargin = it
        }
        getDividerViewVisibility().observe(viewLifecycleOwner) {
            dividerView.visibility = if (it) View.VISIBLE else View.GONE
        }
        getHeaderViewTopMargin().observe(viewLifecycleOwner) {
            (headerView.layoutParams as LinearLayout.LayoutParams).topMargin = it
        }
        getCoinImageFontDefaultColor().observe(viewLifecycleOwner) {
            // The emitted value is ignored; the colour always comes from the theme's default font
            // colour.
            pointBarFullView.setCoinImageColor(ResourceManager.getFontDefaultColor(requireContext()))
        }
        getOnFloatingButtonClick().observe(viewLifecycleOwner) {
            // Forwards the click to the page fragment of the selected tab. This expects every page
            // the adapter creates to implement TabPositionListner.
            val fragment = rewardTabFragmentAdapter?.getFragmentByPosition(rewardTabLayout.selectedTabPosition)
            (fragment as TabPositionListner).onFloatingButtonClick()
        }
        getOnPointBarFullViewClicked().observe(viewLifecycleOwner) {
            (activeCoordinator as TabNavigationCoordinator).goToLoyaltyProgramFragment()
        }
        // The value is a View visibility constant. Only VISIBLE turns on the host activity's
        // active discount indicator, and both INVISIBLE and GONE turn it off.
        getBannerVisibility().observe(viewLifecycleOwner) { visibility ->
            clBanner.visibility = visibility
            val activity = activity
            if (activity is TabNavigationActivity) {
                activity.showActiveDiscountIndicator(visibility == View.VISIBLE)
            }
        }
        getBannerTitle().observe(viewLifecycleOwner) { title ->
            tvBannerTitle.text = title
        }
        getBannerSubtitle().observe(viewLifecycleOwner) { subtitle ->
            tvBannerSubtitle.text = subtitle
        }
        getOnClickOnActiveDiscountBanner().observe(viewLifecycleOwner) { discount ->
            activeCoordinator.goToRedemptionCodeForDiscount(discount)
        }
        getOnClickOnActiveCreditBanner().observe(viewLifecycleOwner) { credit ->
            activeCoordinator.goToRedemptionCodeForCredit(credit)
        }
    }

    /**
     * The apply block makes this return rootView itself, so onCreateView can return it directly.
     */
    private fun initView(rootView: View) = rootView.apply {
        rewardTabLayout = findViewById(R.id.rewards_tab_layout)
        rewardTabLayout.apply {
            // A null ripple colour removes the touch ripple on the tabs.
            tabRippleColor = null
            setBackgroundColor(
                ResourceManager.getBackgroundDefault(requireContext())
            )
        }

        rewardViewPager = findViewById<ViewPager2>(R.id.rewards_view_pager).apply {
            // Swiping is off, so the page changes only when setRewardTabLayout sets currentItem
            // from a selected tab.
            isUserInputEnabled = false
        }

        pointBarFullView = findViewById(R.id.point_bar)
        rewardFloatingButton = findViewById(R.id.reward_floating_button)
        appBarLayout = findViewById(R.id.appbar)
        dividerView = findViewById(R.id.divider_view)
        headerView = findViewById(R.id.headerView)
        flHeader = findViewById(R.id.flHeader)
        rvButtons = findViewById(R.id.rvButtons)
        // Added once here, not in setupRvButtons. That keeps the spacing from stacking when the
        // buttons LiveData emits again.
        rvButtons.addItemDecoration(getItemEndDividerDecoration())

        setBackground(rootView)
        setRewardFloatingButton()
        setupPointBarFullView()
        setupBanner(rootView)
    }

    /**
     * Styles the banner in the light font colour over a left-to-right gradient. A tap only
     * notifies the view model; whether a discount or a credit then opens depends on the banner
     * event observers.
     */
    private fun setupBanner(rootView: View) {
        clBanner = rootView.findViewById(R.id.clBanner)
        clBanner.apply {
            background = getGradientDrawableForBanner()
        }
        tvBannerTitle = rootView.findViewById(R.id.tvBannerTitle)
        tvBannerTitle.apply {
            setTextViewStyle(3)
            setTextColor(ResourceManager.getLightFontColor(context))
        }
        tvBannerSubtitle = rootView.findViewById(R.id.tvBannerSubtitle)
        tvBannerSubtitle.apply {
            setTextViewStyle(11)
            setTextColor(ResourceManager.getLightFontColor(context))
        }
        ivBannerArrowIcon = rootView.findViewById(R.id.ivBannerArrowIcon)
        ivBannerArrowIcon.apply {
            // The branded "disclosure" asset is tried first, with the bundled disclosure icon as
            // the fallback.
            setImage(
                brandResourceManager.getAsset(context, "disclosure"),
                DrawablesUtil.iconDisclosure(context)
            )
            // Tints the arrow with the inverted icon colour so it stays visible on the gradient.
            setColorFilter(ResourceManager.getIconInvert(context))
        }

        clBanner.setOnClickListener {
            viewModel.onClickOnBanner()
        }
    }

    /**
     * Paints the floating button, tab layout, header frame and both container layouts with theme
     * colours. The floating button's background is tinted instead of replaced, so its shape is
     * kept.
     */
    private fun setBackground(rootView: View) {
        rewardFloatingButton.background.setTint(ResourceManager.getButtonDefault(context))
        rewardTabLayout.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        flHeader.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))
        rootView.findViewById<View>(R.id.reward_tab_whole_layout).setBackgroundColor(
            ResourceManager.getBackgroundDefault(requireContext())
        )
        rootView.findViewById<View>(R.id.header_reward_tab_layout).setBackgroundColor(
            ResourceManager.getBackgroundDefault(requireContext())
        )
    }

    private fun setRewardFloatingButton() {
        rewardFloatingButton.apply {
            typeface = TypefaceProvider.getTypeFace(context, Font.BODY_SEMIBOLD)
            setTextColor(ResourceManager.getLightFontColor(context))
            setOnClickListener { viewModel.onCLickOnRewardFloatingButton() }
            // The content description comes from the accessibility callback rather than from
            // string resources.
            contentDescription = AccessibilityHandler.get().callback.rewardsEnterPromoCodeButton
        }
    }

    /**
     * Tapping anywhere on the point bar goes through the view model, which posts the event that
     * opens the loyalty program screen.
     */
    private fun setupPointBarFullView() {
        pointBarFullView.setOnClickListener { viewModel.onClickPointBarFullView() }
        pointBarFullView.setTitleContentDescription(AccessibilityHandler.get().callback.loyaltyFloatingHeaderTitleLabel)
        pointBarFullView.setNumberOfPointsContentDescription(AccessibilityHandler.get().callback.loyaltyFloatingHeaderPointsLabel)
        pointBarFullView.setPointBarImage(
            brandResourceManager.getAsset(context, "disclosure_16"),
            DrawablesUtil.iconDisclosure16(context)
        )
    }

    /**
     * Runs on every emission and builds a new layout manager and adapter each time.
     */
    private fun setupRvButtons(discountButtons: DiscountButtons) {
        rvButtons.apply {
            visibility = if (discountButtons.visible) View.VISIBLE else View.GONE
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            val buttons = discountButtons.buttons
            val openFromPopup = discountButtons.openFromPopup
            discountButtonsAdapter = DiscountButtonsAdapter(buttons, activeCoordinator, openFromPopup)
            adapter = discountButtonsAdapter
            // Jumps to the last button; the adapter was just assigned, so the elvis fallback does
            // not apply. With 4 buttons it jumps to index 3, the push-left-in animation plays, and
            // 500 ms later the list smooth-scrolls back to index 0, so the row visibly sweeps
            // across the buttons.
            scrollToPosition(discountButtonsAdapter?.itemCount?.minus(1) ?: 1)
            val mainLooper = Looper.getMainLooper()
            val mainHandler = Handler(mainLooper)
            val animation = AnimationUtils.loadAnimation(context, R.anim.push_left_in)
            startAnimation(animation)
            // The posted runnable reads the rvButtons field rather than the receiver captured by
            // apply, and it is not removed in onDestroyView.
            mainHandler.postDelayed({ (rvButtons.smoothScrollToPosition(0)) }, 500)
        }
    }

    private fun getItemEndDividerDecoration(): DividerItemDecoration {
        // Overriding getItemOffsets replaces the default offsets, so every item, the last
        // included, gets a fixed right gap of the margin_8 dimension.
        return object : DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL) {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.right = resources.getDimensionPixelSize(R.dimen.margin_8)
            }
        }.apply {
            // A transparent drawable means the decoration adds only spacing and draws no visible
            // line.
            setDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * The parameter is the offsets tab index and the second flag chooses whether the offers tab
     * starts selected. The rewards tab always goes at REWARD_TAB_POSITION.
     */
    private fun setRewardTabLayout(offersTabPosiont: Int, isOfferTab: Boolean) = rewardTabLayout.apply {
        // Material's TabLayout selects the first tab added to an empty layout. So
        // selectedTabPosition is 0 when the lines below read it, before any listener exists.
        addTab(newTab())
        addTab(newTab())
        setTabIndicatorFullWidth(false)
        setTabTextColors(
            ResourceManager.getFontDefaultColor60(context),
            ResourceManager.getAccentDefault(context)
        )
        setSelectedTabIndicatorColor(ResourceManager.getAccentDefault(context))
        val offersTab = RewardTabView(context)
        val rewardsTab = RewardTabView(context)
        offersTab.setTableTitleText(getString("offers"))
        offersTab.setTabTitleColor(ResourceManager.getFontDefaultColor60(context))
        offersTab.contentDescription = AccessibilityHandler.get().callback.tabSwitcherViewFirstButton
        rewardsTab.setTableTitleText(getString("rewards"))
        rewardsTab.setTabTitleColor(ResourceManager.getFontDefaultColor60(context))
        rewardsTab.contentDescription = AccessibilityHandler.get().callback.tabSwitcherViewSecondButton
        // If the offers position also resolves to index 0, the next line replaces this custom view
        // on that tab.
        getTabAt(REWARD_TAB_POSITION)?.customView = rewardsTab
        getTabAt(offersTabPosiont)?.customView = offersTab
        (rewardTabLayout.getTabAt(rewardTabLayout.selectedTabPosition)?.customView as RewardTabView?)?.setTabTitleColor(
            ResourceManager.getAccentDefault(context)
        )
        // The listener is not registered yet, so the icon, text and visibility for the initial
        // selection are requested by hand. After this they come from onTabSelected.
        viewModel.getTabIcon(rewardTabLayout.selectedTabPosition)
        viewModel.getRewardFloatingButtonText(rewardTabLayout.selectedTabPosition)
        viewModel.showAndHideFloatingButton(rewardTabLayout.selectedTabPosition)
        addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Setting currentItem triggers onPageSelected below, which reselects the same
                    // tab. That lands in the empty onTabReselected, so the two listeners do not
                    // loop.
                    rewardViewPager.currentItem = tab.position
                    (tab.customView as RewardTabView?)?.setTabTitleColor(ResourceManager.getAccentDefault(context))
                    // The view model is asked for the selected tab's icon, floating button
                    // visibility and text. The results come back through the floating button
                    // observers.
                    viewModel.getTabIcon(rewardTabLayout.selectedTabPosition)
                    viewModel.showAndHideFloatingButton(rewardTabLayout.selectedTabPosition)
                    viewModel.getRewardFloatingButtonText(rewardTabLayout.selectedTabPosition)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    (tab.customView as RewardTabView?)?.setTabTitleColor(ResourceManager.getFontDefaultColor60(context))
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}
            }
        )
        // Selecting the tab that is already selected at index 0 fires only onTabReselected. Any
        // other tab fires onTabSelected, which also moves the pager.
        selectTab(if (isOfferTab) getTabAt(offersTabPosiont) else getTabAt(REWARD_TAB_POSITION))
        rewardViewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Keeps the tab strip in step when the page changes from code, since swiping
                    // is disabled.
                    selectTab(getTabAt(position))
                }
            }
        )
    }

    /**
     * The scroll listener shrinks the floating button to its icon when the page scrolls down, and
     * expands it again at the top.
     */
    private fun setRewardsAdapter(isOrderingFlow: Boolean) {
        rewardTabFragmentAdapter = RewardTabAdapter(
            childFragmentManager,
            lifecycle,
            isOrderingFlow,
            object : OnScrollListener {
                override fun onScrollToTop() {
                    rewardFloatingButton.extend()
                }

                override fun onScrollDown() {
                    rewardFloatingButton.shrink()
                }
            }
        ).also {
            rewardViewPager.adapter = it
            // The pager does not save or restore its own state. The page shown after recreation
            // therefore comes from the tab selection, not from saved instance state.
            rewardViewPager.isSaveEnabled = false
        }
    }

    // Colors the points, the "|" divider and the currency part of the text separately.
    private fun getPointsForProgramTypeConvertToCurrency(pointsText: String) {
        val spannable = SpannableString(pointsText)
        // Everything before the first "|", trimmed, is the points part. For "120 | $1.20",
        // currentPoint is "120", with length 3.
        val currentPoint = pointsText.split("|")[0].trim()
        // Characters 0 to 2, "120", get the default font colour.
        spannable.setSpan(
            ForegroundColorSpan(ResourceManager.getFontDefaultColor(context)),
            0,
            currentPoint.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Index 4, the "|", gets the faded colour. This assumes exactly one space sits between the
        // points and the divider.
        spannable.setSpan(
            ForegroundColorSpan(ResourceManager.getFontDefaultColor40(context)),
            currentPoint.length + 1,
            currentPoint.length + 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // With the example it spans index 6 up to, but not including, the final character. So
        // "$1.2" gets the default colour and the last "0" keeps the view's own colour.
        spannable.setSpan(
            ForegroundColorSpan(ResourceManager.getFontDefaultColor(context)),
            currentPoint.length + 3,
            spannable.length - 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The view receives a Spannable, not the plain string, so the colours set above are kept.
        pointBarFullView.setNumberOfPointsText(spannable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the page currently shown, if the adapter exists and has created
        // that page.
        rewardTabFragmentAdapter?.getFragmentByPosition(rewardViewPager.currentItem)?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * A rectangle with a linear gradient running left to right, from the first system process
     * colour to the second, is used as the banner background.
     */
    private fun getGradientDrawableForBanner(): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            gradientType = GradientDrawable.LINEAR_GRADIENT
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            val systemProcess1 = ResourceManager.getSystemProcess1(context)
            val systemProcess2 = ResourceManager.getSystemProcess2(context)
            colors = intArrayOf(systemProcess1, systemProcess2)
        }
    }
}
