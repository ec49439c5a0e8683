/*
 * Presents one screen or bottom overlay picked by the PopupFlow read off the launching intent, and
 * reports the outcome to its caller. initViews tries, in order, a fragment from popupFlowFragment,
 * an overlay view from popupFlowOverlay and the status dialog, and otherwise finishes cancelled.
 * Overlays are plain views in frameLayout rather than fragments, so back handling recognises one
 * by a non-empty frameLayout with an empty back stack. An overlay choice can swap in a screen in
 * place, swap in another overlay, or finish and start a new flow. As PopupCoordinator, it lets
 * hosted screens close with results, open nested item popups and start the filter or promo
 * overlays.
 */
package com.dorrifen.menuwhite.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.coordinators.PopupCoordinator;
import com.dorrifen.menuwhite.flows.PopupFlow;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.demographic.DemographicDataFragment;
import com.dorrifen.menuwhite.fragments.receipts.ReceiptFragment;
import com.dorrifen.menuwhite.fragments.collectingpoints.EnterReceiptCodeFragment;
import com.dorrifen.menuwhite.fragments.collectingpoints.LoyaltyCardCodeFragment;
import com.dorrifen.menuwhite.fragments.collectingpoints.SuccessLoyaltyCheckInFragment;
import com.dorrifen.menuwhite.fragments.discounts.DiscountDetailsFragment;
import com.dorrifen.menuwhite.fragments.discounts.InstructionsFragment;
import com.dorrifen.menuwhite.fragments.discounts.LoyaltyProgramFragment;
import com.dorrifen.menuwhite.fragments.discounts.OffersListFragment;
import com.dorrifen.menuwhite.fragments.discounts.RedemptionCodeForCashRegisterFragment;
import com.dorrifen.menuwhite.fragments.discounts.RewardsTabFragment;
import com.dorrifen.menuwhite.fragments.feedback.OrderFeedbackFragment;
import com.dorrifen.menuwhite.fragments.menufragments.ComboItemFragment;
import com.dorrifen.menuwhite.fragments.menufragments.DiscountItemFragment;
import com.dorrifen.menuwhite.fragments.menufragments.ItemFragment;
import com.dorrifen.menuwhite.fragments.menufragments.LanguageSelectFragment;
import com.dorrifen.menuwhite.fragments.news.NewsDetailsFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.CashAmountFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.CyberSourceCvvFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.ThreeDSecureFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.CateringDeliveryFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.DeliveryOrderFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.FoodspotConfigureOrderFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.ConfigureOrderFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.TableNumberFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.VehicleDetailsFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.SmartOrdersHowItWorksFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.SmartOrdersLocationFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.TravelTypeFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.VenueInfoFragment;
import com.dorrifen.menuwhite.overlay.CollectPointsOverlay;
import com.dorrifen.menuwhite.overlay.ComboMealOverlayView;
import com.dorrifen.menuwhite.overlay.EnterPromoCodeOverlay;
import com.dorrifen.menuwhite.overlay.GiftCardPayNowOverlay;
import com.dorrifen.menuwhite.overlay.OffersFilterOverlay;
import com.dorrifen.menuwhite.overlay.ReferralCodeOverlay;
import com.dorrifen.menuwhite.overlay.ScanLoyaltyCodeOverlay;
import com.dorrifen.menuwhite.overlay.UseCreditOverlay;
import com.dorrifen.menuwhite.overlay.UseCreditsAmountOverlay;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.viewmodels.menu.ItemViewModel;
import com.dorrifen.menuwhite.views.Animation;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.items.Item;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.modules.PunchLoyaltyModule;
import com.dorrifen.sdk.pushnotifications.models.Custom;

/**
 * Shows one screen or overlay over the current one, chosen by the PopupFlow attached to the
 * launching intent. Screens get the intent's extras as their arguments. Overlays sit at the bottom
 * over a dimmed backdrop; tapping the backdrop or the close icon closes them. A flow whose screen
 * does not exist closes at once with RESULT_CANCELED.
 */
public class PopupActivity extends BaseActivity implements PopupCoordinator {

    private static final String TAG = "PopupActivity";

    /**
     * Result and argument keys shared with callers; OrderActivity reads EXTRA_UPDATED_ITEM from
     * the combo overlay's result, and EXTRA_POINTS carries the check-in points.
     */
    public static final String EXTRA_UPDATED_ITEM = "bundle_updated_item";
    public static final String EXTRA_COMBO_ITEM = "bundle_combo_item";
    public static final String EXTRA_ITEM = "bundle_item";
    public static final String EXTRA_POINTS = "bundle_points";
    public static final String EXTRA_FEEDBACK_URL = "bundle_feedback_url";

    /**
     * Half transparency for the backdrop: Math.round(0.5 * 255) gives an alpha of 128 over the
     * default font colour.
     */
    private static final float BACKDROP_ALPHA = 0.5f;

    /**
     * Read once in onCreate and not changed afterwards; it chooses the content, and through its
     * animation it also chooses both transitions.
     */
    private PopupFlow popupFlow;
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flow is read before super.onCreate because its animation is needed for the entering
        // transition set on the following lines.
        popupFlow = PopupFlow.detachFrom(getIntent());
        animation = popupFlow.getAnimation();
        overridePendingTransition(animation.getAnimationEnter(), animation.getAnimationExit());
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setActionbarClose();
        setToolbarDividerVisibility(View.GONE);

        // On recreation, a flow that has a screen, or any fragment already present, is left to the
        // fragment manager. An overlay flow has neither, so its overlay view is built again.
        if (savedInstanceState != null && (popupFlowFragment(popupFlow) != null || getActiveFragment() != null)) {
            // The fragment manager restores the screen.
            return;
        }

        BaseFragment fragment = popupFlowFragment(popupFlow);
        if (fragment != null) {
            replaceFragment(fragment);
            return;
        }

        View overlay = popupFlowOverlay(popupFlow);
        if (overlay != null) {
            showOverlay(overlay);
            return;
        }

        // Reached only when STATUS got no screen, which popupFlowFragment decides by a zero order
        // id; a STATUS intent with an order id shows the receipt instead.
        if (popupFlow == PopupFlow.STATUS) {
            showStatus();
            return;
        }

        // An unknown flow, or an overlay flow missing its input (for example a combo overlay
        // without an item), ends here, and the caller gets RESULT_CANCELED.
        Log.w(TAG, "No screen for popup flow " + popupFlow);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The screen of a flow, with the intent's extras as its arguments; null when the flow is shown
     * as an overlay or has no screen.
     */
    @Nullable
    private BaseFragment popupFlowFragment(PopupFlow flow) {
        // A copy of the extras, or an empty Bundle when there are none, so the changes made below
        // never reach the intent.
        Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        BaseFragment fragment;
        // Several flows share one screen: the two discount item flows, the two rewards flows, the
        // two offers flows, the two foodspot flows, the two demographic flows and the two loyalty
        // program flows.
        switch (flow) {
            case ORDER_FEEDBACK:
                fragment = new OrderFeedbackFragment();
                break;
            case NEWS_DETAILS:
                fragment = new NewsDetailsFragment();
                break;
            case INSTRUCTIONS:
                fragment = new InstructionsFragment();
                break;
            case ITEM:
                fragment = new ItemFragment();
                break;
            case COMBO_ITEM:
                fragment = new ComboItemFragment();
                break;
            case LANGUAGE_SELECT:
                fragment = new LanguageSelectFragment();
                break;
            case ADD_DISCOUNT:
            case DISCOUNT_ITEM:
                fragment = new DiscountItemFragment();
                break;
            case VENUE_INFO:
                fragment = new VenueInfoFragment();
                break;
            case ADD_DISCOUNT_FLOW:
            case VIEW_DISCOUNT_FLOW:
                fragment = new RewardsTabFragment();
                break;
            case ADD_DISCOUNT_OFFERS_FLOW:
            case OFFERS_PROMOTION_REDEEM_FLOW:
                fragment = new OffersListFragment();
                break;
            case DISCOUNT_COUPON_SCREEN:
                fragment = new DiscountDetailsFragment();
                break;
            case DISCOUNT_POS_REDEMPTION_SCREEN:
                // A missing discount extra reads as null here and is passed on as it is.
                fragment = RedemptionCodeForCashRegisterFragment.Companion.newInstance(
                        (Discount) extras.getParcelable(EXTRA_DISCOUNT), null);
                break;
            case USE_CREDIT_CODE:
                // The redemption code for credit uses the amount from getCreditAmount rather than
                // a discount.
                fragment = RedemptionCodeForCashRegisterFragment.Companion.newInstance(getCreditAmount(extras), null);
                break;
            case TABLE_NUMBER:
                fragment = new TableNumberFragment();
                break;
            case RECEIPT_CODE_SCANNER:
                fragment = new EnterReceiptCodeFragment();
                break;
            case SUCCESS_LOYALTY_CHECK_IN:
                fragment = new SuccessLoyaltyCheckInFragment();
                break;
            case LOYALTY_CARD_CASH_REGISTER:
            case LOYALTY_CARD_KIOSK:
                // The flag is true only for the kiosk variant; the cash register variant passes
                // false.
                fragment = LoyaltyCardCodeFragment.Companion.newInstance(flow == PopupFlow.LOYALTY_CARD_KIOSK);
                break;
            case DELIVERY_CATERING:
                fragment = new CateringDeliveryFragment();
                break;
            case DELIVERY_TIME_AND_ADDRESS_SELECT:
                fragment = new DeliveryOrderFragment();
                break;
            case FOODSPOT_TIME_SELECT:
            case DELIVERY_FOODSPOT_OVERLAY:
                fragment = new FoodspotConfigureOrderFragment();
                break;
            case TRAVEL_TYPE_SELECTION:
                fragment = new TravelTypeFragment();
                break;
            case SMART_ORDERS_HOW_IT_WORKS:
                fragment = new SmartOrdersHowItWorksFragment();
                break;
            case SMART_ORDERS_TURN_LOCATION:
                fragment = new SmartOrdersLocationFragment();
                break;
            case ORDER_TYPE_SELECTION:
                fragment = new ConfigureOrderFragment();
                break;
            case CASH_AMOUNT:
                fragment = new CashAmountFragment();
                break;
            case THREE_D_SECURE:
                fragment = new ThreeDSecureFragment();
                break;
            case CYBERSOURCE_CVV:
                fragment = new CyberSourceCvvFragment();
                break;
            case DEMOGRAPHIC_DATA:
            case DEMOGRAPHIC_DATA_OVERLAY:
                fragment = new DemographicDataFragment();
                break;
            case STATUS:
                // getLong gives 0 when the key is absent, so a missing id and a zero id both lead
                // to the status dialog.
                if (extras.getLong("bundle_order_id") == 0) {
                    return null;
                }
                fragment = new ReceiptFragment();
                break;
            case LOYALTY_PROGRAM:
            case LOYALTY_PROGRAM_FROM_PROFILE:
                fragment = new LoyaltyProgramFragment();
                break;
            case VEHICLE_DETAILS:
                fragment = new VehicleDetailsFragment();
                break;
            default:
                return null;
        }
        // Arguments a factory method such as newInstance already set are copied over the extras,
        // so on a shared key the factory's value wins.
        if (fragment.getArguments() != null) {
            extras.putAll(fragment.getArguments());
        }
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * The amount passed in, or else the credit the customer chose to use.
     */
    private double getCreditAmount(Bundle extras) {
        // The key is checked instead of relying on getDouble's 0.0 default, so an explicit 0 is
        // used as given.
        if (extras.containsKey("bundle_credit_amount")) {
            return extras.getDouble("bundle_credit_amount");
        }
        // Without the key, the amount is the credits chosen in a punch loyalty module, or 0 for
        // any other loyalty module.
        return coreModule.getLoyaltyModule() instanceof PunchLoyaltyModule
                ? ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).getCreditsToBeUsed()
                : 0;
    }

    @Nullable
    private View popupFlowOverlay(PopupFlow flow) {
        Intent intent = getIntent();
        // Defaults to false; the credit overlays receive it, and getUseCreditsAmountOverlay uses
        // it as checkCartAmount.
        boolean isOrderingFlow = intent.getBooleanExtra("bundle_is_from_create_order", false);
        switch (flow) {
            case LOYALTY_CARD:
                return new CollectPointsOverlay(this) {
                    @Override
                    public void onStartLoyaltyCardCashRegister() {
                        // The popup finishes before the next flow starts; the kiosk path passes
                        // true and the cash register path passes false.
                        finish();
                        onStartLoyaltyCardCashRegisterOverlay(false);
                    }

                    @Override
                    public void onStartLoyaltyCardKiosk() {
                        finish();
                        onStartLoyaltyCardKioskOverlay(true);
                    }

                    @Override
                    public void onStartReceiptCodeScanner() {
                        // Stays in this popup: the overlay is removed and the receipt entry screen
                        // takes its place.
                        showScreenInsteadOfOverlay(new EnterReceiptCodeFragment());
                    }
                };
            case LOYALTY_CARD_OVERVIEW:
                return new ScanLoyaltyCodeOverlay(this) {
                    @Override
                    public void onStartUseOnKiosk() {
                        finish();
                        onStartLoyaltyCardKioskOverlay(true);
                    }

                    @Override
                    public void onStartUseAtCashRegister() {
                        finish();
                        onStartLoyaltyCardCashRegisterOverlay(false);
                    }

                    @Override
                    public void onStartScanReceipt() {
                        showScreenInsteadOfOverlay(new EnterReceiptCodeFragment());
                    }
                };
            case USE_CREDIT_OVERLAY:
                // The overlay gets the ordering flag and hands it back through
                // onStartUseInMobileApp.
                return new UseCreditOverlay(this, isOrderingFlow) {
                    @Override
                    public void onStartUseOnKiosk() {
                        finish();
                        onStartLoyaltyCardKioskOverlay(true);
                    }

                    @Override
                    public void onStartUseInMobileApp(boolean isOrderingFlow) {
                        // Swaps overlays in place, because showOverlay clears the previous one; on
                        // this path hasSetAmount is always false.
                        showOverlay(getUseCreditsAmountOverlay(isOrderingFlow, false));
                    }

                    @Override
                    public void onStartUseAtCashRegister() {
                        // The redemption code is built for the whole banked balance.
                        showScreenInsteadOfOverlay(RedemptionCodeForCashRegisterFragment.Companion.newInstance(coreModule.getBankedCurrencyBalance(), null));
                    }

                    @Override
                    public void onStartEmptyCartPopup() {
                        // With a current venue the customer goes to ordering, and otherwise to the
                        // home screen.
                        finish();
                        startActivity(coreModule.getCurrentVenue() != null
                                ? new Intent(PopupActivity.this, OrderActivity.class)
                                : new Intent(PopupActivity.this, TabNavigationActivity.class));
                    }

                    @Override
                    public void onStartNoCreditPopup() {
                        // The dialog opens over the overlay, and the overlay stays open behind it.
                        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                                PopupActivity.this,
                                PopupActivity.this.getString("dialog_no_credit_available_title"),
                                PopupActivity.this.getString("dialog_no_credit_available_desc"));
                    }
                };
            case USE_CREDIT_INPUT_WITHOUT_AMOUNT:
                return getUseCreditsAmountOverlay(isOrderingFlow, false);
            case USE_CREDIT_INPUT_WITH_AMOUNT:
                return getUseCreditsAmountOverlay(isOrderingFlow, true);
            case GIFT_CARD_PAY_NOW_OVERLAY:
                // A missing gift card id arrives as -1L.
                return new GiftCardPayNowOverlay(this, intent.getLongExtra("bundle_gift_card_id", -1L)) {
                    @Override
                    public void onClickAddFund(String url) {
                        goToGiftCardAddFund(url);
                    }

                    @Override
                    public void onErrorOccurred() {
                        // An error closes the popup without setting a result here.
                        finish();
                    }
                };
            case ENTER_PROMO_CODE_MANUALLY:
                return new EnterPromoCodeOverlay(this) {
                    @Override
                    public void onFinished(long promotionId, boolean orderCountNotMet) {
                        Intent data = new Intent().putExtra("redeem_promotion", promotionId);
                        // The error flag is added only when the order count was not met; the
                        // promotion id is always included.
                        if (orderCountNotMet) {
                            data.putExtra("redeem_promotion_error_order_count", true);
                        }
                        finishActivity(Activity.RESULT_OK, data);
                    }
                };
            case OFFERS_FILTER_OVERLAY:
                return new OffersFilterOverlay(this, intent.getIntExtra("bundle_sort_option", 0), intent.getBooleanExtra("bundle_show_filters", false)) {
                    @Override
                    public void onApply(int sortOption, boolean filtered) {
                        // The sort option is always returned, and only the filtered flag decides
                        // the result code. For example, sort option 2 with filtered false returns
                        // RESULT_CANCELED carrying sort_option 2.
                        finishActivity(filtered ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra("sort_option", sortOption));
                    }
                };
            case REFERRAL_CODE:
                return new ReferralCodeOverlay(this) {
                    @Override
                    public void onFinished() {
                        finishActivity(Activity.RESULT_OK, new Intent());
                    }
                };
            case COMBO_OVERLAY:
                Parcelable item = intent.getParcelableExtra(EXTRA_ITEM);
                // Without an item, or with one that is not an ItemInterface, no overlay is made,
                // and initViews closes the popup as cancelled.
                if (!(item instanceof ItemInterface)) {
                    return null;
                }
                return new ComboMealOverlayView(this, (ItemInterface) item) {
                    @Override
                    public void onFinished(ItemInterface selected) {
                        Intent data = new Intent();
                        // A selection that is not Parcelable leaves the data without
                        // EXTRA_UPDATED_ITEM; OrderActivity then reads null and opens nothing.
                        if (selected instanceof Parcelable) {
                            data.putExtra(EXTRA_UPDATED_ITEM, (Parcelable) selected);
                        }
                        finishActivity(Activity.RESULT_OK, data);
                    }

                    @Override
                    public void onMaxHeightUpdate() {
                        // Integer arithmetic: a 2400-pixel-tall display gives 1600, and a taller
                        // overlay is clamped to that height.
                        int maxHeight = getResources().getDisplayMetrics().heightPixels * 2 / 3;
                        if (getHeight() > maxHeight) {
                            setHeight(maxHeight);
                        }
                    }
                };
            default:
                return null;
        }
    }

    /**
     * checkCartAmount receives the ordering flag, and hasSetAmount tells the two credit input
     * flows apart.
     */
    private UseCreditsAmountOverlay getUseCreditsAmountOverlay(boolean checkCartAmount, boolean hasSetAmount) {
        return new UseCreditsAmountOverlay(this, checkCartAmount, hasSetAmount) {
            @Override
            public void onFinished() {
                finishActivity(Activity.RESULT_OK, new Intent());
            }
        };
    }

    /**
     * Puts the overlay at the bottom over the dimmed screen, replacing any overlay shown before.
     */
    private void showOverlay(View overlay) {
        // The action bar and the status bar colour are cleared so that only the dimmed backdrop
        // and the sheet show.
        hideActionBar();
        setActionbarStyle(0);
        setStatusbarColor(Color.TRANSPARENT);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // Any earlier overlay is removed, so overlays replace each other rather than stack.
        frameLayout.removeAllViews();

        View root = LayoutInflater.from(this).inflate(R.layout.fragment_overlay, frameLayout, false);
        root.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceManager.getFontDefaultColor(this), Math.round(BACKDROP_ALPHA * 255)));
        // A tap on the backdrop goes through onBackPressed, which cancels the popup while an
        // overlay is up.
        root.setOnClickListener(view -> onBackPressed());

        LinearLayout holder = root.findViewById(R.id.overlay_holder);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ResourceManager.getBackgroundDefault(this));
        float radius = getResources().getDimension(R.dimen.corner_radius);
        // The eight radii come in pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners are rounded.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        holder.setBackground(background);
        // A clickable sheet consumes taps, so a tap inside it does not reach the backdrop's
        // listener.
        holder.setClickable(true);
        holder.addView(overlay);

        ImageView close = root.findViewById(R.id.icon_close_overlay);
        close.setImageResource(DrawablesUtil.iconCloseResId(this));
        close.setOnClickListener(view -> onBackPressed());
        frameLayout.addView(root);
    }

    /**
     * An overlay choice that leads to a full screen: the overlay goes and the screen takes its
     * place.
     */
    private void showScreenInsteadOfOverlay(BaseFragment fragment) {
        // The dimmed backdrop is removed, and the opaque default background, the action bar with
        // its close icon and the status bar colour are restored before the screen is added.
        frameLayout.removeAllViews();
        frameLayout.setBackgroundColor(ResourceManager.getBackgroundDefault(this));
        setActionbarStyle(1);
        setActionbarClose();
        setStatusbarColor(ResourceManager.getBackgroundDefault(this));
        replaceFragment(fragment);
    }

    /**
     * An order status notification tapped while the app is open: its title is shown, and the
     * popup closes with the dialog.
     */
    private void showStatus() {
        Custom custom = getIntent().getParcelableExtra("custom");
        // Falls back to a generic message when the notification has no custom data or no title.
        String title = custom != null && custom.getTitle() != null ? custom.getTitle() : getString("notification_message");
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        hideActionBar();
        // Closing the dialog finishes the popup; no result is set here.
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(this, title, null, view -> finish());
    }

    @Override
    public void onBackPressed() {
        if (frameLayout.getChildCount() > 0 && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // An overlay is shown.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        Fragment fragment = getActiveFragment();
        // A BaseFragment that returns false from onBackPressed has handled back itself; true lets
        // the activity pop the screen or close.
        if (fragment instanceof BaseFragment && !((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every call to finish plays the flow's own pop animation after the activity is finished.
        super.finish();
        overridePendingTransition(animation.getAnimationPopEnter(), animation.getAnimationPopExit());
    }

    /*
     * PopupCoordinator
     */

    @Override
    public void onItemAdded() {
        // Adding and updating both close with RESULT_OK and empty data.
        finishActivity(Activity.RESULT_OK, new Intent());
    }

    @Override
    public void onItemUpdated() {
        finishActivity(Activity.RESULT_OK, new Intent());
    }

    /**
     * The customised item goes back to the screen that opened this one.
     */
    @Override
    public void onItemCustomized(ItemInterface item) {
        Intent data = new Intent();
        if (item instanceof Parcelable) {
            data.putExtra(EXTRA_UPDATED_ITEM, (Parcelable) item);
        }
        finishActivity(Activity.RESULT_OK, data);
    }

    @Override
    public void onCustomizeItem(Item item, boolean isUpdate, ActivityResultLauncher<Intent> launcher) {
        // A nested item popup: the item goes under EXTRA_COMBO_ITEM rather than EXTRA_ITEM, with
        // isUpdate as the combo validation flag. The answer returns to the caller's launcher, as
        // onItemCustomized sends it.
        Intent intent = getPopupIntent(PopupFlow.ITEM);
        intent.putExtra(EXTRA_COMBO_ITEM, item);
        intent.putExtra("bundle_combo_validation", isUpdate);
        launcher.launch(intent);
    }

    /**
     * The special instructions for the item shown, typed in a dialog.
     */
    @Override
    public void onAddCommentClicked(Item item) {
        Fragment fragment = getActiveFragment();
        // Only an ItemFragment in front takes a comment; in any other case nothing opens.
        if (item == null || !(fragment instanceof ItemFragment)) {
            return;
        }
        EditText input = new EditText(this);
        input.setText(item.getComment());
        // Puts the cursor after the existing comment text.
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(this)
                .setTitle(getString("special_instructions"))
                .setView(input)
                .setPositiveButton(getString("save"), (dialog, which) -> {
                    // With the fragment as owner, the provider returns the ItemViewModel kept in
                    // that fragment's store, creating one if none exists.
                    ItemViewModel viewModel = new ViewModelProvider(fragment).get(ItemViewModel.class);
                    viewModel.setComment(input.getText().toString());
                })
                .setNegativeButton(getString("cancel"), null)
                .show();
    }

    @Override
    public void onGoToSuccessLoyaltyCheckIn(int points) {
        SuccessLoyaltyCheckInFragment fragment = new SuccessLoyaltyCheckInFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_POINTS, points);
        fragment.setArguments(args);
        // The points travel in the screen's arguments, and the screen replaces the current one
        // with the faster slide.
        replaceFragment(fragment, Animation.SLIDE_FASTER);
    }

    @Override
    public void openExternalLink(String url, Context context) {
        startActivity(getWebViewIntent(url, null));
    }

    @Override
    public void goToOffersFilter(int sortOption, boolean showFilters) {
        Intent intent = getPopupIntent(PopupFlow.OFFERS_FILTER_OVERLAY);
        intent.putExtra("bundle_sort_option", sortOption);
        intent.putExtra("bundle_show_filters", showFilters);
        // The overlay answers with sort_option, using RESULT_OK only when filtered, to the
        // fragment in front under REQUEST_OFFERS_FILTER.
        startFromActiveFragment(intent, REQUEST_OFFERS_FILTER);
    }

    @Override
    public void onEnterPromoCode() {
        // The answer carries redeem_promotion and, when the order count was not met, the error
        // flag.
        startFromActiveFragment(getPopupIntent(PopupFlow.ENTER_PROMO_CODE_MANUALLY), REQUEST_ENTER_PROMO_CODE);
    }

    private void startFromActiveFragment(Intent intent, int requestCode) {
        Fragment fragment = getActiveFragment();
        // Same routing as OrderActivity's startFromFragment: a missing or detached fragment falls
        // back to the activity.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }
}
