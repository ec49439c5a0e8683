/*
 * Shows the user's offers in a vertical list, with a horizontal bar for tags and sorting above it.
 * onAttach clears the selected filters and reads the launch arguments. onViewCreated then runs
 * setData, which builds the list adapter and starts a chain of loads: tag groups, then order
 * count, then promotions and, for the menu loyalty program, coupons. The loaded list is filtered
 * for the current flow and stored in coreModule. Later tag, filter and sort changes read that
 * stored list back and pass it through sortBy, which sorts a copy into the adapter. Results from
 * the filter, promo-code, details and sign-in screens come back through onActivityResult, and
 * guests get a sign-in panel instead of a list.
 */
package com.dorrifen.menuwhite.fragments.discounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.activities.PopupActivity;
import com.dorrifen.menuwhite.activities.TabNavigationActivity;
import com.dorrifen.menuwhite.adapters.discounts.DiscountTagAdapter;
import com.dorrifen.menuwhite.adapters.discounts.OffersAdapter;
import com.dorrifen.menuwhite.adapters.discounts.OffersFilterAdapter;
import com.dorrifen.menuwhite.callbacks.TabPositionListner;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.modelenums.TabType;
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.type.OffersType;
import com.dorrifen.menuwhite.models.analytics.type.PromotionsType;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.DiscountUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.views.MenuProgressBar;
import com.dorrifen.menuwhite.views.custom.HorizontalRecyclerView;
import com.dorrifen.menuwhite.views.elements.buttons.ButtonRounded;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.paragraphview.ParagraphView;
import com.dorrifen.menuwhite.views.molecules.tab.TabNavigationView;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.DiscountTag;
import com.dorrifen.sdk.models.DiscountTagGroup;
import com.dorrifen.sdk.models.Promotion;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OffersListFragment extends BaseFragment implements TabNavigationView.TabChangeListener, TabPositionListner {
    private static final String TAG = "OffersListFragment";
    private RecyclerView offersRecyclerView;
    private HorizontalRecyclerView offersFilterRecyclerView;
    private LinearLayoutManager layoutManager;
    private OffersAdapter offersAdapter;
    private OffersFilterAdapter offersFilterAdapter;
    private View rootView;
    /**
     * Visible tags from visible tag groups, rebuilt on each tag-group load and handed to the
     * filter adapter as tappable chips.
     */
    private ArrayList<DiscountTag> listofAccessibleDiscountTags;
    private ParagraphView emptyListparagraph;
    private MenuProgressBar progressBar;
    /**
     * Working list for the latest load; filterListOfDiscounts replaces it with a new filtered
     * list, and the result is stored in coreModule.
     */
    private List<Discount> listOfDiscounts;
    private List<Discount> initialListOfDiscounts = new ArrayList<>();
    /**
     * Id of a promotion just redeemed through the promo-code screen, or 0 for none;
     * handlePromotion reads it once and resets it.
     */
    private long promoId = 0;
    final private Boolean builtIn = true;
    private MenuTextView showAllOffersText;
    private MenuTextView noOffersText;
    private View dividerView;
    /**
     * Set in onAttach: true when the screen is not a deep-link redeem and is not hosted by
     * TabNavigationActivity; it picks which rules filterListOfDiscounts applies.
     */
    private boolean isOrderingFlow;
    private ConstraintLayout nonLoggedInView;
    private MenuTextView tvNoLoginTitle;
    private MenuTextView tvNoLoginDescription;
    private ButtonRounded btnSingIn;
    private static final float ALPHA_DELAY = 0.7f;
    /**
     * Running sum of vertical scroll deltas, used only to decide whether the divider under the
     * filter bar is shown.
     */
    private int offersRecyclerScrollOffset = 0;
    /**
     * Launch-argument flags: a deep-link redeem applies redeemCode before loading, and the
     * referral flag is only read from the arguments here.
     */
    private boolean isDeepLinkRedeem;
    private String redeemCode;
    private boolean isReferralPushFlow;

    private OnScrollListener onScrollListener;

    /**
     * Orders discounts by end date, with undated ones last. For a Promotion, a non-null expire
     * date replaces getDateTo. Example: an item with an end date compared to one with none returns
     * -1, so the dated item sorts first; two undated items compare equal.
     */
    public static Comparator<Discount> CompareByDateTo = (discount1, discount2) -> {
        Date discountDateTo = discount1.getDateTo();
        Date discountDateTo2 = discount2.getDateTo();

        if (discount1 instanceof Promotion && (((Promotion) discount1).getExpireDate() != null)) {
            discountDateTo = ((Promotion) discount1).getExpireDate();
        }

        if (discount2 instanceof Promotion && (((Promotion) discount2).getExpireDate() != null)) {
            discountDateTo2 = ((Promotion) discount2).getExpireDate();
        }

        if ((discountDateTo == null) && (discountDateTo2 == null)) {
            return 0;
        } else if (discountDateTo == null) {
            return 1;
        } else if (discountDateTo2 == null) {
            return -1;
        } else {
            return (discountDateTo.compareTo(discountDateTo2));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached, so a view recreated later reuses it and initView runs only
        // once. onViewCreated still runs every time, which is why decoration setup checks for
        // existing decorations.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offers_list, container, false);

            rootView = initView(rootView);
        }

        return rootView;
    }

    @Override
    public int getScreenName() {
        return R.string.analytics_offers_tab;
    }

    /**
     * Looks up and styles the views once per inflated tree. checkIfOpenInPopup must run after
     * offersRecyclerView is assigned, because it edits that view's layout params.
     */
    private View initView(View rootView) {
        offersRecyclerView = rootView.findViewById(R.id.offers_list_recycler);

        offersFilterRecyclerView = rootView.findViewById(R.id.filterComponent);

        progressBar = rootView.findViewById(R.id.progress_bar);

        emptyListparagraph = rootView.findViewById(R.id.empty_list_text);
        showAllOffersText = rootView.findViewById(R.id.show_all_offers_text);
        noOffersText = rootView.findViewById(R.id.no_offers_text);

        dividerView = rootView.findViewById(R.id.divider_view);
        dividerView.setBackgroundColor(ResourceManager.getLineDefault(getContext()));

        nonLoggedInView = rootView.findViewById(R.id.nonLoggedInView);
        tvNoLoginTitle = rootView.findViewById(R.id.tvNoLoginTitle);
        tvNoLoginDescription = rootView.findViewById(R.id.tvNoLoginDescription);

        btnSingIn = rootView.findViewById(R.id.btnSingIn);
        btnSingIn.setButtonBackgroundColor(Color.TRANSPARENT, ResourceManager.getLineDark15(requireContext()));
        btnSingIn.setButtonText(getString("sign_in_or_register"));
        btnSingIn.setButtonTextColor(ResourceManager.getFontDefaultColor(requireContext()));
        btnSingIn.setOnClickListener(v -> startAuthProcess());
        btnSingIn.setButtonTextStyle(6);

        getActiveCoordinator().setStatusbarColor(ResourceManager.getBackgroundDefault(getContext()));
        getActiveCoordinator().setActionbarColor(ResourceManager.getBackgroundDefault(getContext()));

        checkIfOpenInPopup();

        emptyListparagraph.setTitle(getString("offers_empty_state_desc"));
        emptyListparagraph.setDividerStyle(3);

        rootView.findViewById(R.id.offers_list_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));

        setBackground();

        // Outside the menu loyalty program, the list gets side and bottom padding with clipping
        // off, so items can scroll into the padded area.
        if (!coreModule.isMenuLoyaltyProgram()) {
            offersRecyclerView.setClipToPadding(false);
            offersRecyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_20), 0, getResources().getDimensionPixelSize(R.dimen.margin_20), getResources().getDimensionPixelSize(R.dimen.margin_72));
        }

        return rootView;
    }

    private void setBackground() {
        offersRecyclerView.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When we open offers: remove all filters
        coreModule.setListOfSelectedFilters(new ArrayList<>());

        isDeepLinkRedeem = getArguments() != null && getArguments().getBoolean("promotion_deep_link");
        isReferralPushFlow = getArguments() != null && getArguments().getBoolean("is_referral_push_flow");
        // Bundle.getString with a default yields an empty string when the key is absent, so
        // redeemCode is non-null after this.
        redeemCode = getArguments() != null ? getArguments().getString("redeem_promotion", "") : "";

        // Example: hosted by PopupActivity without the deep-link flag gives true; a deep link
        // gives false whatever the host.
        isOrderingFlow = !isDeepLinkRedeem && !(getActivity() instanceof TabNavigationActivity);
    }

    /**
     * A guest sees a prompt whose button starts sign-in, and the list still loads behind it. A
     * signed-in user has the code applied first, and the list is reloaded on both success and
     * failure so it reflects the outcome.
     */
    private void callPromotionRedeem() {
        if (!coreModule.isLoggedIn()) {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(getActivity(), getString("create_account_to_proceed"), null, v -> getActiveCoordinator().startAuthProcess(this, false));
            callCouponsAndPromotionsApi();
        } else if (redeemCode != null) {
            coreModule.applyCoupon(redeemCode, couponResponse -> {
                showDialogSuccessAddedPromoCode();
                callCouponsAndPromotionsApi();
            }, error -> {
                ErrorHelper.handleError(getContext(), error);
                callCouponsAndPromotionsApi();
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setData();
        setupFilter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After REQUEST_ENTER_PROMO_CODE returns, the redeemed promotion id is kept so
        // handlePromotion can show the matching dialog once the reload completes.
        if (resultCode == Activity.RESULT_OK && requestCode == BaseActivity.REQUEST_ENTER_PROMO_CODE) {
            // A missing intent or extra gives 0, which handlePromotion treats as no redeemed
            // promotion.
            promoId = (data != null) ? data.getLongExtra("redeem_promotion", 0) : 0;
            Utils.hideKeyboard(getActivity());
            callCouponsAndPromotionsApi();

            if (data != null && data.hasExtra("redeem_promotion_error_order_count") && data.getBooleanExtra("redeem_promotion_error_order_count", false)) {
                showDialogErrorOrderConditionPromoCode();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == BaseActivity.REQUEST_OFFERS_FILTER) {
            // Applies the filter screen's result only when coreModule holds a filtered list; the
            // sort choice travels in the intent's sort_option extra.
            if (coreModule.getListOfFilteredPromotionsAndCoupons() != null) {
                updateOffers(data, true);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == BaseActivity.REQUEST_OFFERS_FILTER) {
            // On cancel, the unfiltered list is restored unless the extra says the overlay was
            // simply closed; a cancel with no intent changes nothing.
            if (data != null && !data.getBooleanExtra("closed_filter_overlay", false)) {
                updateOffers(data, false);
            }
        } else if (requestCode == BaseActivity.REQUEST_DISCOUNT_DETAILS) {
            coreModule.clearListOfSelectedFilters();
            offersFilterAdapter.setListOfDiscountTags(Collections.emptyList(), 0);
            updateOffers(null, false);
            setData();
        } else if (requestCode == BaseActivity.REQUEST_AUTH) {
            setData();
        }
    }

    /**
     * Picks the filtered or full list held by coreModule, refreshes the tag bar with the current
     * selection, and lets sortBy order a copy. A null intent means sort option 0.
     */
    private void updateOffers(Intent data, boolean filterList) {
        List<Discount> listToUpdate;
        int sortOption = (data == null) ? 0 : data.getIntExtra("sort_option", 0);

        if (filterList) {
            listToUpdate = coreModule.getListOfFilteredPromotionsAndCoupons();
        } else {
            listToUpdate = coreModule.getListOfPromotionsAndCoupons();
        }
        // Set unsorted first; sortBy below replaces it with the sorted copy and updates the
        // no-results message.
        offersAdapter.setListOfDiscounts(listToUpdate);
        offersFilterAdapter.setListOfDiscountTags(coreModule.getListOfSelectedFilters(), sortOption);
        sortBy(sortOption, listToUpdate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /* --------------------------------------------------------------------------------------------
     * private methods
     * -------------------------------------------------------------------------------------------*/
    private void setData() {
        // Only hides the guest panel; it is shown later by initNonLoggedInView when a load finds
        // no signed-in user on the non-loyalty path.
        if (coreModule.isLoggedIn()) {
            nonLoggedInView.setVisibility(View.GONE);
        }

        listOfDiscounts = new ArrayList<>();
        // A fresh adapter and layout manager are made on each call. The last flag is false only
        // when hosted by PopupActivity without a deep link.
        offersAdapter = new OffersAdapter(getContext(), getActiveCoordinator(), this, !(getActivity() instanceof PopupActivity) || isDeepLinkRedeem);
        layoutManager = new LinearLayoutManager(getContext());
        offersRecyclerView.setLayoutManager(layoutManager);
        // Guarded because the cached view can pass through setData more than once, and each added
        // decoration would widen the gap again.
        if (offersRecyclerView.getItemDecorationCount() == 0)
            offersRecyclerView.addItemDecoration(getItemBottomDividerDecoration());
        offersRecyclerView.setAdapter(offersAdapter);

        // A deep-link redeem applies the code first; callPromotionRedeem then triggers the same
        // load.
        if (isDeepLinkRedeem) {
            callPromotionRedeem();
        } else {
            callCouponsAndPromotionsApi();
        }

        offersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reports the top only when item 0 is fully visible; every other scroll event
                // reports scrolling down.
                if (onScrollListener != null) {
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        onScrollListener.onScrollToTop();
                    } else {
                        onScrollListener.onScrollDown();
                    }
                }

                // Example: scrolling down 120 px and back up 120 px returns the sum to 0, which
                // hides the divider again.
                offersRecyclerScrollOffset += dy;
                dividerView.setVisibility(offersRecyclerScrollOffset > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected DividerItemDecoration getItemBottomDividerDecoration() {
        // The drawable is transparent, so the decoration only adds a margin_8 gap under every
        // item, including the last one.
        DividerItemDecoration drawDiv = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.margin_8);
            }
        };

        drawDiv.setDrawable(new ColorDrawable(Color.TRANSPARENT));
        return drawDiv;
    }

    private void setupFilter() {
        // The four callbacks log analytics and then either open the filter screen or rebuild the
        // list from coreModule's current selection. Each keeps the sort option the adapter already
        // holds.
        offersFilterAdapter = new OffersFilterAdapter(getContext(), new OffersFilterAdapter.Listener() {
            @Override
            public void onFilterClick(int sortOption) {
                analyticsCallback.logEventData(new EventData.Builder(OffersType.VIEW_OFFERS_SORT_AND_FILTERS).addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.VIEW_SORT_AND_FILTERS.value(getApplicationContext())).addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName())).build());
                goToFilterScreen(sortOption, true);
            }

            @Override
            public void onSortFilterClick(int sortOption) {
                analyticsCallback.logEventData(new EventData.Builder(OffersType.VIEW_OFFERS_SORT).addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.VIEW_SORT.value(getApplicationContext())).addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName())).build());
                goToFilterScreen(sortOption, false);
            }

            @Override
            public void onRemoveTagClick(DiscountTag discountTag) {
                analyticsCallback.logEventData(new EventData.Builder(OffersType.OFFERS_REMOVE_FILTER).addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.REMOVE_FILTER.value(getApplicationContext())).addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName())).addCustomAttribute(Attributes.OFFERS_FILTER.value(getApplicationContext()), discountTag.getName()).build());
                // Removal is by tag id. With no tags left the full list is used instead of a
                // filter over an empty selection.
                coreModule.removeFromListOfSelectedFilters(discountTag.getId());
                int sortOption = offersFilterAdapter.getSortOption();
                List<Discount> offerList;
                if (CollectionUtils.isEmpty(coreModule.getListOfSelectedFilters())) {
                    offerList = coreModule.getListOfPromotionsAndCoupons();
                } else {
                    offerList = coreModule.filterListOfPromotionsAndCoupons(coreModule.getListOfSelectedFilters());
                }

                offersAdapter.setListOfDiscounts(offerList);
                offersFilterAdapter.setListOfDiscountTags(coreModule.getListOfSelectedFilters(), sortOption);
                sortBy(sortOption, offerList);
            }

            @Override
            public void onAccessibleTagClicked(DiscountTag discountTag) {
                // Toggles the tag in the selected list using its equals: added if absent, removed
                // if present.
                if (!coreModule.getListOfSelectedFilters().contains(discountTag)) {
                    coreModule.getListOfSelectedFilters().add(discountTag);
                } else {
                    coreModule.getListOfSelectedFilters().remove(discountTag);
                }
                int sortOption = offersFilterAdapter.getSortOption();
                List<Discount> offerList;
                if (CollectionUtils.isEmpty(coreModule.getListOfSelectedFilters())) {
                    offerList = coreModule.getListOfPromotionsAndCoupons();
                } else {
                    offerList = coreModule.filterListOfPromotionsAndCoupons(coreModule.getListOfSelectedFilters());
                }

                offersAdapter.setListOfDiscounts(offerList);
                offersFilterAdapter.setListOfDiscountTags(coreModule.getListOfSelectedFilters(), sortOption);
                sortBy(sortOption, offerList);
            }
        });
        LinearLayoutManager tagsLayoutManager = new LinearLayoutManager(getContext());
        tagsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        offersFilterRecyclerView.setLayoutManager(tagsLayoutManager);
        if (offersFilterRecyclerView.getItemDecorationCount() == 0)
            offersFilterRecyclerView.addItemDecoration(getItemEndDividerDecoration());
        offersFilterRecyclerView.setAdapter(offersFilterAdapter);
        // Starts with no selected tags and sort option 0; accessible tags arrive later from
        // callCouponsAndPromotionsApi.
        offersFilterAdapter.setListOfDiscountTags(Collections.emptyList(), 0);
    }

    /**
     * Same transparent-gap pattern as the list, but with margin_8 to the right of each tag chip.
     */
    private DividerItemDecoration getItemEndDividerDecoration() {
        DividerItemDecoration drawDiv = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = getResources().getDimensionPixelSize(R.dimen.margin_8);
            }
        };

        drawDiv.setDrawable(new ColorDrawable(Color.TRANSPARENT));
        return drawDiv;
    }

    private void goToFilterScreen(int sortOption, boolean showFilters) {
        // The filter screen is opened through whichever coordinator matches the host activity;
        // sortOption and showFilters are passed on unchanged.
        if (getActivity() instanceof PopupActivity) {
            popupCordinator.goToOffersFilter(sortOption, showFilters);
        } else {
            tabNavigationCoordinator.goToOffersFilter(sortOption, showFilters);
        }
    }

    /**
     * Hides the filter bar as well, since there is nothing to filter when both responses were
     * empty.
     */
    private void showEmptyList() {
        emptyListparagraph.setVisibility(View.VISIBLE);
        offersFilterRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        offersRecyclerView.setVisibility(View.GONE);
    }

    /* --------------------------------------------------------------------------------------------
     * API calls
     * -------------------------------------------------------------------------------------------*/
    private void callCouponsAndPromotionsApi() {
        // Calls are chained, so promotions are requested only after the tag groups and the order
        // count return. A tag-group failure ends the chain after hiding the progress bar.
        coreModule.getDiscountsTagGroups(getDiscountTagGroupsResponse -> {
            coreModule.setListOfDiscountTagGroup(getDiscountTagGroupsResponse.getDiscountTagGroupList());
            listofAccessibleDiscountTags = initAccessibleDiscountTagsList(getDiscountTagGroupsResponse.getDiscountTagGroupList());
            // The tag load can finish before setupFilter has created the filter adapter; the tags
            // are then only kept in the field.
            if (offersFilterAdapter != null) {
                offersFilterAdapter.setListOfAccessibleTags(listofAccessibleDiscountTags);
            }

            coreModule.getOrderCount(getOrderCountResponse -> getPromotionDiscounts(getOrderCountResponse.getOrderCount()),
                    // on error, load promotions with an order count of zero
                    error -> getPromotionDiscounts(0));
        }, error -> {
            progressBar.setVisibility(View.GONE);
            ErrorHelper.handleError(getContext(), error);
        });
    }

    /**
     * orderCount feeds the order-count condition in filterListOfDiscounts, and it is 0 when that
     * lookup failed. Outside the menu loyalty program only promotions are loaded, and only for a
     * signed-in user.
     */
    private void getPromotionDiscounts(final long orderCount) {
        if (coreModule.isMenuLoyaltyProgram()) {
            // Coupons are fetched only after promotions succeed, so both lists are merged from one
            // consistent load; a failure of either call hides the progress bar, reports the error
            // and leaves the previous list untouched.
            coreModule.postPromotionDiscounts(discountResponse -> coreModule.postCouponDiscounts(couponResponse -> {
                // When coupons are off, the coupon response is emptied in place so only promotions
                // are merged below. A response with no coupon list adds none.
                if (!coreModule.hasCoupons() && couponResponse.getDiscounts() != null) {
                    couponResponse.getDiscounts().clear();
                }

                offersRecyclerView.setVisibility(View.VISIBLE);
                offersFilterRecyclerView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);

                listOfDiscounts.clear();
                listOfDiscounts.addAll(discountResponse.getDiscounts());
                if (couponResponse.getDiscounts() != null) {
                    listOfDiscounts.addAll(couponResponse.getDiscounts());
                }

                // Runs before filtering, so a redeemed promotion that the flow rules would drop is
                // still found and its not-available dialog can explain why.
                handlePromotion();
                filterListOfDiscounts(orderCount, isOrderingFlow);

                initialListOfDiscounts.addAll(listOfDiscounts);
                offersAdapter.setListOfDiscounts(listOfDiscounts);

                // The empty state is judged from the raw responses, not from the filtered list, so
                // a fully filtered-out result keeps the list views visible.
                if (CollectionUtils.isEmpty(discountResponse.getDiscounts()) && CollectionUtils.isEmpty(couponResponse.getDiscounts())) {
                    showEmptyList();
                } else {
                    emptyListparagraph.setVisibility(View.GONE);
                }

                // Stored so that later tag, filter and show-all actions can rebuild from
                // coreModule without reloading.
                coreModule.setListOfPromotionsAndCoupons(listOfDiscounts);
            }, error -> {
                progressBar.setVisibility(View.GONE);
                ErrorHelper.handleError(getContext(), error);
            }), error -> {
                progressBar.setVisibility(View.GONE);
                ErrorHelper.handleError(getContext(), error);
            });
        } else {
            if (coreModule.isLoggedIn()) {
                coreModule.postPromotionDiscounts(discountResponse -> {
                    offersRecyclerView.setVisibility(View.VISIBLE);
                    offersFilterRecyclerView.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.GONE);

                    listOfDiscounts.clear();
                    listOfDiscounts.addAll(discountResponse.getDiscounts());

                    handlePromotion();
                    filterListOfDiscounts(orderCount, isOrderingFlow);

                    initialListOfDiscounts.addAll(listOfDiscounts);
                    offersAdapter.setListOfDiscounts(listOfDiscounts);

                    if (CollectionUtils.isEmpty(discountResponse.getDiscounts())) {
                        showEmptyList();
                    } else {
                        emptyListparagraph.setVisibility(View.GONE);
                    }

                    coreModule.setListOfPromotionsAndCoupons(listOfDiscounts);
                }, error -> {
                    progressBar.setVisibility(View.GONE);
                    ErrorHelper.handleError(getContext(), error);
                });
            } else {
                // Guests on this path get no request at all: the spinner is hidden and the sign-in
                // panel is shown.
                progressBar.setVisibility(View.GONE);
                initNonLoggedInView();
            }
        }
    }

    /**
     * In the ordering flow a discount must match the current venue and order type, meet the
     * order-count condition and be allowed for ordering; this needs a current venue and order
     * type. Otherwise, ordering-only discounts are dropped and only the order-count condition
     * applies.
     */
    private void filterListOfDiscounts(long orderCount, boolean isOrderingFlow) {
        if (isOrderingFlow) {
            listOfDiscounts = listOfDiscounts.stream().filter(discount -> DiscountUtils.isDiscountAvailableForVenue(discount, coreModule.getCurrentVenue().getId())).filter(discount -> DiscountUtils.isOrderTypeAvailable(discount, coreModule.getCurrentOrderType().getType())).filter(discount -> DiscountUtils.isOrderCountConditionFulfilled(discount, orderCount)).filter(DiscountUtils::isAllowedForOrderingFlow).collect(Collectors.toList());
        } else {
            listOfDiscounts = listOfDiscounts.stream().filter(discount -> !discount.shouldShowOnlyInOrderingFlow()).filter(discount -> DiscountUtils.isOrderCountConditionFulfilled(discount, orderCount)).collect(Collectors.toList());
        }
    }

    /**
     * Shows at most one dialog for the promotion redeemed via the promo-code screen. Checks run in
     * order: venue, then order type, then success in the ordering flow; outside it, an
     * ordering-only promotion gets its own message.
     */
    private void handlePromotion() {
        if (promoId != 0) {
            Discount redeemedPromo = listOfDiscounts.stream().filter(discount -> discount.getId() == promoId).findFirst().orElse(null);

            if (redeemedPromo != null && MenuCoreModule.get().isMenuLoyaltyProgram()) {
                if (isOrderingFlow) {
                    if (!DiscountUtils.isDiscountAvailableForVenue(redeemedPromo, coreModule.getCurrentVenue().getId())) {
                        showDialogWrongVenueForPromoCode();
                    } else if (!DiscountUtils.isOrderTypeAvailable(redeemedPromo, coreModule.getCurrentOrderType().getType())) {
                        showDialogWrongOrderTypeForPromoCode(DiscountUtils.getAvailableOrderTypes(getContext(), redeemedPromo));
                    } else {
                        showDialogSuccessAddedPromoCode();
                    }
                } else {
                    if (redeemedPromo.shouldShowOnlyInOrderingFlow()) {
                        showDialogUseOrderingFlowForPromoCode();
                    } else {
                        showDialogSuccessAddedPromoCode();
                    }
                }
            } else {
                // Reached when the id is not in the loaded list or the program is not the menu
                // loyalty one; both cases show the success dialog.
                showDialogSuccessAddedPromoCode();
            }
        }

        // Reset in every case so that a later reload does not show the dialog again.
        promoId = 0;
    }

    private void showDialogSuccessAddedPromoCode() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(getActivity(), getString("hooray", new StringResourceParameter("emoji", getString(R.string.hooray_symbol))), getString("promotion_added_dialog_message"));
    }

    private void showDialogErrorOrderConditionPromoCode() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(getContext(), getString("not_eligible_offer_dialogue_heading"), getString("not_eligible_offer_dialogue_paragraph"), getString("ok"));
    }

    private void showDialogUseOrderingFlowForPromoCode() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(getActivity(), getString("offer_not_available"), getString("offer_not_available_ordering_flow"));
    }

    private void showDialogWrongVenueForPromoCode() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(getActivity(), getString("offer_not_available"), getString("offer_not_available_restaurant"));
    }

    /**
     * The order types this promotion allows are filled into the message under the order_types
     * parameter.
     */
    private void showDialogWrongOrderTypeForPromoCode(String orderTypes) {
        String message = getString("offer_not_available_order_types", new StringResourceParameter("order_types", orderTypes));
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(getActivity(), getString("offer_not_available"), message);
    }

    /**
     * sortType is used as an ordinal of DiscountTagAdapter.ViewType, and a value outside its range
     * throws. The input is copied, so lists held by coreModule keep their order, and a null list
     * is treated as empty.
     */
    private void sortBy(int sortType, List<Discount> listOfDiscounts) {
        List<Discount> listToSort;
        if (listOfDiscounts != null) {
            listToSort = new ArrayList<>(listOfDiscounts);
        } else {
            listToSort = new ArrayList<>();
        }

        switch (DiscountTagAdapter.ViewType.values()[sortType]) {
            case SORT_BY_OPTION_RECENTLY_ADDED:
                // Sorted ascending by start date, then reversed so the newest comes first. When
                // neither loyalty program applies, the list is only reversed.
                if (coreModule.isMenuLoyaltyProgram()) {
                    Collections.sort(listToSort, Discount.CompareByDateFrom);
                } else if (coreModule.isPunchLoyaltyProgram()) {
                    Collections.sort(listToSort, Discount.ComparePunchPromotionByDateFrom);
                }
                Collections.reverse(listToSort);
                break;
            case SORT_BY_PRICE_LOW_TO_HIGH:
                Collections.sort(listToSort, Discount.CompareByPrice);
                break;
            case SORT_BY_PRICE_HIGH_TO_LOW:
                // Sorting ascending and then reversing gives high to low; items with equal prices
                // also end up in reverse of their ascending order.
                Collections.sort(listToSort, Discount.CompareByPrice);
                Collections.reverse(listToSort);
                break;
            case SORT_BY_OPTION_EXPIRY_DATE:
                Collections.sort(listToSort, CompareByDateTo);
                break;
            default:
                break;
        }

        // An empty sorted result swaps the list for the no-results message with its show-all link.
        if (listToSort.isEmpty()) {
            showNoOffersMessage();
        } else {
            hideNoOffersMessage();
        }

        offersAdapter.setListOfDiscounts(listToSort);
    }

    private void checkIfOpenInPopup() {
        // The cast requires the list's parent to be a RelativeLayout. In a popup, a deep-link
        // redeem gets a margin_48 top margin, and any other popup use gets none.
        if (getActivity() instanceof PopupActivity) {
            ((RelativeLayout.LayoutParams) offersRecyclerView.getLayoutParams()).setMargins(0, isDeepLinkRedeem ? getResources().getDimensionPixelSize(R.dimen.margin_48) : 0, 0, 0);
        }
    }

    @Override
    public void onTabChanged(TabType previous, TabType current) {
        // Logs the navigation type of the newly selected tab, with this screen as the source page.
        EventData.Builder builder = new EventData.Builder(current.getNavigationType()).addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName()));

        builder.addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), current.getNavigationType().getLinkLocation(getApplicationContext()));

        analyticsCallback.logEventData(builder.build());
    }

    @Override
    public void onFloatingButtonClick() {
        // A signed-in user gets an analytics event and the promo-code entry through the host's
        // coordinator; a guest goes straight to sign-in.
        if (coreModule.isLoggedIn()) {
            analyticsCallback.logEventData(new EventData.Builder(PromotionsType.ENTER_PROMO_CODE).addCustomAttribute(getString(AnalyticsCustomAttributes.SOURCE_PAGE), getString(getScreenName())).addCustomAttribute(getString(AnalyticsCustomAttributes.LINK_LOCATION), LinkLocations.ENTER_PROMO_CODE_SECTION.value(getApplicationContext())).build());

            if (getActivity() instanceof PopupActivity) {
                popupCordinator.onEnterPromoCode();
            } else {
                tabNavigationCoordinator.onEnterPromoCode();
            }
        } else {
            startAuthProcess();
        }
    }

    /** Method that returns list of visible discount tags */
    private ArrayList<DiscountTag> initAccessibleDiscountTagsList(List<DiscountTagGroup> discountTagGroupList) {
        // A visible tag inside a hidden group is skipped. Order follows the groups, then the tags
        // within each group, and an empty group list gives an empty result.
        ArrayList<DiscountTag> list = new ArrayList<>();
        for (DiscountTagGroup group : discountTagGroupList) {
            if (group.isVisible()) {
                for (DiscountTag tag : group.getDiscountTagList()) {
                    if (tag.isVisible()) {
                        list.add(tag);
                    }
                }
            }
        }
        return list;
    }

    private void showNoOffersMessage() {
        noOffersText.setVisibility(View.VISIBLE);
        showAllOffersText.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.GONE);

        noOffersText.setText(getString("no_results_for_filters"));
        noOffersText.setTextColor(getResources().getColor(R.color.image_filter_dark));

        noOffersText.setContentDescription(AccessibilityHandler.get().getCallback().getEmptyFilteredOffersCell());
        noOffersText.setContentDescription(AccessibilityHandler.get().getCallback().getEmptyFilteredOffersTitleLabel());

        showAllOffersText.setText(getString("show_all_offers"));
        showAllOffersText.setTextColor(ResourceManager.getAccentDefault(getContext()));

        showAllOffersText.setContentDescription(AccessibilityHandler.get().getCallback().getEmptyFilteredOffersButton());

        // Show-all clears every selected tag, resets the bar to sort option 0, and reloads the
        // full stored list before hiding this message.
        showAllOffersText.setOnClickListener(v -> {
            coreModule.clearListOfSelectedFilters();
            offersFilterAdapter.setListOfDiscountTags(Collections.emptyList(), 0);
            updateOffers(null, false);
            hideNoOffersMessage();
        });

        offersRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Does not touch the divider that showNoOffersMessage hid; the scroll listener brings it back
     * on the next scroll.
     */
    private void hideNoOffersMessage() {
        noOffersText.setVisibility(View.GONE);
        showAllOffersText.setVisibility(View.GONE);
        offersRecyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * The listener receives top and down events from the list scroll handler set up in setData;
     * null turns them off.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    private void initNonLoggedInView() {
        // Reached from the asynchronous load chain, so the fragment may already be detached; in
        // that case nothing is updated.
        if (isAdded()) {
            nonLoggedInView.setVisibility(View.VISIBLE);

            tvNoLoginTitle.setText(getString("offers_empty_state_guest_title"));
            tvNoLoginDescription.setText(getString("offers_empty_state_guest_desc"));
        }
    }

    private void startAuthProcess() {
        // The button handler and the guest branch of the floating button both start sign-in here,
        // with this fragment receiving the result. A REQUEST_AUTH result then reloads the list
        // through setData.
        getActiveCoordinator().startAuthProcess(this, false);
    }
}
