/*
 * Runs the permissions and onboarding screen. It picks one pending requirement as a Style, fills
 * the standard or the GDPR layout for it, and passes progress to permissionsCoordinator.
 * checkForStyle tests the requirements in a fixed priority order and changes views as it goes. So
 * the arguments must be read and the views bound in onCreateView before initData first calls it.
 * Button clicks act on the current style. The GDPR branch stores the opt-in choice and then relies
 * on the termsAccepted observer to move the flow on. Connectivity changes and onResume re-run the
 * check so the screen follows the device state.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.activities.PermissionsActivity
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.MenuUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.TermsUpdateViewModel
import com.dorrifen.menuwhite.viewmodels.TermsUpdateViewModelFactory
import com.dorrifen.menuwhite.viewmodels.permissions.PermissionsFragmentViewModel
import com.dorrifen.menuwhite.viewmodels.permissions.PermissionsFragmentViewModelFactory
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.LargeHeadingView
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView
import com.dorrifen.sdk.models.OptinStatus
import com.dorrifen.sdk.models.OptinType
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.UpdateAccountRequestBody
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.AppStoreResolver
import com.dorrifen.sdk.utils.Preferences

class PermissionsFragment : BaseFragment() {

    /**
     * Both view models are created in onCreate and scoped to this fragment. They must exist before
     * onCreateView, because handleGDPRStyle, reached from initViews, already uses
     * permissionFragmentViewModel.
     */
    private lateinit var permissionFragmentViewModel: PermissionsFragmentViewModel
    private lateinit var termsUpdateViewModel: TermsUpdateViewModel

    /**
     * The requirement the screen currently shows. It is null before the first initData, and
     * checkForStyle returns null once nothing is pending.
     */
    private var style: Style? = null
    /**
     * While true, connectivity callbacks are ignored and onResume re-checks the location
     * requirement.
     */
    private var isPermissionRequestDenied: Boolean = false
    /**
     * Cached connectivity result read by checkForStyle. It is refreshed in onCreateView and on
     * every connectivity change that is not ignored.
     */
    private var isInternetConnectionDissabled: Boolean = false
    /**
     * Comes from the fragment arguments. When false, the NOTIFICATION style is never chosen.
     */
    private var isNotificationStarted: Boolean = false
    /**
     * Comes from the fragment arguments. When true, FORCE_UPDATE beats every other style.
     */
    private var isForcedUpdate: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing the fragment as owner gives each fragment instance its own TermsUpdateViewModel.
        termsUpdateViewModel = ViewModelProvider(this, TermsUpdateViewModelFactory(this.requireActivity().application, coreModule)).get(TermsUpdateViewModel::class.java)

        permissionFragmentViewModel = ViewModelProvider(
                this,
                PermissionsFragmentViewModelFactory(this.requireActivity().application, coreModule)
        ).get(PermissionsFragmentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Read before initViews, because initViews calls initData, which calls checkForStyle,
        // which reads both flags. A missing bundle leaves both false.
        arguments?.let {
            isNotificationStarted = it.getBoolean("bundle_permission_notification", false)
            isForcedUpdate = it.getBoolean("force_update", false)
        }
        // Must be set before initViews for the same reason, so the INTERNET_CONNECTION check sees
        // the current state.
        isInternetConnectionDissabled = !PermissionsActivity.Permissions.INTERNET_CONNECTION.isInternetEnabled(context)

        val view = inflater.inflate(R.layout.fragment_permissions, container, false)
        return initViews(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties the observer to this view's lifetime. If
        // termsAccepted is null, the safe call skips observing, and the GDPR button then stores
        // its choice without the flow advancing.
        observeTermsViewModel()
    }

    private fun observeTermsViewModel() {
        termsUpdateViewModel.termsAccepted?.observe(viewLifecycleOwner, {
            // Fires after acceptTermsUpdate in the GDPR branch. If another requirement is still
            // pending, the coordinator advances to it instead of finishing.
            if (checkForStyle() != null) {
                permissionsCoordinator.approveNewPermission()
            } else {
                permissionsCoordinator.onAllPermissionsApproved()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // checkSelfPermission returning true means location is still required, as checkForStyle
        // shows. So this branch advances only when the flag is set and location is no longer
        // needed, for example after the user returns from system settings.
        if (isPermissionRequestDenied && !PermissionsActivity.Permissions.LOCATION_PERMISSION.checkSelfPermission(context)) {
            onLocationPermissionGranted()
        }
    }

    override fun onConnectivityStateChanged() {
        // While a permission request is marked denied, connectivity changes neither re-render nor
        // finish the screen.
        if (isPermissionRequestDenied) return
        isInternetConnectionDissabled = !PermissionsActivity.Permissions.INTERNET_CONNECTION.isInternetEnabled(context)
        // If the screen was waiting for a connection and one is now available, the activity is
        // closed rather than re-rendered.
        if (style == Style.INTERNET_CONNECTION && !isInternetConnectionDissabled) {
            permissionsCoordinator.finishActivity()
            return
        }
        // The re-render is posted with runOnUiThread because it touches views. It is skipped if
        // the fragment has no activity.
        activity?.runOnUiThread { initData(true) }
    }

    /**
     * Only the onboarding style reports a real analytics screen name; every other style uses the
     * empty one.
     */
    override fun getScreenName(): Int =
            if (style == Style.ONBOARD) R.string.analytics_onboarding else R.string.analytics_empty_screen_name


    // Views
    private lateinit var layoutStandard : RelativeLayout
    /**
     * In the shown code only handleGDPRStyle changes the visibility of the two layouts, showing
     * this one and hiding layoutStandard.
     */
    private lateinit var layoutGDPR : RelativeLayout

    private lateinit var imageview : MenuImageView
    private lateinit var viewTitle : LargeHeadingView

    private lateinit var buttonAction: MenuButton
    private lateinit var tvPrivacyPolicy: MenuTextView

    /**
     * One switch sets both the email and the push-notification opt-in status when the GDPR button
     * is pressed.
     */
    private lateinit var switchNotifications : SimpleItemView
    /**
     * Its checked state decides whether buttonActionPrivacy is enabled.
     */
    private lateinit var switchPrivacyPolicy : SimpleItemView

    private lateinit var imageViewPrivacy: MenuImageView
    private lateinit var viewTitlePrivacy: LargeHeadingView
    private lateinit var buttonActionPrivacy: MenuButton

    private lateinit var gdprCustomOne: MenuTextView
    private lateinit var gdprCustomTwo: MenuTextView

    // Helper

    fun onLocationPermissionGranted() {
        // If another requirement is still pending, the coordinator advances to it; otherwise the
        // whole flow counts as approved.
        if (checkForStyle() != null) {
            permissionsCoordinator.approveNewPermission()
        } else {
            permissionsCoordinator.onAllPermissionsApproved()
        }
    }

    fun selectLocationManually() {
        permissionsCoordinator.addLocationManually()
    }

    // Private

    private fun initViews(rootView: View): View {

        layoutStandard = rootView.findViewById(R.id.layout_standard)
        layoutGDPR  = rootView.findViewById(R.id.layout_gdpr)

        this.imageview = rootView.findViewById(R.id.imageview)
        this.imageViewPrivacy = rootView.findViewById(R.id.imageviewPrivacy)
        this.viewTitle = rootView.findViewById(R.id.view_title)
        this.viewTitlePrivacy = rootView.findViewById(R.id.view_title_privacy)

        this.buttonActionPrivacy = rootView.findViewById(R.id.button_action_privacy)
        // getString here takes a string key, not an Android resource id.
        this.buttonActionPrivacy.title = getString("continue")

        this.buttonAction = rootView.findViewById(R.id.button_action)
        this.tvPrivacyPolicy = rootView.findViewById(R.id.tvPrivacyPolicy)
        // The privacy-policy link always uses the ONBOARD texts. checkForStyle only toggles
        // whether the link is visible.
        this.tvPrivacyPolicy.text = Style.ONBOARD.getPrivacyPolicyText(requireContext())
        tvPrivacyPolicy.contentDescription = Style.ONBOARD.getParagraphContentDescription()

        this.switchNotifications = rootView.findViewById(R.id.switch_notifications)
        this.switchPrivacyPolicy = rootView.findViewById(R.id.switch_terms_and_conditions)

        gdprCustomOne = rootView.findViewById(R.id.gdpr_custom_paragraph_one)
        gdprCustomTwo = rootView.findViewById(R.id.gdpr_custom_paragraph_two)

        viewTitle.setDividerStyle(2)

        viewTitlePrivacy.contentDescription = AccessibilityHandler.get().callback.gdprOptInHeadingCell
        viewTitlePrivacy.titleContentDescription = AccessibilityHandler.get().callback.gdprOptInHeadingTitle
        viewTitlePrivacy.descriptionContentDescription = AccessibilityHandler.get().callback.gdprOptInHeadingMessage

        viewTitlePrivacy.title = getString("gdpr_title")
        viewTitlePrivacy.description = getString("gdpr_description")

        // Placeholder title until initData fills in the style's button text.
        buttonAction.title = PermissionsFragmentViewModel.EMPTY
        // Both action buttons share one handler, which branches on the current style rather than
        // on which button was pressed.
        buttonAction.setOnClickListener {
            handleButtonClick()
        }

        this.buttonActionPrivacy.setOnClickListener {
            handleButtonClick()
        }

        this.tvPrivacyPolicy.setOnClickListener {
            permissionFragmentViewModel.startLegal("settings_privacy", requireActivity())
        }

        this.imageViewPrivacy.setImage(
                brandResourceManager.getAsset(context, "privacy"),
                DrawablesUtil.getIconPermissionPrivacy(context))

        rootView.findViewById<View>(R.id.permissions_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        setBackground()
        // Must come last, since checkForStyle and the rendering read the views bound above.
        initData(true)

        return rootView
    }

    private fun setBackground() {
        layoutGDPR.setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        switchNotifications.setBackground(ResourceManager.getBackgroundPoopDrawable(context))
        switchPrivacyPolicy.setBackground(ResourceManager.getBackgroundPoopDrawable(context))

    }

    private fun initData(checkStyle: Boolean) {
        // Skips work when the fragment is detached, for example when a connectivity callback
        // arrives late.
        if (activity == null) return
        val last = style
        // Detects that the shown requirement was resolved. For example, if last is ONBOARD and
        // onboarding has since been marked shown, checkForStyle now returns another value, so this
        // is true. Note that checkForStyle runs twice here, and its view side effects run twice
        // too.
        val isNeedNewPermission = last != null && last != checkForStyle()

        style = if (checkStyle) checkForStyle() else style
        // Nothing is pending, so the coordinator is told that every requirement is met.
        if (style == null && checkStyle) {
            permissionsCoordinator.onAllPermissionsApproved()
            return
        }
        // A different requirement is now pending, so the coordinator handles the change instead of
        // this screen re-rendering in place.
        if (isNeedNewPermission && checkStyle) {
            permissionsCoordinator.approveNewPermission()
            return
        }
        style?.run {
            viewTitle.title = getTitle(requireContext())
            viewTitle.description = getDescription(requireContext())
            viewTitle.titleContentDescription = this.getTitleContentDescription()
            viewTitle.descriptionContentDescription = this.getDescriptionContentDescription()
            // The style supplies an image URL and a fallback drawable, which is built with the
            // coordinator's activity context.
            imageview.setImage(this.getImageUrl(requireContext()), this.getImage(permissionsCoordinator.getActivityContext()))
            buttonAction.title = this.getButtonText(requireContext())
            buttonAction.contentDescription = this.getContentDescription()
        }

    }

    private fun handleButtonClick() {
        when (style) {
            Style.ONBOARD -> {
                // Marked first, so the next checkForStyle skips ONBOARD and moves to the next
                // requirement.
                Preferences.setOnboardShown(context, true)
                analyticsCallback.logEventData(EventData.Builder(ProfileType.CONTINUE_ONBOARDING)
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(applicationContext), LinkLocations.CONTINUE_BUTTON.value(applicationContext))
                        .build())

                permissionsCoordinator.approveNewPermission()
            }
            Style.LOCATION_PERMISSION -> {
                // The outcome is not handled here; onResume re-checks the state when the flag is
                // set.
                PermissionsActivity.Permissions.LOCATION_PERMISSION.requestPermission(activity)
            }
            Style.NOTIFICATION -> {
                // Opens the system app-info screen, where the user can turn notifications on
                // themselves.
                MenuUtils.openAppInfo(requireContext(), requireContext().packageName)
            }
            Style.FORCE_UPDATE -> {
                AppStoreResolver.openAppInStore(context)
            }
            Style.GDPR -> {
                // The one switch drives all three statuses: switch on gives CONFIRMED for email,
                // push and the server opt-in, and switch off gives DISABLED for all three.
                val isSelected = switchNotifications.switchStatus
                val optInStatusPushNotification: OptinStatus = if (isSelected) OptinStatus.CONFIRMED else OptinStatus.DISABLED
                val optInStatusEmail: OptinStatus = if (isSelected) OptinStatus.CONFIRMED else OptinStatus.DISABLED

                // Saved before the request body is built, because the builder reads these values
                // back from Preferences.
                Preferences.saveEmailOptInStatus(applicationContext, optInStatusEmail)
                Preferences.savePushNotificationsOptInStatus(applicationContext, optInStatusPushNotification)

                val optInStatus: OptinStatus = if (isSelected) OptinStatus.CONFIRMED else OptinStatus.DISABLED

                permissionFragmentViewModel.sendOptInStatus(optInStatus, requireActivity(), optInCallback)

                // AnalyticsCallback
                this.analyticsCallback.logEventData(EventData.Builder(ProfileType.CONTINUE_OPT_IN)
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(applicationContext), LinkLocations.CONTINUE_BUTTON.value(applicationContext))
                        .addCustomAttribute(this.getString(AnalyticsCustomAttributes.SELECTED_OPT_IN_OPTION), this.getString(if (isSelected) AnalyticsCustomAttributes.SELECTED_OPT_IN_OPTION_YES else AnalyticsCustomAttributes.SELECTED_OPT_IN_OPTION_NO))
                        .build())

                // Sync the opt-in status with the account
                val builder = UpdateAccountRequestBody.Builder()
                        .setOptinStatusEmail(Preferences.getEmailOptInStatus(applicationContext))
                        .setOptinStatusPn(Preferences.getPushNotificationOptInStatus(applicationContext))

                // The account is only updated for a logged-in user. Both null arguments mean no
                // callbacks are passed.
                if (coreModule.isLoggedIn) {
                    coreModule.updateAccount(
                            Preferences.getUserId(applicationContext),
                            builder.build(),
                            null,
                            null
                    )
                }
                // Advancing is not done here: the termsAccepted observer set up in onViewCreated
                // re-checks the pending styles once the update is reported.
                termsUpdateViewModel.acceptTermsUpdate()
            }
            else -> {
            }
        }
    }

    /**
     * Returns the first pending requirement in priority order: forced update, no connection,
     * onboarding, GDPR opt-in, location, then notifications. It is public and changes views and
     * coordinator state, so every call repeats those side effects.
     */
    fun checkForStyle(): Style? {
        if (isForcedUpdate) {
            // The privacy link is hidden during a forced update and shown again only by the
            // ONBOARD branch.
            tvPrivacyPolicy.visibility = View.GONE
            return Style.FORCE_UPDATE
        }

        if (isInternetConnectionDissabled) {
            // Waits for the next layout pass before showing the processing state and blocking
            // clicks. The listener removes itself, so each listener runs only once.
            val vto = buttonAction.viewTreeObserver
            vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    buttonAction.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    buttonAction.startProcessing()
                    buttonAction.isClickable = false
                }
            })
            return Style.INTERNET_CONNECTION
        }
        // Onboarding comes before GDPR and location, so a first-time user always sees it first.
        if (!PermissionsActivity.Permissions.ONBOARD.isOnboardShowed(context)) {
            tvPrivacyPolicy.visibility = View.VISIBLE
            return Style.ONBOARD
        }

        // GDPR applies only when the brand's opt-in type is GDPR and the app has not yet been
        // opted in. Other brands skip straight to location.
        if (PermissionsActivity.Permissions.ONBOARD.isOnboardShowed(context) && coreModule.brand?.optinType == OptinType.GDPR && !PermissionsActivity.Permissions.GDPR.isAppOptedIn(context)) {
            handleGDPRStyle()
            return Style.GDPR
        }

        // A true result means the location permission is still needed.
        if (PermissionsActivity.Permissions.LOCATION_PERMISSION.checkSelfPermission(context)) {
            return Style.LOCATION_PERMISSION
        }

        // Chosen only when the fragment was started with the notification flag and notifications
        // are off. The coordinator is informed before the style is returned.
        if (!PermissionsActivity.Permissions.NOTIFICATION.areNotificationsEnabled(context) && isNotificationStarted) {
            permissionsCoordinator.onStyleInit(Style.NOTIFICATION)
            return Style.NOTIFICATION
        }
        // Null tells initData that every requirement is met.
        return null
    }

    private fun handleGDPRStyle() {
        // Switches to the GDPR layout. Its button and switches are separate views from the
        // standard layout's.
        layoutGDPR.visibility = View.VISIBLE
        layoutStandard.visibility = View.GONE

        // GDPR Part one
        this.switchNotifications.description = this.getString("gdpr_opt_in_switch_description")

        this.switchNotifications.contentDescription = AccessibilityHandler.get().callback.gdprOptInDealsAndPromotionsCell
        this.switchNotifications.titleContentDescription = AccessibilityHandler.get().callback.gdprOptInDealsAndPromotionsLabel
        this.switchNotifications.switchContentDescription = AccessibilityHandler.get().callback.gdprOptInDealsAndPromotionsSwitch

        // GDPR Part two

        val linkTOS: String = this.getString("terms_of_service")
        val linkPP: String = this.getString("privacy_policy")
        // The agreement text holds both link labels as parameters, and the view model turns it
        // into linked text for the switch description.
        val agreementText: String = this.getString("terms_of_service_and_privacy_policy", StringResourceParameter("terms_of_service", linkTOS), StringResourceParameter("privacy_policy", linkPP))

        this.switchPrivacyPolicy.description = permissionFragmentViewModel.getTermsAndPrivacyPolicy(this.requireActivity(), linkTOS, linkPP, agreementText)

        this.switchPrivacyPolicy.contentDescription = AccessibilityHandler.get().callback.gdprOptInTermsAndPrivacyCell
        this.switchPrivacyPolicy.titleContentDescription = AccessibilityHandler.get().callback.gdprOptInTermsAndPrivacyLabel
        this.switchPrivacyPolicy.switchContentDescription = AccessibilityHandler.get().callback.gdprOptInTermsAndPrivacySwitch

        // LinkMovementMethod makes the embedded links tappable. A transparent highlight stops a
        // colored box from showing on tap.
        this.switchPrivacyPolicy.descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
        this.switchPrivacyPolicy.descriptionTextView.highlightColor = Color.TRANSPARENT

        val gdprAdditionallyOne: String = this.getString("gdpr_addinfo_one")
        // A paragraph the view model reports as empty is hidden, so its text stays set but takes
        // no space.
        this.gdprCustomOne.visibility = if (permissionFragmentViewModel.isParagraphEmpty(gdprAdditionallyOne)) View.GONE else View.VISIBLE
        this.gdprCustomOne.contentDescription = AccessibilityHandler.get().callback.gdprOptInAddInfoOneLabel
        this.gdprCustomOne.text = gdprAdditionallyOne

        val gdprAdditionallyTwo: String = this.getString("gdpr_addinfo_two")
        this.gdprCustomTwo.visibility = if (permissionFragmentViewModel.isParagraphEmpty(gdprAdditionallyTwo)) View.GONE else View.VISIBLE
        this.gdprCustomTwo.contentDescription = AccessibilityHandler.get().callback.gdprOptInAddInfoTwoLabel
        this.gdprCustomTwo.text = gdprAdditionallyTwo

        // Continue starts enabled only if the terms switch is already on, and the listener below
        // keeps the button in step with the switch.
        this.buttonActionPrivacy.isEnabled = switchPrivacyPolicy.switchStatus

        this.switchPrivacyPolicy.setCheckChangedLister { compoundButton, isChecked ->
            this.buttonActionPrivacy.isEnabled = isChecked
        }

    }
}
