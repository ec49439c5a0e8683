/*
 * Hosts the app's main tabs: one tab list is built per creation, and each tab's screen is a
 * fragment tagged "tab_" plus its navigation type's name. selectTab finds those fragments by tag,
 * shows the chosen one, hides the rest, and creates a fragment only on a tab's first visit.
 * selectedTab is the shared state read by the toolbar title, back handling, getActiveFragment and
 * the saved instance state. Screens opened over the tabs go on the fragment back stack; while it
 * is not empty, back, finishActivity and getActiveFragment act on it instead of the tabs. The
 * coordinator methods let tab screens switch tabs, show the discount marker, and open other
 * activities and popup flows.
 */
package com.dorrifen.menuwhite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator;
import com.dorrifen.menuwhite.flows.PopupFlow;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.customtab.CustomTabFragment;
import com.dorrifen.menuwhite.fragments.discounts.OffersListFragment;
import com.dorrifen.menuwhite.fragments.discounts.RewardsTabFragment;
import com.dorrifen.menuwhite.fragments.feedback.GeneralFeedbackFragment;
import com.dorrifen.menuwhite.fragments.home.HomeFragment;
import com.dorrifen.menuwhite.fragments.profile.ProfileFragment;
import com.dorrifen.menuwhite.fragments.referrals.ReferralCodeFragment;
import com.dorrifen.menuwhite.fragments.receipts.ReceiptsFragment;
import com.dorrifen.menuwhite.fragments.storefinder.StoreFinderFragment;
import com.dorrifen.menuwhite.modelenums.TabType;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.utils.ConfigUtils;
import com.dorrifen.menuwhite.utils.DeepLinkUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.Animation;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.tab.TabNavigationView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.brandresources.socialnetworks.SocialNetwork;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The home host: a bottom tab bar over home, rewards (or offers), the brand's custom tab and
 * profile. Each tab keeps its screen while another is shown. The profile's entries lead to the
 * screens they name.
 */
public class TabNavigationActivity extends BaseActivity implements TabNavigationCoordinator {

    /**
     * Holds the ordinal of the selected tab's navigation type across activity recreation.
     */
    private static final String STATE_SELECTED_TAB = "state_selected_tab";
    /**
     * For example, the rewards tab's fragment is tagged "tab_REWARDS"; every lookup by tag builds
     * the same string.
     */
    private static final String TAB_TAG_PREFIX = "tab_";

    /**
     * tabs and tabViews are parallel lists: index i of one belongs to index i of the other, and
     * updateTabViews relies on that pairing.
     */
    private final List<TabType> tabs = new ArrayList<>();
    private final List<MenuTextView> tabViews = new ArrayList<>();
    /**
     * Duplicates are skipped at registration, so each listener hears of a switch once.
     */
    private final List<TabNavigationView.TabChangeListener> tabChangeListeners = new ArrayList<>();

    private TabNavigationView tabNavigationView;
    private TabType selectedTab;
    /**
     * Set by showActiveDiscountIndicator; while true, the rewards or offers title gets a " •"
     * marker.
     */
    private boolean activeDiscountIndicatorVisible;
    /**
     * One-shot flag: goToPromotions sets it, and createTabFragment passes it to the next rewards
     * fragment and then clears it.
     */
    private boolean openOffersSegment;

    /**
     * With no fix in time, the customer picks a place by hand.
     */
    private final MenuCoreModule.CantFindYouListener cantFindYouListener = () ->
            startActivity(new Intent(this, PermissionsActivity.class).putExtra("cant_find_you", true));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
        // Once location is allowed, the device's position feeds the nearby venues and the order
        // screens.
        if (!PermissionsActivity.Permissions.LOCATION_PERMISSION.checkSelfPermission(this)) {
            // A place picked by hand earlier stands in until a fix comes.
            if (coreModule.getCurrentLocation() == null) {
                coreModule.registerCantFindYouListener(cantFindYouListener);
            }
            coreModule.searchForLocation(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener lambda refers to this activity, so it is removed here before the activity
        // goes away.
        coreModule.unregisterCantFindYouListener(cantFindYouListener);
        super.onDestroy();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The tab level has no back arrow; onBackStackChanged shows it again while screens are
        // stacked over the tabs.
        getActionbarBackButton().setVisibility(View.GONE);

        View content = LayoutInflater.from(this).inflate(R.layout.activity_tab_navigation, frameLayout, false);
        frameLayout.addView(content);
        tabNavigationView = content.findViewById(R.id.tab_navigation_view);
        tabNavigationView.setBackgroundColor(ResourceManager.getBackgroundDefault(this));
        content.findViewById(R.id.tab_navigation_divider).setBackgroundColor(ResourceManager.getLineDefault(this));

        // Must run before the selection below, because findTab and tabs.get(0) read the list it
        // fills.
        initTabs();

        TabType.NavigationType restored = null;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_TAB)) {
            // Maps the saved ordinal back to its enum constant. If that tab no longer exists (for
            // instance, the custom tab when the language changed), findTab returns null and the
            // first tab is used.
            restored = TabType.NavigationType.values()[savedInstanceState.getInt(STATE_SELECTED_TAB)];
        }
        TabType first = restored != null ? findTab(restored) : null;
        // selectedTab is still null here, so this first selection logs nothing and calls no
        // listeners.
        selectTab(first != null ? first : tabs.get(0));
    }

    /**
     * A link the app was opened with, kept by DeepLinkActivity, is acted on once the tabs show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handleDeepLink();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedTab != null) {
            outState.putInt(STATE_SELECTED_TAB, selectedTab.getNavigationType().ordinal());
        }
    }

    /**
     * Home, order and profile are always there; the rewards tab, which also holds the offers, replaces
     * the offers tab when the brand has loyalty; the custom tab needs an address for the
     * language.
     */
    private void initTabs() {
        tabs.add(new TabType(TabType.NavigationType.HOME, null, null));
        tabs.add(new TabType(TabType.NavigationType.ORDER, null, null));
        // Exactly one of rewards and offers is ever added, so findTab on one of them can return
        // null.
        tabs.add(new TabType(coreModule.hasLoyalty() ? TabType.NavigationType.REWARDS : TabType.NavigationType.OFFERS, null, null));
        if (hasCustomTab()) {
            // The brand's custom tab uses the DELIVERY navigation type throughout this class.
            tabs.add(new TabType(TabType.NavigationType.DELIVERY, null, null));
        }
        tabs.add(new TabType(TabType.NavigationType.PROFILE, null, null));

        int padding = getResources().getDimensionPixelSize(R.dimen.margin_8);
        for (TabType tab : tabs) {
            MenuTextView tabView = new MenuTextView(this);
            tabView.setTextViewStyle(12);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(getTabTitle(tab));
            // The readable title doubles as the content description.
            tabView.setContentDescription(getTabTitle(tab));
            tabView.setOnClickListener(view -> selectTab(tab));
            // Width 0 with weight 1 gives every tab an equal share of the bar, whatever its count.
            tabNavigationView.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tabView);
        }
    }

    private boolean hasCustomTab() {
        // The custom tab address comes from the brand, or else from the app config.
        if (BrandResourceManager.get().getCustomTab() == null && ConfigUtils.getConfig(this) == null) {
            return false;
        }
        return ConfigUtils.hasCustomTab(Locale.getDefault().getLanguage());
    }

    private String getTabTitle(TabType tab) {
        switch (tab.getNavigationType()) {
            case HOME:
                return getString("home");
            case ORDER:
                return getString("order");
            case REWARDS:
                return getString("rewards");
            case OFFERS:
                return getString("offers");
            case DELIVERY:
                String name = ConfigUtils.getCustomTabName(Locale.getDefault().getLanguage());
                // A configured name for the language wins; otherwise the "delivery_tab" string is
                // filled with the "delivery" text as its parameter.
                return name != null && !name.isEmpty() ? name
                        : getString("delivery_tab", new StringResourceParameter("delivery", getString("delivery")));
            case PROFILE:
                return getString("profile");
            default:
                return "";
        }
    }

    @Nullable
    private TabType findTab(TabType.NavigationType navigationType) {
        for (TabType tab : tabs) {
            if (tab.getNavigationType() == navigationType) {
                return tab;
            }
        }
        return null;
    }

    private BaseFragment createTabFragment(TabType tab) {
        switch (tab.getNavigationType()) {
            case ORDER:
                return new StoreFinderFragment();
            case REWARDS:
                RewardsTabFragment rewardsTabFragment = new RewardsTabFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("rewards_tab_select", openOffersSegment);
                rewardsTabFragment.setArguments(arguments);
                // Reset so that a later recreation of the rewards fragment opens its default
                // segment.
                openOffersSegment = false;
                return rewardsTabFragment;
            case OFFERS:
                return new OffersListFragment();
            case DELIVERY:
                return new CustomTabFragment();
            case PROFILE:
                return new ProfileFragment();
            // HOME and any other type both get the home screen.
            case HOME:
            default:
                return new HomeFragment();
        }
    }

    /**
     * Shows the tab's screen, creating it the first time, and tells the registered listeners.
     */
    private void selectTab(TabType tab) {
        TabType previous = selectedTab;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Shows the target if it already exists and hides every other existing tab fragment; tabs
        // never visited have no fragment and are skipped.
        for (TabType other : tabs) {
            Fragment fragment = manager.findFragmentByTag(TAB_TAG_PREFIX + other.getNavigationType().name());
            if (fragment == null) {
                continue;
            }
            if (other.equals(tab)) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        Fragment current = manager.findFragmentByTag(TAB_TAG_PREFIX + tab.getNavigationType().name());
        // First visit: added in the same transaction, and visible because it is new.
        if (current == null) {
            transaction.add(R.id.tab_fragment_container, createTabFragment(tab), TAB_TAG_PREFIX + tab.getNavigationType().name());
        }
        // commitNow applies the change at once, so the tag lookups in getActiveFragment and
        // updateActiveFragmentView below already see the new fragment.
        transaction.commitNow();

        selectedTab = tab;
        // The home tab shows an empty toolbar title.
        setToolbarTitle(tab.getNavigationType() == TabType.NavigationType.HOME ? "" : getTabTitle(tab));
        updateTabViews();

        // Reselecting the current tab, or the first selection, logs nothing and tells no one. The
        // listener list is copied so that a listener may register another during the callback
        // without breaking the loop.
        if (previous != null && !previous.equals(tab)) {
            logTabSelected(tab);
            for (TabNavigationView.TabChangeListener listener : new ArrayList<>(tabChangeListeners)) {
                listener.onTabChanged(previous, tab);
            }
            // Asks the newly shown tab's fragment to refresh, since a hidden fragment may have
            // missed changes.
            updateActiveFragmentView();
        }
    }

    /**
     * A tab switch is logged with the tab's event, the tab being the link location.
     */
    private void logTabSelected(TabType tab) {
        // Logged only when the Application implements AnalyticsCallback; otherwise the switch goes
        // unrecorded.
        if (getApplicationContext() instanceof AnalyticsCallback) {
            ((AnalyticsCallback) getApplicationContext()).logEventData(
                    new EventData.Builder(tab.getNavigationType())
                            .addCustomAttribute(Attributes.LINK_LOCATION.value(this), tab.getNavigationType().getLinkLocation(this))
                            .build());
        }
    }

    private void updateTabViews() {
        for (int i = 0; i < tabs.size(); i++) {
            TabType tab = tabs.get(i);
            MenuTextView tabView = tabViews.get(i);
            boolean selected = tab.equals(selectedTab);
            tabView.setSelected(selected);
            tabView.setTextColor(selected ? ResourceManager.getAccentDefault(this) : ResourceManager.getFontDefaultColor60(this));
            boolean discountTab = tab.getNavigationType() == TabType.NavigationType.REWARDS
                    || tab.getNavigationType() == TabType.NavigationType.OFFERS;
            // For example, "Rewards" becomes "Rewards •" while the indicator is on.
            tabView.setText(discountTab && activeDiscountIndicatorVisible ? getTabTitle(tab) + " •" : getTabTitle(tab));
        }
    }

    /**
     * The tab's screen while no screen is opened on top of the tabs.
     */
    @Override
    public Fragment getActiveFragment() {
        // selectedTab is null only before the first selectTab; the base lookup handles that case
        // and the stacked screens.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || selectedTab == null) {
            return super.getActiveFragment();
        }
        return getSupportFragmentManager().findFragmentByTag(TAB_TAG_PREFIX + selectedTab.getNavigationType().name());
    }

    /**
     * Going back from a tab other than home returns to home; from home the app closes.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        Fragment fragment = getActiveFragment();
        // A fragment returning false has consumed the back press itself, so nothing more happens.
        if (fragment instanceof BaseFragment && !((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        if (selectedTab != null && selectedTab.getNavigationType() != TabType.NavigationType.HOME) {
            // tabs.get(0) is always home, since initTabs adds it first.
            selectTab(tabs.get(0));
            return;
        }
        // Reached only on the home tab with an empty back stack.
        finish();
    }

    /**
     * A screen opened over the tabs (general feedback, for one) closes back to the tabs.
     */
    @Override
    public void finishActivity() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        super.finishActivity();
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Back at tab level: the arrow is hidden and the tab's own title returns, replacing
            // the stacked screen's title.
            getActionbarBackButton().setVisibility(View.GONE);
            if (selectedTab != null) {
                setToolbarTitle(selectedTab.getNavigationType() == TabType.NavigationType.HOME ? "" : getTabTitle(selectedTab));
            }
        } else {
            setActionbarBack();
        }
    }

    /*
     * TabNavigationCoordinator
     */

    @Override
    public void registerOnTabChangedListener(TabNavigationView.TabChangeListener tabChangeListener) {
        if (!tabChangeListeners.contains(tabChangeListener)) {
            tabChangeListeners.add(tabChangeListener);
        }
    }

    @Override
    public void switchToTab(TabType tabType) {
        // Matched by navigation type, not by equality, so callers may pass a new TabType. A type
        // with no tab, such as OFFERS when the brand has loyalty, does nothing.
        TabType tab = findTab(tabType.getNavigationType());
        if (tab != null) {
            selectTab(tab);
        }
    }

    @Override
    public void updateActiveFragmentView() {
        Fragment fragment = getActiveFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onUpdateView();
        }
    }

    @Override
    public void showActiveDiscountIndicator(boolean show) {
        activeDiscountIndicatorVisible = show;
        updateTabViews();
    }

    @Override
    public void onGoToAccount() {
        startActivity(getAuthIntent(AuthFlow.ACCOUNT));
    }

    @Override
    public void onGoToPaymentMethods() {
        startActivity(getAuthIntent(AuthFlow.PAYMENT_METHODS));
    }

    @Override
    public void goToInbox() {
        startActivity(new Intent(this, InboxActivity.class));
    }

    @Override
    public void goToChallenges() {
        startActivity(new Intent(this, ChallengesActivity.class));
    }

    @Override
    public void goToGiftCards() {
        startActivity(new Intent(this, GiftCardsActivity.class));
    }

    @Override
    public void goToGeneralFeedback() {
        addFragment(new GeneralFeedbackFragment(), Animation.ACTIVITY_SLIDE);
    }

    @Override
    public void onGoToSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The news list is shown by the order host, which the news screen works with.
     */
    @Override
    public void onGoToNews() {
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra(OrderActivity.EXTRA_SHOW_NEWS, true);
        startActivity(intent);
    }

    @Override
    public void onGoToReceipts() {
        addFragment(new ReceiptsFragment(), Animation.ACTIVITY_SLIDE);
    }

    @Override
    public void goToActiveOrders() {
        // Active orders live on the home tab.
        switchToTab(new TabType(TabType.NavigationType.HOME, null, null));
    }

    /**
     * The loyalty tab when there is one, otherwise the loyalty program screen.
     */
    @Override
    public void goToLoyalty() {
        TabType rewards = findTab(TabType.NavigationType.REWARDS);
        if (rewards != null) {
            selectTab(rewards);
        } else {
            goToLoyaltyProgramFragment();
        }
    }

    @Override
    public void goToLoyaltyProgramFragmentFromProfile() {
        // Reached directly from the profile, and from goToLoyalty when there is no rewards tab.
        startActivity(getPopupIntent(PopupFlow.LOYALTY_PROGRAM_FROM_PROFILE));
    }

    /**
     * With no offers tab, the rewards tab is shown again on its offers segment.
     */
    @Override
    public void goToPromotions() {
        TabType offers = findTab(TabType.NavigationType.OFFERS);
        // The existing rewards fragment is removed so that selectTab builds a new one with
        // openOffersSegment set. Kept as it was, it would only be shown again on whatever segment
        // it last had.
        if (offers == null && findTab(TabType.NavigationType.REWARDS) != null) {
            Fragment rewards = getSupportFragmentManager().findFragmentByTag(TAB_TAG_PREFIX + TabType.NavigationType.REWARDS.name());
            if (rewards != null) {
                getSupportFragmentManager().beginTransaction().remove(rewards).commitNow();
            }
            openOffersSegment = true;
        }
        // Falls back in order: the offers tab, then the rewards tab, then the first (home) tab.
        selectTab(offers != null ? offers : findTab(TabType.NavigationType.REWARDS) != null
                ? findTab(TabType.NavigationType.REWARDS) : tabs.get(0));
    }

    @Override
    public void onGoToCouponsList() {
        goToPromotions();
    }

    /**
     * Here a coupon link opens the offers tab, outside the ordering flow.
     */
    @Override
    protected void startDeepLinkCouponDetailsScreen() {
        // The stored link is cleared before acting on it, so it is not handled a second time.
        DeepLinkUtils.getInstance().clearDeepLink();
        onGoToCouponsList();
    }

    @Override
    public void onEnterPromoCode() {
        Intent intent = getPopupIntent(PopupFlow.ENTER_PROMO_CODE_MANUALLY);
        // Started from the active fragment so that the result for REQUEST_ENTER_PROMO_CODE goes
        // back to that screen.
        startFromActiveFragment(intent, REQUEST_ENTER_PROMO_CODE);
    }

    @Override
    public void goToOffersFilter(int discountId, boolean openPmAdd) {
        Intent intent = getPopupIntent(PopupFlow.OFFERS_FILTER_OVERLAY);
        intent.putExtra("bundle_sort_option", discountId);
        intent.putExtra("bundle_show_filters", openPmAdd);
        startFromActiveFragment(intent, REQUEST_OFFERS_FILTER);
    }

    /**
     * A guest signs in first; a customer sees the referral code to share.
     */
    @Override
    public void goToShareReferral() {
        // A customer with no loaded account is sent to sign-in, the same as a guest.
        if (!coreModule.isLoggedIn() || coreModule.getAccount() == null) {
            startAuthProcess();
            return;
        }
        addFragment(new ReferralCodeFragment(), Animation.ACTIVITY_SLIDE);
    }

    /**
     * The brand's social network pages; with more than one, the customer picks which to open.
     */
    @Override
    public void onGoToMenuOnSocialMedia() {
        List<SocialNetwork> networks = ConfigUtils.getSocialNetworkList(this);
        // With no networks configured, the call does nothing.
        if (networks == null || networks.isEmpty()) {
            return;
        }
        // A single network opens straight away, with no picker.
        if (networks.size() == 1) {
            openLinkInBrowser(networks.get(0).getUrl());
            return;
        }
        // Names follow the list order, so the picked index which selects the matching network's
        // URL.
        String[] names = new String[networks.size()];
        for (int i = 0; i < networks.size(); i++) {
            names[i] = networks.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> openLinkInBrowser(networks.get(which).getUrl()))
                .show();
    }

    private void startFromActiveFragment(Intent intent, int requestCode) {
        Fragment fragment = getActiveFragment();
        // Only an added fragment can start an activity for a result; otherwise the activity starts
        // it and receives the result itself.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }
}
