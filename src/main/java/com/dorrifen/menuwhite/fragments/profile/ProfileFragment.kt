/*
 * Builds the profile tab screen. It inflates a fixed set of rows (payment methods, orders,
 * settings, sign-in, account, feedback, connect links, referral share, inbox, loyalty and gift
 * cards), gives each a title, icon and accessibility text, and sends every tap through one onClick
 * to the tab navigation coordinator or to a share chooser. Row visibility comes from two sources:
 * initData reads login state and feature flags on each resume or update, and observers apply
 * LiveData flags from the profile, referral and rich-message view models. The view models are
 * created in onCreate before onCreateView runs, initViews assigns every view, and observers are
 * bound to the view lifecycle. An optional About section is built from the configured custom
 * section and its links.
 */
package com.dorrifen.menuwhite.fragments.profile

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.OnClickListener
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.data.ShowReferralData
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.modelenums.TabType
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.profile.ProfileFragmentViewModel
import com.dorrifen.menuwhite.viewmodels.profile.ProfileFragmentViewModelFactory
import com.dorrifen.menuwhite.viewmodels.referrals.ReferralsViewModel
import com.dorrifen.menuwhite.viewmodels.referrals.ReferralsViewModelFactory
import com.dorrifen.menuwhite.viewmodels.richmessages.RichMessagesViewModel
import com.dorrifen.menuwhite.views.components.PoweredByMenuComponent
import com.dorrifen.menuwhite.views.custom.MenuScrollView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView
import com.dorrifen.menuwhite.views.molecules.tab.TabNavigationView
import com.dorrifen.sdk.brandresources.customsection.CustomSection
import com.dorrifen.sdk.brandresources.customsection.Link
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulescallbacks.customercallbacks.LogoutCallback
import com.dorrifen.sdk.resources.StringResourceParameter
import java.util.Locale

/**
 * Acts as its own click listener, logout callback and tab-change listener, so every tap and
 * callback arrives at a method of this fragment.
 */
class ProfileFragment : BaseFragment(), LogoutCallback, OnClickListener, TabNavigationView.TabChangeListener {
    /**
     * Log tag for the ActivityNotFoundException messages caught when an external link is opened.
     */
    private val TAG: String = "ProfileFragment"

    /**
     * These view models are assigned in onCreate. Reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profileViewModel: ProfileFragmentViewModel
    private lateinit var referralsViewModel: ReferralsViewModel
    private lateinit var richMessagesViewModel: RichMessagesViewModel

    /**
     * Root containers. They are assigned in initViews, and the code colours them there.
     */
    private lateinit var layoutContainer: LinearLayout
    private lateinit var layoutOrders: LinearLayout
    private lateinit var scrollView: MenuScrollView

    /**
     * Rows of the profile and settings group. setupPoweredByMenuView and setConfigureSectionLayout
     * read settingsTitle and configureSectionLayout, so both must be assigned before those calls
     * run.
     */
    private lateinit var settingsTitle: DefaultHeadingView
    private lateinit var viewPaymentMethods: SimpleItemView
    private lateinit var viewReceipts: SimpleItemView
    private lateinit var viewSettings: SimpleItemView
    private lateinit var viewLoginOrCreateAccount: SimpleItemView
    private lateinit var viewFeedback: SimpleItemView
    private lateinit var configureSectionLayout: LinearLayout

    /**
     * Rows of the connect group. Observers of the profile view model flags switch their
     * visibility.
     */
    private lateinit var viewCommunityConnect: DefaultHeadingView
    private lateinit var viewContactMenuApp: SimpleItemView
    private lateinit var viewAccount: SimpleItemView
    private lateinit var viewShareMENUApp: SimpleItemView
    private lateinit var viewMenuOnSocialMedia: SimpleItemView
    private lateinit var viewShare: SimpleItemView
    private lateinit var viewSharePunch: SimpleItemView

    /**
     * Rows of the inbox, loyalty and gift card group. initData sets their visibility from the
     * token state and core module features.
     */
    private lateinit var viewInbox: SimpleItemView
    private lateinit var viewGiftCards: SimpleItemView
    private lateinit var loyaltyTitle: DefaultHeadingView
    private lateinit var viewMyLoyalty: SimpleItemView
    private lateinit var viewChallenges: SimpleItemView

    /**
     * Logo view. setupPoweredByMenuView shows or hides it and gives it elevation while the list is
     * scrolled.
     */
    private lateinit var poweredByMenuView: PoweredByMenuComponent

    /**
     * The resource id is turned into a string with getString and sent as the screen name with each
     * analytics event logged here.
     */
    override fun getScreenName(): Int {
        return R.string.analytics_profile_tab
    }

    /**
     * initViews does all view lookup and setup on the freshly inflated layout and returns that
     * same view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        return initViews(view)
    }

    /**
     * ViewModelProvider scopes the two factory-built view models to this fragment. The
     * rich-messages view model is built directly, so each onCreate gets a new instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        referralsViewModel = ViewModelProvider(this, ReferralsViewModelFactory(requireActivity().application, coreModule))
                .get(ReferralsViewModel::class.java)

        profileViewModel = ViewModelProvider(this,
                ProfileFragmentViewModelFactory(requireActivity().application, coreModule, analyticsCallback))
                .get(ProfileFragmentViewModel::class.java)

        richMessagesViewModel = RichMessagesViewModel(MenuCoreModule.get())
    }

    /**
     * Referral and inbox observers are tied to viewLifecycleOwner, so they stop when the view is
     * destroyed and are registered again with the next view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabNavigationCoordinator.onFragmentsViewCreated(view)
        tabNavigationCoordinator.setStatusbarColor(ResourceManager.getBackgroundDefault(context))

        observeReferrals()
        observeInboxFragmentViewModel()
    }

    /**
     * The unread count arrives after initData calls getNumberOfUnreadMessages and is shown on the
     * inbox row.
     */
    private fun observeInboxFragmentViewModel() {
        richMessagesViewModel.numberOfUnreadRichMessages.observe(viewLifecycleOwner) {
            viewInbox.setNumberOfUnreadMessages(it!!)
        }
    }

    /**
     * Visibility is recomputed on every resume, so a sign-in or sign-out on another screen shows
     * up when the user returns. The tab listener is registered here because onTabChanged logs
     * through the profile view model.
     */
    override fun onResume() {
        super.onResume()
        initData()
        tabNavigationCoordinator.registerOnTabChangedListener(this)
    }

    /**
     * Same refresh as onResume, for updates the base fragment triggers without a resume.
     */
    override fun onUpdateView() {
        super.onUpdateView()
        initData()
    }

    /**
     * Matches by view id. Some branches compare against a resource id and others against a field's
     * id, and both kinds were set by findViewById on the same layout. The first matching branch
     * wins. A tap on view_share or view_share_punch opens the same referral screen, and unknown
     * ids do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.view_payment_methods -> handleOnPaymentMethodsClicked()
            R.id.view_receipts -> handleOnReceiptsClicked()
            R.id.view_settings -> handleOnSettingsClicked()
            viewMenuOnSocialMedia.id -> handleOnMenuOnSocialMediaClicked()
            viewShareMENUApp.id -> handleOnShareMenuAppClicked()
            // Logs the overlay event with this screen's name before the auth flow starts.
            R.id.view_login -> {
                val screenName = getString(getScreenName())
                profileViewModel.logViewCreateAccountOrLoginOverlayEvent(screenName)
                tabNavigationCoordinator.startAuthProcess(this, false)
            }
            viewAccount.id -> handleOnAccountClicked()
            R.id.view_contact_menu -> handleOnContactMenu()
            R.id.view_general_feedback -> handleGeneralFeedback()
            R.id.view_share_punch, R.id.view_share -> handleShareReferral()
            R.id.view_inbox -> handleClickOnInbox()
            R.id.view_challenges -> handleClickOnChallenges()
            R.id.view_my_loyalty -> handleClickOnMyLoyalty()
            R.id.view_gift_cards -> handleClickOnGiftCards()
        }
    }

    /**
     * The order of steps matters. settingsTitle is found before setupPoweredByMenuView changes its
     * top margin. configureSectionLayout and settingsTitle are found before
     * setConfigureSectionLayout. Every row used in setBackgroundForLayoutViews is assigned before
     * that call at the end.
     */
    private fun initViews(v: View): View? {
        // Observers are registered before the views are assigned. LiveData delivers only to
        // observers whose lifecycle is at least STARTED, so these lambdas run after initViews has
        // set every view.
        observeProfileData()
        layoutContainer = v.findViewById(R.id.layout_container)
        layoutOrders = v.findViewById(R.id.layout_outside_orders)
        scrollView = v.findViewById(R.id.scroll_view)

        //Settings views
        viewPaymentMethods = v.findViewById(R.id.view_payment_methods)
        // Each row gets a brand asset and a built-in drawable from DrawablesUtil. Which one is
        // shown is decided inside setImage.
        viewPaymentMethods.setTitle(getString("payment_methods"))
        viewPaymentMethods.contentDescription = AccessibilityHandler.get().callback.navigationScreenPaymentMethods
        viewPaymentMethods.setImage(
                brandResourceManager.getAsset(context, "cards_line"),
                DrawablesUtil.iconCardsLine(requireContext()),
        )

        viewReceipts = v.findViewById(R.id.view_receipts)
        viewReceipts.setTitle(getString("my_orders"))
        viewReceipts.contentDescription = AccessibilityHandler.get().callback.navigationScreenReceipts
        viewReceipts.setImage(
                brandResourceManager.getAsset(context, "slip_line"),
                DrawablesUtil.getIconSlipLine(context)
        )

        viewSettings = v.findViewById(R.id.view_settings)
        viewSettings.setTitle(getString("settings"))
        viewSettings.contentDescription = AccessibilityHandler.get().callback.navigationScreenSettings
        viewSettings.setImage(
                brandResourceManager.getAsset(context, "cog_line"),
                DrawablesUtil.iconCogLine(requireContext())
        )

        viewLoginOrCreateAccount = v.findViewById(R.id.view_login)
        viewLoginOrCreateAccount.setTitle(getString("create_account_sign_in"))
        viewLoginOrCreateAccount.contentDescription = AccessibilityHandler.get().callback.navigationScreenLoginAndRegister
        viewLoginOrCreateAccount.setImage(
                brandResourceManager.getAsset(context, "login"),
                DrawablesUtil.getIconLogin(context)
        )

        // Config AboutSection views
        configureSectionLayout = v.findViewById(R.id.config_section_layout)

        // Connect views
        viewCommunityConnect = v.findViewById(R.id.view_menu_community)
        // These rows are only looked up here. Their titles, listeners and visibility are set
        // further down and by the profile observers.
        viewMenuOnSocialMedia = v.findViewById(R.id.view_menu_on_social_media)
        viewShareMENUApp = v.findViewById(R.id.view_share_menu)
        viewContactMenuApp = v.findViewById(R.id.view_contact_menu)
        settingsTitle = v.findViewById(R.id.heading_settings_title)

        viewAccount = v.findViewById(R.id.view_account)
        viewShare = v.findViewById(R.id.view_share)
        viewSharePunch = v.findViewById(R.id.view_share_punch)
        poweredByMenuView = v.findViewById(R.id.powered_by_menu_logo)
        setupPoweredByMenuView()
        // Container backgrounds alternate between the default and Poop colours from
        // ResourceManager, so nested sections stand apart.
        layoutContainer.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        scrollView.setBackgroundColor(ResourceManager.getBackgroundPoop(context))
        viewAccount.setTitle(getString("account"))
        viewAccount.contentDescription = AccessibilityHandler.get().callback.navigationScreenAccountCell
        viewAccount.setImage(
                brandResourceManager.getAsset(context, "user_passive"),
                DrawablesUtil.getIconUserPassive(context)
        )
        viewFeedback = v.findViewById(R.id.view_general_feedback)
        viewFeedback.setTitle(getString("send_feedback"))
        viewFeedback.contentDescription = AccessibilityHandler.get().callback.navigationScreenFeedbackCell
        viewFeedback.setImage(
                brandResourceManager.getAsset(context, "feedback"),
                DrawablesUtil.getIconFeedback(context)
        )

        v.findViewById<View>(R.id.scroll_view).setBackgroundColor(ResourceManager.getBackgroundPoop(context))
        v.findViewById<View>(R.id.layout_connect_container).setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        v.findViewById<View>(R.id.layout_items).setBackgroundColor(ResourceManager.getBackgroundPoop(context))
        v.findViewById<View>(R.id.layout_outside_orders).setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        // Divider style 2 is used for every heading and row in this screen.
        viewCommunityConnect.setDividerStyle(2)
        viewCommunityConnect.setTitle(getString("connect"))

        setConfigureSectionLayout()

        viewMenuOnSocialMedia.setOnClickListener(this)
        viewShareMENUApp.setOnClickListener(this)
        viewAccount.setOnClickListener(this)
        viewShare.setOnClickListener(this)
        viewSharePunch.setOnClickListener(this)

        viewShare.setTitle(getString("share_earn"))
        viewSharePunch.setTitle(getString("share_earn"))

        viewShare.setImage(
                brandResourceManager.getAsset(context, "referral"),
                DrawablesUtil.getIconReferral(context)
        )
        viewSharePunch.setImage(
                brandResourceManager.getAsset(context, "referral"),
                DrawablesUtil.getIconReferral(context)
        )

        // These calls ask the view model for the share, community, contact and social flags. The
        // observers from observeProfileData apply the results to the connect rows.
        profileViewModel.hasShare()
        profileViewModel.hasCommunityConnect()
        profileViewModel.hasContactUrl()

        // The brand_name placeholder is filled with the app name here. The follow row uses the
        // configured followAndShareName instead.
        viewShareMENUApp.setTitle(getString("share", StringResourceParameter("brand_name", getString(R.string.app_name))))
        viewShareMENUApp.contentDescription = AccessibilityHandler.get().callback.navigationScreenShareCell
        viewMenuOnSocialMedia.setTitle(getString("follow", StringResourceParameter("brand_name", ConfigUtils.getConfig(context).enabledFeatures.profileEnabledFeatures.followAndShareName)))
        viewMenuOnSocialMedia.contentDescription = AccessibilityHandler.get().callback.navigationScreenSocialsCell

        profileViewModel.hasSocialNetwroks()

        viewContactMenuApp.setTitle(getString("contact", StringResourceParameter("brand_name", getString(R.string.app_name))))
        viewContactMenuApp.setOnClickListener(this)
        viewContactMenuApp.contentDescription = AccessibilityHandler.get().callback.navigationScreenContactCell

        viewPaymentMethods.setOnClickListener(this)
        viewReceipts.setOnClickListener(this)
        viewSettings.setOnClickListener(this)
        viewLoginOrCreateAccount.setOnClickListener(this)
        viewFeedback.setOnClickListener(this)
        // Registers this fragment with the core module, so its logout method runs on sign-out and
        // hides the orders layout.
        coreModule.setLogoutCallback(this)

        viewPaymentMethods.setDividerStyle(2)
        viewReceipts.setDividerStyle(2)
        viewSettings.setDividerStyle(2)
        viewFeedback.setDividerStyle(2)

        // The inbox row is hidden until initData confirms a valid token and the rich-messages
        // feature.
        viewInbox = v.findViewById(R.id.view_inbox)
        viewInbox.setOnClickListener(this)
        viewInbox.setTitle(getString("inbox"))
        viewInbox.setImage(brandResourceManager.getAsset(context, "mail"),
                DrawablesUtil.getIconMail(context))
        viewInbox.setDividerStyle(2)

        loyaltyTitle = v.findViewById(R.id.loyalty_title)
        loyaltyTitle.setTitle(getString("loyalty_header"))
        loyaltyTitle.setDividerStyle(2)

        viewChallenges = v.findViewById(R.id.view_challenges)
        viewChallenges.setOnClickListener(this)
        viewChallenges.setTitle(getString("challenges"))
        viewChallenges.setImage(
                brandResourceManager.getAsset(context, "trophy"),
                DrawablesUtil.getIconTrophy(context)
        )
        viewChallenges.setDividerStyle(2)


        // My loyalty and challenges are shown only for a punch loyalty program; see initData.
        viewMyLoyalty = v.findViewById(R.id.view_my_loyalty)
        viewMyLoyalty.setDividerStyle(2)
        viewMyLoyalty.setOnClickListener(this)
        viewMyLoyalty.setTitle(getString("my_loyalty"))
        viewMyLoyalty.setImage(
                brandResourceManager.getAsset(context, "loyalty_line"),
                DrawablesUtil.getIconLoyaltyLine(context)
        )

        viewGiftCards = v.findViewById(R.id.view_gift_cards)
        viewGiftCards.setOnClickListener(this)
        viewGiftCards.setTitle(getString("giftCard_plural"))
        viewGiftCards.setDividerStyle(2)

        viewGiftCards.setImage(
                brandResourceManager.getAsset(context, "gift_card"),
                DrawablesUtil.getIconGiftCard(context)
        )

        setBackgroundForLayoutViews()
        return v
    }

    /**
     * The headings and the orders layout get the flat default colour, and every row gets the Poop
     * drawable. All these views are placed in LinearLayout arrays, so each must be a LinearLayout
     * subclass.
     */
    private fun setBackgroundForLayoutViews() {
        val linearLayoutDefaultBackGround = arrayOf<LinearLayout>(settingsTitle, layoutOrders, loyaltyTitle)
        for (layout in linearLayoutDefaultBackGround) {
            layout.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))
        }

        val linearLayoutPoopDefaultBackGround = arrayOf<LinearLayout>(
                viewAccount,
                viewReceipts,
                viewPaymentMethods,
                viewFeedback,
                viewSettings,
                viewLoginOrCreateAccount,
                configureSectionLayout,
                viewMenuOnSocialMedia,
                viewShareMENUApp,
                viewContactMenuApp,
                viewShare,
                viewSharePunch,
                viewInbox,
                viewChallenges,
                viewMyLoyalty,
                viewInbox,
                viewGiftCards
        )
        for (linearLayout in linearLayoutPoopDefaultBackGround) {
            linearLayout.background = ResourceManager.getBackgroundPoopDrawable(requireContext())
        }
    }

    /**
     * The top margin of the settings heading is 8dp when the logo is shown and 0 when it is
     * hidden. The elevation is applied once for the current scroll position and then again on
     * every scroll change.
     */
    private fun setupPoweredByMenuView() {
        val poweredByMenuEnabled = profileViewModel.isPoweredByMenuEnabled()
        poweredByMenuView.visibility = if (poweredByMenuEnabled) VISIBLE else GONE
        (settingsTitle.layoutParams as MarginLayoutParams).topMargin = if (profileViewModel.isPoweredByMenuEnabled()) resources.getDimension(R.dimen.margin_8).toInt() else 0
        changeElevation(scrollView.scrollY)
        scrollView.setScrollChangedListener { _, _, _, _, _ -> changeElevation(scrollView.scrollY) }
    }

    /**
     * Example: at scrollY 0 the logo sits flat with elevation 0f. Once the list has scrolled down,
     * for example to scrollY 12, it gets the elevation_level dimension and casts a shadow over the
     * content.
     */
    private fun changeElevation(scrollY: Int) {
        poweredByMenuView.elevation = if (scrollY > 0) resources.getDimension(R.dimen.elevation_level) else 0f
    }

    /**
     * showReferralData can be null, and then no observer is registered and the referral rows keep
     * the visibility set by initData.
     */
    private fun observeReferrals() {
        referralsViewModel.showReferralData?.observe(viewLifecycleOwner) { showReferralData: ShowReferralData ->
            showReferralShare(showReferralData)
        }
    }

    /**
     * Each flag maps to one row. True shows the share, contact and social rows, while for
     * hasCommunityConnect true gives GONE and false gives VISIBLE on the heading.
     */
    private fun observeProfileData() {
        profileViewModel.hasShare.observe(viewLifecycleOwner) { aBoolean: Boolean -> viewShareMENUApp.visibility = if (aBoolean) VISIBLE else GONE }
        profileViewModel.hasContactUrl.observe(viewLifecycleOwner) { aBoolean: Boolean -> viewContactMenuApp.visibility = if (aBoolean) VISIBLE else GONE }
        profileViewModel.hasCommunityConnect.observe(viewLifecycleOwner) { aBoolean: Boolean -> viewCommunityConnect.visibility = if (aBoolean) GONE else VISIBLE }
        profileViewModel.hasSocialNetworks.observe(viewLifecycleOwner) { aBoolean: Boolean -> viewMenuOnSocialMedia.visibility = if (aBoolean) VISIBLE else GONE }
    }

    /**
     * Runs after initData, which makes both share rows visible for any valid token. Here they are
     * narrowed further: viewShare stays only for a menu loyalty program and viewSharePunch only
     * for a punch program, and both are hidden when isShouldShow is false.
     */
    private fun showReferralShare(data: ShowReferralData) {
        viewShare.visibility = if (data.isShouldShow && coreModule.isMenuLoyaltyProgram) VISIBLE else GONE
        viewSharePunch.visibility = if (data.isShouldShow && coreModule.isPunchLoyaltyProgram) VISIBLE else GONE
    }

    /**
     * The custom section layout is shown only when the config has a custom section and the view
     * model's section title is not empty. In every other case it stays GONE and no heading or
     * links are added.
     */
    private fun setConfigureSectionLayout() {

        settingsTitle.setTitle(getString("profile"))
        settingsTitle.setDividerStyle(2)

        val customSection = ConfigUtils.getCustomSection(requireContext())
        if (customSection != null) {
            if (!TextUtils.isEmpty(profileViewModel.sectionTitle)) {
                configureSectionLayout.visibility = VISIBLE
                handleAboutSection(customSection, profileViewModel.sectionTitle)
            } else {
                configureSectionLayout.visibility = GONE
            }
        } else {
            configureSectionLayout.visibility = GONE
        }
    }

    /**
     * Appends one heading and then one row per link, in the order of customSection.links. A link
     * whose localized title is empty is never added to the layout.
     */
    private fun handleAboutSection(customSection: CustomSection, title: String?) {
        val defaultHeadingView = DefaultHeadingView(context)
        defaultHeadingView.setTitle(title)
        defaultHeadingView.setTitleContentDescription(AccessibilityHandler.get().callback.profileAboutSectionTitle)
        defaultHeadingView.setDividerStyle(2)
        configureSectionLayout.addView(defaultHeadingView)
        for (link in customSection.links) {
            // The 3 is a SimpleItemView constructor argument. The row background uses the
            // pressed-state drawable, so it gives feedback on touch.
            val linkItem = SimpleItemView(context, 3)
            if (TextUtils.isEmpty(profileViewModel.getAboutSectionTitle(link))) {
                linkItem.visibility = GONE
            } else {
                linkItem.setTitle(profileViewModel.getAboutSectionTitle(link))
                linkItem.setDividerStyle(2)
                linkItem.background = ResourceManager.getBackgroundDefaultToColorPressed(context)
                onLinkAboutItemClick(linkItem, link)
                configureSectionLayout.addView(linkItem)
            }
        }
    }

    /**
     * The title and URL are read at click time, not when the row is built, so the device language
     * in effect at the moment of the tap decides which values are used.
     */
    private fun onLinkAboutItemClick(linkItem: View, link: Link) {
        linkItem.setOnClickListener {
            try {
                // Title and URL are looked up by the device language code, for example "en". A
                // click on a link that lacks either value does nothing.
                val title = link.getTitle(Locale.getDefault().language) ?: return@setOnClickListener
                val url = link.getLink(Locale.getDefault().language) ?: return@setOnClickListener
                logEvent(title, url)
                tabNavigationCoordinator.openExternalLink(url, title)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, e.message ?: "")
            }
        }
    }

    /**
     * Sends three attribute names with their values: the source page is this screen's name, the
     * link location is the LINK_NAME string, and the link address goes with the URL.
     */
    private fun logEvent(title: String, url: String) {
        val sourcePageAttribute = getString(AnalyticsCustomAttributes.SOURCE_PAGE)
        val sourcePageParameter = getString(getScreenName())
        val locationAttribute = getString(AnalyticsCustomAttributes.LINK_LOCATION)
        val locationParameter = getString(AnalyticsCustomAttributes.LINK_NAME)
        val addressAttribute = getString(AnalyticsCustomAttributes.LINK_ADDRESS)
        profileViewModel.logEvent(title, url, sourcePageAttribute, sourcePageParameter, locationAttribute, locationParameter, addressAttribute)
    }

    /**
     * The contact URL comes from the contact_url string, and the row's current title is used as
     * the page title of the opened link.
     */
    private fun handleOnContactMenu() {
        try {
            val screenName = getString(getScreenName())
            profileViewModel.logContactEventData(screenName)
            tabNavigationCoordinator.openExternalLink(getString("contact_url"), viewContactMenuApp.titleText.toString())
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, e.message ?: "")
        }
    }

    private fun handleGeneralFeedback() {
        val screenName = getString(getScreenName())
        profileViewModel.logGeneralFeedbackEventData(screenName)
        tabNavigationCoordinator.goToGeneralFeedback()
    }

    private fun handleShareReferral() {
        tabNavigationCoordinator.goToShareReferral()
    }

    private fun handleClickOnInbox() {
        tabNavigationCoordinator.goToInbox()
    }

    private fun handleClickOnGiftCards() {
        tabNavigationCoordinator.goToGiftCards()
    }

    private fun handleClickOnChallenges() {
        tabNavigationCoordinator.goToChallenges()
    }

    private fun handleClickOnMyLoyalty() {
        tabNavigationCoordinator.goToLoyaltyProgramFragmentFromProfile()
    }

    /**
     * Settings is always visible and feedback depends only on isFeedbackAvailable. Example: when
     * signed out, only settings, sign-in and possibly feedback remain, and payment methods,
     * orders, account, share, inbox, loyalty and gift cards are hidden. Challenges needs a valid
     * token, a punch program and the challenges feature.
     */
    private fun initData() {
        viewSettings.visibility = VISIBLE
        viewPaymentMethods.visibility = if (profileViewModel.isTokenValid && profileViewModel.shouldShowPaymentMethods()) VISIBLE else GONE
        viewReceipts.visibility = if (profileViewModel.isTokenValid && profileViewModel.shouldShowReceipts()) VISIBLE else GONE
        viewLoginOrCreateAccount.visibility = if (!profileViewModel.isTokenValid) VISIBLE else GONE
        viewLoginOrCreateAccount.setDividerStyle(2)

        viewAccount.visibility = if (profileViewModel.isTokenValid) VISIBLE else GONE
        viewShare.visibility = if (profileViewModel.isTokenValid) VISIBLE else GONE
        viewSharePunch.visibility = if (profileViewModel.isTokenValid) VISIBLE else GONE
        viewFeedback.visibility = if (profileViewModel.isFeedbackAvailable) VISIBLE else GONE
        // Asks the referral view model to post new share data. showReferralShare then narrows the
        // two share rows set just above.
        referralsViewModel.postReferralShareVisibility()
        viewInbox.visibility = if (profileViewModel.isTokenValid && coreModule.hasRichMessagesFeature()) VISIBLE else GONE
        // Requests a fresh unread count for the inbox badge, which the inbox observer applies.
        richMessagesViewModel.getNumberOfUnreadMessages()
        viewChallenges.visibility = if (profileViewModel.isTokenValid && coreModule.isPunchLoyaltyProgram && coreModule.hasChallengesFeatureEnabled()) VISIBLE else GONE
        loyaltyTitle.visibility = if (profileViewModel.isTokenValid && coreModule.isPunchLoyaltyProgram) VISIBLE else GONE
        viewMyLoyalty.visibility = if (profileViewModel.isTokenValid && coreModule.isPunchLoyaltyProgram) VISIBLE else GONE
        viewGiftCards.visibility = if (profileViewModel.isTokenValid && coreModule.hasGiftCardAsPaymentMethod()) VISIBLE else GONE
    }

    private fun handleOnPaymentMethodsClicked() {
        tabNavigationCoordinator.onGoToPaymentMethods()
    }

    private fun handleOnReceiptsClicked() {
        tabNavigationCoordinator.onGoToReceipts()
    }

    private fun handleOnSettingsClicked() {
        tabNavigationCoordinator.onGoToSettings()
    }

    /**
     * Logs the social media event with this screen's name before navigating.
     */
    private fun handleOnMenuOnSocialMediaClicked() {
        val screenName = getString(getScreenName())
        profileViewModel.logSocialMediaEventData(screenName)
        tabNavigationCoordinator.onGoToMenuOnSocialMedia()
    }

    private fun handleOnAccountClicked() {
        tabNavigationCoordinator.onGoToAccount()
    }

    /**
     * Builds a plain-text ACTION_SEND intent and shows it in a system chooser with an empty title.
     */
    private fun handleOnShareMenuAppClicked() {
        val screenName = getString(getScreenName())
        profileViewModel.logShareEventData(screenName)
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"

        // Example: a message "Save 10% now" becomes "Save 10%% now\n%s", and formatting with the
        // share URL gives "Save 10% now" followed by the URL on the next line. trimIndent strips
        // the first and last blank lines and the shared four-space indent.
        val appUrl = """
    ${getString("share_app_message").replace("%", "%%")}
    %s
    """.trimIndent()
        // Percent signs in share_app_message are doubled so String.format keeps them as literal
        // text.
        val sendIntentExtraText = java.lang.String.format(appUrl, getString("share_app_url"))
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendIntentExtraText)
        startActivity(Intent.createChooser(sendIntent, ""))
    }

    /**
     * Called by the core module through the LogoutCallback registered in initViews.
     */
    override fun logout() {
        layoutOrders.visibility = GONE
    }

    /**
     * Only the new tab is passed to the view model, together with this screen's name. The previous
     * tab is not used.
     */
    override fun onTabChanged(previousData: TabType, currentData: TabType) {
        val screenName = getString(getScreenName())
        profileViewModel.onTabChanged(currentData, screenName)
    }

    /**
     * Only a RESULT_OK result with request code 145 shows the generic payment method error. Every
     * other result is passed to super and otherwise ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 145) {
            showGenericPaymentMethodError()
        }
    }
}
