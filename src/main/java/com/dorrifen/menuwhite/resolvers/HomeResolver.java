/*
 * Builds the home screen from the configured home entries. getViews reads the config, turns each
 * typed entry into a resolver and stacks the resolvers' views in one vertical layout. The
 * resolvers list is shared state that updateViews and updateViewsAsync later walk in the same
 * order, so getViews must run first or the updates reach nothing. The loyalty points header is
 * held apart from that list: its view goes straight into the fragment's main container instead of
 * the stacked layout, and it is refreshed before the listed resolvers.
 */
package com.dorrifen.menuwhite.resolvers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.home.HomeFragment;
import com.dorrifen.menuwhite.models.home.MenuListGroup;
import com.dorrifen.menuwhite.utils.ConfigUtils;
import com.dorrifen.menuwhite.utils.HomeConfig;
import com.dorrifen.menuwhite.views.custom.MenuScrollView;
import com.dorrifen.sdk.modules.MenuCoreModule;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;

public class HomeResolver{

    private Context context;
    /**
     * Filled only by loadData, in config order; that order sets both the top-to-bottom order of
     * the views and the order in which updates run.
     */
    private List<BaseResolver> resolvers;
    /**
     * Stays null unless the config has a loyalty points header entry, the fragment is a
     * HomeFragment with a non-null main container, and rewards are enabled; both update methods
     * check for null before using it.
     */
    private LoyaltyPointsHeaderResolver loyaltyPointsHeaderResolver;
    private BaseFragment fragment;
    private BaseCoordinator coordinator;

    public HomeResolver(BaseFragment fragment, BaseCoordinator coordinator) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.coordinator = coordinator;
        this.resolvers = new ArrayList<>();
    }

    /**
     * Each call makes a new layout and adds, in list order, the view of every resolver that
     * loadData has put in the list.
     */
    public View getViews() {
        loadData();
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        for(BaseResolver resolver: resolvers){
            layout.addView(resolver.getView());
        }
        // Only the bottom padding is set, to margin_24, leaving space below the last entry; start,
        // top and end padding are zero.
        layout.setPaddingRelative(0, 0, 0, context.getResources()
                .getDimensionPixelSize(R.dimen.margin_24));
        return layout;
    }

    /**
     * Runs synchronous updates: header first, then each listed resolver, then the status bar color
     * is set to 0. requireActivity throws if the fragment is not attached, and the cast needs the
     * host activity to be a BaseActivity.
     */
    public void updateViews(){

        if (loyaltyPointsHeaderResolver != null)
            loyaltyPointsHeaderResolver.updateView();

        for(BaseResolver resolver: resolvers) {
            resolver.updateView();
        }

        ((BaseActivity) fragment.requireActivity()).setStatusbarColor(0);
    }

    /**
     * Same order as updateViews, but calls updateAsync on each resolver and leaves the status bar
     * alone.
     */
    public void updateViewsAsync(){

        if (loyaltyPointsHeaderResolver != null)
            loyaltyPointsHeaderResolver.updateAsync();

        for(BaseResolver resolver: resolvers) {
            resolver.updateAsync();
        }

    }

    private void loadData() {
        // Entries with a null type are dropped here because switching on a null enum throws a
        // NullPointerException.
        List<HomeConfig> homeConfigList = Arrays
                .stream(ConfigUtils.getHomeConfig(fragment.getContext()))
                .filter(config -> config.getType() != null)
                .collect(Collectors.toList());
        for (HomeConfig config : homeConfigList) {
            switch (config.getType()) {
                case HERO:
                    resolvers.add(new HeroResolver(fragment, coordinator, config));
                    break;
                // The three list types share one dispatch on the list's group. A CUSTOM group maps
                // to CustomItemsResolver whatever its use; a RESOURCE group picks a resolver by
                // its use. Any other pairing, or a missing list or group, adds nothing. Example: a
                // BIG_IMAGE_LIST whose group is RESOURCE with use NEWS falls through the first
                // three checks and yields a NewsResolver.
                case VENUE_LIST:
                case BIG_IMAGE_LIST:
                case MEDIUM_IMAGE_LIST:
                    if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.RESOURCE &&
                            config.getList().getGroup().getUse() == MenuListGroup.Use.VENUES){
                        resolvers.add(new VenueResolver(fragment, coordinator, config));
                    } else if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.RESOURCE &&
                            config.getList().getGroup().getUse() == MenuListGroup.Use.COUPONS) {
                        resolvers.add(new CouponsResolver(fragment, coordinator, config));
                    } else if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.RESOURCE &&
                            config.getList().getGroup().getUse() == MenuListGroup.Use.REWARDS) {
                        resolvers.add(new RewardsResolver(fragment, coordinator, config));
                    } else if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.RESOURCE &&
                            config.getList().getGroup().getUse() == MenuListGroup.Use.NEWS){
                        resolvers.add(new NewsResolver(fragment, coordinator, config));
                    } else if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.RESOURCE &&
                            config.getList().getGroup().getUse() == MenuListGroup.Use.PROMOTIONS){
                        resolvers.add(new PromotionsResolver(fragment, coordinator, config));
                    } else if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.CUSTOM) {
                        resolvers.add(new CustomItemsResolver(fragment, coordinator, config));
                    } else if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.RESOURCE &&
                            config.getList().getGroup().getUse() == MenuListGroup.Use.OFFERS){
                        resolvers.add(new OffersResolver(fragment, coordinator, config));
                    } else if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.RESOURCE &&
                            config.getList().getGroup().getUse() == MenuListGroup.Use.RICH_MESSAGES){
                        resolvers.add(new RichMessagesResolver(fragment, coordinator, config));
                    } else if (config.getList() != null && config.getList().getGroup() != null &&
                            config.getList().getGroup().getType() == MenuListGroup.Type.RESOURCE &&
                            config.getList().getGroup().getUse() == MenuListGroup.Use.CHALLENGES) {
                        resolvers.add(new ChallengesResolver(fragment, coordinator, config));
                    }
                    break;
                case TEXT_VIEW:
                    resolvers.add(new TextViewResolver(fragment, coordinator, config));
                    break;
                case GIFT_CARD:
                    resolvers.add(new GiftCardsResolver(fragment, coordinator, config));
                    break;
                case REWARD_TIER:
                    // This resolver is built from the fragment and coordinator only and receives
                    // no config entry.
                    resolvers.add(new RewardComponentResolver(fragment, coordinator ));
                    break;
                case BASE_REWARD:
                    // The tap callback opens the loyalty tab only when the coordinator is a
                    // TabNavigationCoordinator; with any other coordinator the tap does nothing.
                    resolvers.add(new BaseRewardResolver(fragment,
                            () -> {
                                if (coordinator instanceof TabNavigationCoordinator){
                                    ((TabNavigationCoordinator) coordinator).goToLoyalty();
                                }
                            }, config));
                    break;
                case CURRENCY_BALANCE:
                    resolvers.add(new CurrencyBalanceResolver(fragment,
                            () -> {
                                if (coordinator instanceof TabNavigationCoordinator){
                                    ((TabNavigationCoordinator) coordinator).goToLoyalty();
                                }
                            }, config));
                    break;
                case RECEIPT_LIST:
                    resolvers.add(new ReceiptResolver(fragment, coordinator, config));
                    break;
                case POWERED_BY_MENU:
                    // Takes only the context; whether it is shown is decided later in its
                    // updateView, not here.
                    resolvers.add(new PoweredByMenuResolver(context));
                    break;
                case REFERRAL_SHARE:
                    resolvers.add(new ReferralShareResolver(fragment, coordinator, config));
                    break;
                case LOYALTY_POINTS_HEADER:
                    // The header needs a HomeFragment with a non-null main container to attach to;
                    // otherwise the entry is skipped without error.
                    if (fragment instanceof HomeFragment) {
                        RelativeLayout homeMainContainer = ((HomeFragment) fragment).getHomeMainContainer();
                        if (homeMainContainer != null) {
                            if (!MenuCoreModule.get().hasRewards()){
                                // This break leaves the switch, not the loop, so the remaining
                                // entries are still processed.
                                break;
                            }
                            ((BaseActivity) fragment.requireActivity()).setStatusbarColor(0);
                            loyaltyPointsHeaderResolver = new LoyaltyPointsHeaderResolver(context, () -> {
                                if (coordinator instanceof TabNavigationCoordinator)
                                    ((TabNavigationCoordinator) coordinator).goToLoyalty();
                            });
                            // The scroll view is passed on without a null check, before the
                            // header's view is added to the container.
                            MenuScrollView menuScrollView = ((HomeFragment) fragment).getMenuScrollView();
                            loyaltyPointsHeaderResolver.setMenuScrollView(menuScrollView);
                            homeMainContainer.addView(loyaltyPointsHeaderResolver.getView());
                        }
                    }
                    break;
            }
        }
    }

}
