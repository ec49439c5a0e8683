/*
 * Holds the Rewards tab's state for a view. Each public LiveData field is backed by a private
 * mutable holder, and the SingleLiveEvent fields carry one-shot UI actions. Loading starts in
 * getCustomerAccountLoyalty or getRewards. The order count is fetched first, falling back to zero
 * on error. The reward discount list is then requested, filtered by order count, loyalty program,
 * ordering flow and venue, and posted. Reward tier settings are read from the core module on
 * demand and posted through their own holders, independently of the reward list.
 */
package com.dorrifen.menuwhite.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.type.RewardsType;
import com.dorrifen.menuwhite.utils.DiscountUtils;
import com.dorrifen.sdk.models.Loyalty;
import com.dorrifen.sdk.models.ProgramType;
import com.dorrifen.sdk.models.Reward;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountLoyaltyResponse;
import com.dorrifen.sdk.utils.Preferences;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Rewards tab's view-model class.
 */
public class RewardsViewModel extends AndroidViewModel {

    /**
     * Rewards list.
     */
    public LiveData<List<Reward>> rewards;
    /**
     * Views observe the public rewards alias, which the constructor points at this same object, so
     * only the view-model can post values.
     */
    private final MutableLiveData<List<Reward>> _rewards = new MutableLiveData<>();

    public LiveData<Boolean> isRewardTierEnabled;
    private final MutableLiveData<Boolean> _isRewardTierEnabled = new MutableLiveData<>();

    public LiveData<List<Integer>> rewardTierList;
    private final MutableLiveData<List<Integer>> _rewardTierList = new MutableLiveData<>();

    public LiveData<Loyalty.LoyaltyRewardTierType> rewardTierType;
    private final MutableLiveData<Loyalty.LoyaltyRewardTierType> _rewardTierType = new MutableLiveData<>();

    public LiveData<Boolean> isHighlightLastRewardTier;
    private final MutableLiveData<Boolean> _isHighlightLastRewardTier = new MutableLiveData<>();

    /**
     * Show the empty list state.
     */
    public LiveData showEmptyList;
    private final SingleLiveEvent _showEmptyList = new SingleLiveEvent<Void>();

    /**
     * Hide the loading progress bar.
     */
    public LiveData hideProgressBar;
    private final SingleLiveEvent _hideProgressBar = new SingleLiveEvent<Void>();

    /**
     * Requests a refresh of the rewards list.
     */
    public LiveData<Boolean> refreshRewards;
    private final SingleLiveEvent _refreshRewards = new SingleLiveEvent();

    /**
     * Action to trigger the loyalty card overlay.
     */
    public LiveData<Boolean> onStartLoyaltyCardOverlay;
    private final SingleLiveEvent _onStartLoyaltyCardOverlay = new SingleLiveEvent();

    /**
     * Triggers transition to the loyalty program fragment. User is not logged in.
     */
    public LiveData<Boolean> goToLoyaltyProgramFragment;
    private final SingleLiveEvent _goToLoyaltyProgramFragment = new SingleLiveEvent();

    /**
     * Handle logged-in user account loyalty.
     */
    public LiveData<Boolean> handleLoggedInUser;
    private final SingleLiveEvent _handleLoggedInUser = new SingleLiveEvent();

    private MenuCoreModule coreModule;

    private AnalyticsCallback analyticsCallback;

    /**
     * Time when the list of reward discounts was last received by the client.
     */
    private long timeListOfRewardDiscountsReceived = 0;

    /**
     * Each public field is set to its private counterpart, so the view and the view-model share
     * one holder per value.
     */
    public RewardsViewModel(Application application, MenuCoreModule coreModule, AnalyticsCallback analyticsCallback) {
        super(application);
        this.coreModule = coreModule;
        this.analyticsCallback = analyticsCallback;

        rewards = _rewards;

        isRewardTierEnabled = _isRewardTierEnabled;

        rewardTierList = _rewardTierList;

        rewardTierType = _rewardTierType;

        isHighlightLastRewardTier = _isHighlightLastRewardTier;

        refreshRewards = _refreshRewards;

        onStartLoyaltyCardOverlay = _onStartLoyaltyCardOverlay;

        goToLoyaltyProgramFragment = _goToLoyaltyProgramFragment;

        handleLoggedInUser = _handleLoggedInUser;

        showEmptyList = _showEmptyList;
        hideProgressBar = _hideProgressBar;
    }

    /**
     * Retrieve list of the reward stored to the 'rewards' live data parameter.
     *
     * @param filterForOrderingFlow is the customer currently in the ordering flow.
     */
    public void getRewards(boolean filterForOrderingFlow) {
        //Determines which discounts the user is entitled to according to how many orders he placed.
        coreModule.getOrderCount(response -> callRewardsAPI(response.getOrderCount(), filterForOrderingFlow), error -> callRewardsAPI(0, filterForOrderingFlow));
    }

    /**
     * A reward is kept only if it passes all three filters. The second filter restricts anything
     * only when both the core module reports a Menu loyalty program and filterForOrderingFlow is
     * true. Outside a Menu loyalty program, every reward passes it.
     */
    private List<Reward> filterList(final List<Reward> rewards, final int orderCount, boolean filterForOrderingFlow) {
        return rewards.stream()
            .filter(reward -> DiscountUtils.isOrderCountConditionFulfilled(reward, orderCount))
            .filter(reward -> !coreModule.isMenuLoyaltyProgram() || !filterForOrderingFlow || DiscountUtils.isAllowedForOrderingFlow(reward))
            .filter(reward -> DiscountUtils.isAllowedForCurrentVenue(reward, filterForOrderingFlow))
            .collect(Collectors.toList());
    }

    /**
     * If the program is neither a Menu loyalty program nor POINTS_UNLOCK_REDEEMABLE, nothing is
     * posted and observers keep their previous value, or none.
     */
    public void getIsRewardTierEnabled() {
        if (coreModule.isMenuLoyaltyProgram()) {
            _isRewardTierEnabled.postValue(coreModule.hasLoyalty() && coreModule.showRewardTiers());
        } else if (coreModule.getProgramType() == ProgramType.POINTS_UNLOCK_REDEEMABLE) {
            _isRewardTierEnabled.postValue(coreModule.showRewardTiers());
        }
    }

    public void getRewardTiersType() {
        // Without loyalty the tier type falls back to LIST, whatever the core module would
        // otherwise report.
        _rewardTierType.postValue(coreModule.hasLoyalty() ? coreModule.getRewardTiersTypes() : Loyalty.LoyaltyRewardTierType.LIST);
    }

    public void updateHighlightLastRewardTier() {
        // Posts false whenever the customer has no loyalty, regardless of the highlight setting.
        _isHighlightLastRewardTier.postValue(coreModule.hasLoyalty() && coreModule.isHighlightLastRewardTier());
    }

    private void callRewardsAPI(int orderCount, boolean filterForOrderingFlow) {
        //Retrieves list of all reward discounts.
        coreModule.postRewardDiscounts(response -> {
            // Recorded only on a successful response; failures leave the previous timestamp.
            timeListOfRewardDiscountsReceived = System.currentTimeMillis();

            // The filtered list is posted, so observers see only rewards valid for this order
            // count and flow.
            _rewards.postValue(filterList(response.getDiscounts(), orderCount, filterForOrderingFlow));

            _hideProgressBar.call();

            // The empty state depends on the unfiltered response. If the server returns rewards
            // but filtering removes them all, an empty list is posted and showEmptyList does not
            // fire.
            if (CollectionUtils.isEmpty(response.getDiscounts())) {
                _showEmptyList.call();
            }
        }, error -> {
            _hideProgressBar.call();
            // Posting null makes observers drop any previously shown list instead of keeping stale
            // rewards.
            _rewards.postValue(null);
            _showEmptyList.call();
        });
    }

    public void getCustomerAccountLoyalty(boolean filterForOrderingFlow) {
        // On an error from this request the progress bar is hidden and the empty state is shown.
        // In that case neither handleLoggedInUser fires nor rewards are loaded.
        coreModule.getCustomerAccountLoyalty(Preferences.getUserId(getApplication()), (GetCustomerAccountLoyaltyResponse response) -> {
            // A customer with account loyalty is handed to the logged-in handling and no rewards
            // are fetched here. Otherwise the normal rewards load runs with the same ordering-flow
            // flag.
            if (response.getCustomerAccountLoyalty() != null && response.getCustomerAccountLoyalty() != null) {
                _handleLoggedInUser.call();
            } else {
                getRewards(filterForOrderingFlow);
            }
        }, error -> {
            _hideProgressBar.call();
            _rewards.postValue(null);
            _showEmptyList.call();
        });
    }

    /**
     * Requests a refresh of the reward discounts list.
     */
    public void refreshRewardDiscountsList() {
        // Only signals the observer; any reload must be started by whoever observes
        // refreshRewards.
        _refreshRewards.call();
    }

    public void getRewardTierList(List<Reward> rewards, boolean isPointsUnlockRedeemable) {
        // Tiers are computed by the core module from the list passed in, not from the rewards
        // LiveData.
        _rewardTierList.postValue(coreModule.getRewardTierList(rewards, isPointsUnlockRedeemable));
    }

    /**
     * Called when the "Rewards" tab floating button is clicked
     */
    public void onFloatingButtonClick() {

        // The analytics event is built and logged on every click, before the login check decides
        // where to go.
        EventData eventData = new EventData.Builder(RewardsType.SCAN_TO_COLLECT)
                .addCustomAttribute(getApplication().getString(AnalyticsCustomAttributes.SOURCE_PAGE), getApplication().getString(R.string.analytics_rewards_tab))
                .addCustomAttribute(getApplication().getString(AnalyticsCustomAttributes.LINK_LOCATION), LinkLocations.COLLECT_POINTS_SECTION.value(getApplication()))
                .build();

        analyticsCallback.logEventData(eventData);

        // Logged-in users get the loyalty card overlay; everyone else is sent to the loyalty
        // program screen.
        if (coreModule.isLoggedIn()) {
            _onStartLoyaltyCardOverlay.call();
        } else {
            _goToLoyaltyProgramFragment.call();
        }

    }
}
