/*
 * Hosts ordering at a venue. It starts the menu or news screen, moves between subcategories and
 * the order summary in its fragment stack, and opens items, combos, order settings and payment
 * steps as separate activities. Results come back in three ways: through launchers passed in by
 * the calling fragment, through fragment request codes via startFromFragment, and, for web payment
 * pages, through a one-shot broadcast that becomes an onActivityResult call on the fragment that
 * opened the page. The combo choice overlay is the only result this activity handles itself; it
 * keeps the caller's launcher in pendingItemLauncher until the overlay answers.
 */
package com.dorrifen.menuwhite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.callbacks.ThreeDRedirectCallback;
import com.dorrifen.menuwhite.flows.PopupFlow;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.menufragments.MenuFragment;
import com.dorrifen.menuwhite.fragments.menufragments.MenuSubcategoryFragment;
import com.dorrifen.menuwhite.fragments.news.NewsFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.OrderSummaryFragment;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.GooglePayPaymentUtils;
import com.dorrifen.menuwhite.utils.MenuUtils;
import com.dorrifen.menuwhite.viewmodels.PaymentViewModel;
import com.dorrifen.menuwhite.views.Animation;
import com.dorrifen.sdk.activities.ApprovalActivity;
import com.dorrifen.sdk.models.MainComboItem;
import com.dorrifen.sdk.models.Order;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.Subcategory;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.models.items.MenuComboMeal;

/**
 * The order host: the venue's menu first, then its subcategories, and the order summary. Items,
 * combos and the order configuration open as popups over it; the payment steps that leave the app
 * (web pages, 3-D Secure, CVV) report back to the order summary.
 */
public class OrderActivity extends BaseActivity {

    /**
     * Request codes under which a fragment's own onActivityResult gets the item editor, payment
     * method selection and CVV results started through startFromFragment.
     */
    public static final int REQUEST_UPDATE_ITEM = 116;
    public static final int REQUEST_PAYMENT_METHOD_SELECTION = 117;
    public static final int REQUEST_CVV_RECOLLECTION = 142;

    /**
     * Keys for the extras put on the popup and payment intents below; PopupActivity copies a popup
     * intent's extras into its screen's arguments.
     */
    public static final String EXTRA_ITEM_UPDATE = "bundle_item_update";
    public static final String EXTRA_SUBCATEGORY = "bundle_subcategory";
    public static final String EXTRA_REORDERING_SUBCATEGORY = "bundle_is_reordering_subcategory_flow";
    public static final String EXTRA_IS_REORDERING = "bundle_item_is_reordering";
    public static final String EXTRA_ORDER_ID = "bundle_order_id";
    public static final String EXTRA_PAYMENT_ID = "bundle_payment_id";
    public static final String EXTRA_REDIRECT_URL = "bundle_redirect_url";
    public static final String EXTRA_CYBERSOURCE_REFERENCE_ID = "bundle_cybersource_reference_id";
    public static final String EXTRA_CASH_AMOUNT_REQUESTED = "bundle_cash_amount_requested";
    /**
     * Opens the brand's news list instead of a menu.
     */
    public static final String EXTRA_SHOW_NEWS = "bundle_show_news";

    /**
     * Set by the order summary. It is null until then, and onNewIntent drops any redirect that
     * arrives before it is set.
     */
    private ThreeDRedirectCallback threeDRedirectCallback;
    /**
     * True while a payment page is open in a custom tab; it is changed only through
     * setCustomTabsClosed.
     */
    private boolean customTabsOpen;

    /**
     * A web payment page reports its outcome by broadcast; the result goes to the screen that
     * opened the page, under the request code it asked for.
     */
    private Fragment webPaymentFragment;
    private int webPaymentRequestCode;
    /**
     * Guards registering and unregistering, so the receiver is registered at most once and never
     * unregistered twice; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean webPaymentReceiverRegistered;

    /**
     * The item screens that follow a combo choice overlay report to the launcher of the screen
     * that opened the overlay.
     */
    private ActivityResultLauncher<Intent> pendingItemLauncher;

    private final BroadcastReceiver webPaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself first, so each opened page produces at most one
            // result.
            unregisterWebPaymentReceiver();
            // A missing extra reads as false, so a broadcast without it reaches the fragment as
            // RESULT_CANCELED.
            boolean success = intent.getBooleanExtra("intent_isSuccess", false);
            // A fragment that was removed while the page was open gets nothing; the broadcast
            // intent itself is passed on as the result data.
            if (webPaymentFragment != null && webPaymentFragment.isAdded()) {
                webPaymentFragment.onActivityResult(webPaymentRequestCode,
                        success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            }
            // Cleared whether or not the result was delivered, so a finished fragment is not kept.
            webPaymentFragment = null;
        }
    };

    /**
     * Registered as a field so it exists before the activity starts, which
     * registerForActivityResult requires. The launcher is taken and cleared before the result is
     * checked, so a cancelled overlay leaves nothing pending.
     */
    private final ActivityResultLauncher<Intent> comboOverlayLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                ActivityResultLauncher<Intent> launcher = pendingItemLauncher;
                pendingItemLauncher = null;
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                    return;
                }
                // This is null when the data has no item; null matches none of the branches below,
                // so nothing opens.
                Parcelable selected = result.getData().getParcelableExtra(PopupActivity.EXTRA_UPDATED_ITEM);
                // The combo types are tested before the general ItemInterface case so they reach
                // the combo screen. A combo meal is also stored as the selected combo cluster
                // before its screen opens.
                if (selected instanceof MenuComboMeal) {
                    coreModule.setSelectedMenuComboCluster((MenuComboMeal) selected);
                    launchItemScreen(PopupFlow.COMBO_ITEM, (ItemInterface) selected, launcher);
                } else if (selected instanceof MainComboItem) {
                    launchItemScreen(PopupFlow.COMBO_ITEM, (ItemInterface) selected, launcher);
                } else if (selected instanceof ItemInterface) {
                    launchItemScreen(PopupFlow.ITEM, (ItemInterface) selected, launcher);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The entering slide is set before super.onCreate; finish() plays the matching pop pair
        // when leaving.
        overridePendingTransition(Animation.ACTIVITY_SLIDE.getAnimationEnter(), Animation.ACTIVITY_SLIDE.getAnimationExit());
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setActionbarBack();
        setFooterButtonVisibility(android.view.View.GONE);
        // Only on a fresh start; after recreation the fragment manager restores the stack.
        if (savedInstanceState == null) {
            // The news flag defaults to false, so an intent without it opens the menu.
            BaseFragment fragment = getIntent().getBooleanExtra(EXTRA_SHOW_NEWS, false) ? new NewsFragment() : new MenuFragment();
            // The fragment gets a copy of the intent's extras, or an empty Bundle when there are
            // none, so it always has arguments.
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            replaceFragment(fragment, Animation.NO_ANIMATION);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The payment page of a custom tab comes back here; the order summary finishes the
        // payment with it.
        if (threeDRedirectCallback != null && (customTabsOpen || intent.getData() != null)) {
            threeDRedirectCallback.notifyRedirectComponent(intent);
        }
    }

    /**
     * Google Pay answers the activity; the order summary that asked for it gets the answer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getActiveFragment();
        // Only the wallet request code is forwarded, and only while the summary is in front; every
        // other code goes only to super.
        if (requestCode == GooglePayPaymentUtils.LOAD_GOOGLE_PAY_PAYMENT_DATA_REQUEST_CODE && fragment instanceof OrderSummaryFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered on the application context, so it has to be unregistered here
        // or it would outlive this activity; when no page is pending, the flag makes this do
        // nothing.
        unregisterWebPaymentReceiver();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the leaving transition is the slide's pop pair.
        overridePendingTransition(Animation.ACTIVITY_SLIDE.getAnimationPopEnter(), Animation.ACTIVITY_SLIDE.getAnimationPopExit());
    }

    /**
     * Called by the order summary so onNewIntent can pass payment redirects to it; only the latest
     * callback is kept.
     */
    public void setThreeDRedirectCallback(ThreeDRedirectCallback threeDRedirectCallback) {
        this.threeDRedirectCallback = threeDRedirectCallback;
    }

    /*
     * Menu and order summary
     */

    /**
     * The menu shown again when the summary closes brings back its footer.
     */
    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        Fragment fragment = getActiveFragment();
        // The summary is left out; onGoToOrderSummary refreshes it once when it opens.
        if (fragment instanceof BaseFragment && !(fragment instanceof OrderSummaryFragment)) {
            ((BaseFragment) fragment).onUpdateView();
        }
    }

    /**
     * Opens a subcategory screen with a slide; the screen reads the subcategory and the reordering
     * flag from its arguments.
     */
    public void onSubcategorySelected(Subcategory subcategory, boolean isReordering) {
        MenuSubcategoryFragment fragment = new MenuSubcategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SUBCATEGORY, subcategory);
        args.putBoolean(EXTRA_REORDERING_SUBCATEGORY, isReordering);
        fragment.setArguments(args);
        replaceFragment(fragment, Animation.ACTIVITY_SLIDE);
    }

    public void onGoToOrderSummary(boolean isReordering) {
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        Bundle args = new Bundle();
        args.putBoolean("bundle_is_reordering_flow", isReordering);
        fragment.setArguments(args);
        setFooterButtonVisibility(android.view.View.GONE);
        // The menu below is hidden, not destroyed: its list keeps the layout manager it was given.
        String tag = OrderSummaryFragment.class.getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getActiveFragment() != null) {
            transaction.hide(getActiveFragment());
        }
        // Going back pops this entry, which removes the summary and shows the hidden menu again;
        // onBackStackChanged then refreshes the menu.
        transaction.add(R.id.base_activity_container, fragment, tag).addToBackStack(tag).commit();
        // The summary fills its discount row once it is in front.
        getSupportFragmentManager().executePendingTransactions();
        // A commit runs asynchronously, and executePendingTransactions above runs it now, so the
        // summary is already added when onUpdateView is called.
        fragment.onUpdateView();
    }

    /**
     * Back to the menu with everything opened on top of it closed.
     */
    public void onGoBackToMenu() {
        popBackStackFragment(MenuFragment.class.getName());
    }

    /**
     * An emptied cart closes the summary and any subcategory above the menu.
     */
    public void onCartEmpty() {
        onGoBackToMenu();
    }

    public void returnToHome() {
        Intent intent = new Intent(this, TabNavigationActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings back an existing home activity and closes the
        // activities above it, instead of stacking a new one; this activity then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The placed order's status is shown from the home screen.
     */
    public void onOrderPlaced(Order order) {
        // finish() inside returnToHome does not end this method, so onGoToOrder still runs on this
        // instance afterwards.
        returnToHome();
        onGoToOrder(order);
    }

    /*
     * Items
     */

    public void onMenuItemSelected(ItemInterface item, @Nullable ActivityResultLauncher<Intent> launcher) {
        // A combo meal opens the combo screen and anything else opens the plain item screen; with
        // no launcher, no result comes back.
        launchItemScreen(item instanceof MenuComboMeal ? PopupFlow.COMBO_ITEM : PopupFlow.ITEM, item, launcher);
    }

    /**
     * A combo meal opens its configuration; an item sold in combos first asks whether the item
     * alone or a combo is wanted.
     */
    public void onMenuItemWithComboMealSelected(ItemInterface item, @Nullable ActivityResultLauncher<Intent> launcher) {
        if (item instanceof MenuComboMeal) {
            launchItemScreen(PopupFlow.COMBO_ITEM, item, launcher);
            return;
        }
        // Kept for comboOverlayLauncher's callback, which opens the chosen item's screen through
        // it. A second call before the overlay answers replaces it.
        pendingItemLauncher = launcher;
        Intent intent = getPopupIntent(PopupFlow.COMBO_OVERLAY);
        intent.putExtra(PopupActivity.EXTRA_ITEM, item);
        comboOverlayLauncher.launch(intent);
    }

    /**
     * Edits the cart entry at the index; the order summary recalculates when it comes back.
     */
    public void onUpdateItem(BaseFragment fragment, ItemInterface item, int index) {
        PopupFlow flow;
        // Both combo types edit on the combo screen, and discount entries edit on the discount
        // screen.
        if (item instanceof MainComboItem || item instanceof MenuComboMeal) {
            flow = PopupFlow.COMBO_ITEM;
        } else if (item instanceof DiscountItem) {
            flow = PopupFlow.DISCOUNT_ITEM;
        } else {
            flow = PopupFlow.ITEM;
        }
        Intent intent = getPopupIntent(flow);
        // The cart index goes under EXTRA_ITEM_UPDATE, and the result reaches the fragment under
        // REQUEST_UPDATE_ITEM.
        intent.putExtra(EXTRA_ITEM_UPDATE, index);
        intent.putExtra(PopupActivity.EXTRA_ITEM, item);
        startFromFragment(fragment, intent, REQUEST_UPDATE_ITEM);
    }

    private void launchItemScreen(PopupFlow flow, ItemInterface item, @Nullable ActivityResultLauncher<Intent> launcher) {
        Intent intent = getPopupIntent(flow);
        intent.putExtra(PopupActivity.EXTRA_ITEM, item);
        // With a launcher the item screen's result goes to the caller; without one the screen is
        // started with no result expected.
        if (launcher != null) {
            launcher.launch(intent);
        } else {
            startActivity(intent);
        }
    }

    /*
     * Order configuration
     */

    public void onGoToOrderTypeSelection(ActivityResultLauncher<Intent> launcher) {
        Intent intent = getPopupIntent(PopupFlow.ORDER_TYPE_SELECTION);
        // The selection screen receives the current venue, which may be whatever the core module
        // holds at the time, null included.
        intent.putExtra("bundle_venue", coreModule.getCurrentVenue());
        launcher.launch(intent);
    }

    /**
     * The venue's menu languages; choosing one reports RESULT_OK to the launcher.
     */
    public void onGoToLanguageSelection(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(getPopupIntent(PopupFlow.LANGUAGE_SELECT));
    }

    public void onGoToFoodspotConfigureSelection(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(getPopupIntent(PopupFlow.FOODSPOT_TIME_SELECT));
    }

    /**
     * The order summary's own variant: the delivery configuration reports back to its launcher.
     */
    public void onGoToDeliveryConfigureSelection(ActivityResultLauncher<Intent> launcher, BaseFragment.DeliveryFlow deliveryFlow, boolean isReordering) {
        Intent intent = getPopupIntent(PopupFlow.DELIVERY_TIME_AND_ADDRESS_SELECT);
        intent.putExtra(EXTRA_DELIVERY_FLOW, deliveryFlow);
        intent.putExtra(EXTRA_IS_REORDERING, isReordering);
        launcher.launch(intent);
    }

    public void onGoToPhoneInput(ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(this, VerifyCustomerDataActivity.class);
        // The phone flow is attached to the intent for the verification screen to read, in the
        // same way PopupActivity detaches its PopupFlow.
        VerificationFlow.PHONE.attachTo(intent);
        launcher.launch(intent);
    }

    /*
     * Payment
     */

    public void onPaymentMethodChange(BaseFragment fragment) {
        Intent intent = getAuthIntent(AuthFlow.PAYMENT_METHOD_SELECTION);
        // Marks the selection as started from order creation; the result reaches the fragment
        // under REQUEST_PAYMENT_METHOD_SELECTION.
        intent.putExtra("bundle_is_from_create_order", true);
        startFromFragment(fragment, intent, REQUEST_PAYMENT_METHOD_SELECTION);
    }

    public void onCvvRecollection(BaseFragment fragment) {
        startFromFragment(fragment, getAuthIntent(AuthFlow.CVV_RECOLLECTION), REQUEST_CVV_RECOLLECTION);
    }

    public void openEnterCashAmount(double amountRequested) {
        Intent intent = getPopupIntent(PopupFlow.CASH_AMOUNT);
        intent.putExtra(EXTRA_CASH_AMOUNT_REQUESTED, amountRequested);
        // The result goes to whatever fragment is in front, or to the activity when none is added,
        // under the cash amount request code.
        startFromFragment(getActiveFragment(), intent, PaymentViewModel.REQUEST_CODE_CASH_AMOUNT);
    }

    public void startThreeDSecureOverlay(PaymentViewModel.ThreeDSecureData data) {
        Intent intent = getPopupIntent(PopupFlow.THREE_D_SECURE);
        intent.putExtra(EXTRA_ORDER_ID, data.getOrderId());
        intent.putExtra(EXTRA_PAYMENT_ID, data.getPaymentId());
        intent.putExtra(EXTRA_REDIRECT_URL, data.getRedirectUrl());
        // The order id, payment id and redirect URL travel as extras, and the answer reaches the
        // front fragment under the 3-D Secure request code.
        startFromFragment(getActiveFragment(), intent, PaymentViewModel.REQUEST_CODE_THREE_D_SECURE);
    }

    public void startCyberSourceCVVOverlay(String referenceId) {
        Intent intent = getPopupIntent(PopupFlow.CYBERSOURCE_CVV);
        intent.putExtra(EXTRA_CYBERSOURCE_REFERENCE_ID, referenceId);
        startFromFragment(getActiveFragment(), intent, PaymentViewModel.REQUEST_CODE_CYBERSOURCE_CVV);
    }

    /**
     * Opens the payment processor's approval page; its outcome comes back to the fragment under
     * the request code, as an activity result would.
     */
    public void onGoToWebPaymentMethod(int requestCode, PaymentMethod paymentMethod, String approvalUrl, BaseFragment fragment,
                                       boolean isThreeDSecure, double total, String params, int paymentProcessorTypeId) {
        // The latest call wins: a second page opened before the first one answers takes over the
        // target fragment and request code.
        webPaymentFragment = fragment;
        webPaymentRequestCode = requestCode;
        if (!webPaymentReceiverRegistered) {
            // Registered once on the application context. RECEIVER_NOT_EXPORTED limits it to
            // broadcasts sent from within this app.
            ContextCompat.registerReceiver(getApplicationContext(), webPaymentReceiver,
                    new IntentFilter(ApprovalActivity.APPROVAL_BROADCAST), ContextCompat.RECEIVER_NOT_EXPORTED);
            webPaymentReceiverRegistered = true;
        }
        Intent intent = new Intent(this, ApprovalActivity.class);
        intent.putExtra("approval_url", approvalUrl);
        // HTML mode is on only when params is non-empty and approvalUrl is present and does not
        // start with "http". For example, an approvalUrl beginning with "https" gives false, and
        // so does a null or empty params.
        intent.putExtra("should_use_html", params != null && !params.isEmpty() && approvalUrl != null && !approvalUrl.startsWith("http"));
        startActivity(intent);
    }

    /**
     * Set while a payment page is open in a custom tab, so the redirect back is passed on.
     */
    public void setCustomTabsClosed(boolean closed) {
        // Stored inverted: setCustomTabsClosed(false) marks a tab as open, and true marks it as
        // closed.
        customTabsOpen = !closed;
    }

    /**
     * Order updates come by push notification; without them the customer is asked to turn them on.
     */
    public void onNotificationsDisabled() {
        // A two-button dialog whose listener passes this package name to MenuUtils.openAppInfo;
        // the cancel label comes without a listener.
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                this,
                getString("notifications_disabled_title"),
                getString("notifications_disabled_message"),
                getString("settings"),
                getString("cancel"),
                view -> MenuUtils.openAppInfo(this, getPackageName()));
    }

    private void unregisterWebPaymentReceiver() {
        if (webPaymentReceiverRegistered) {
            getApplicationContext().unregisterReceiver(webPaymentReceiver);
            webPaymentReceiverRegistered = false;
        }
    }

    private void startFromFragment(@Nullable Fragment fragment, Intent intent, int requestCode) {
        // A fragment that is not added would throw on startActivityForResult, so the activity
        // starts the screen itself. That result then reaches only this activity's
        // onActivityResult.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }
}
