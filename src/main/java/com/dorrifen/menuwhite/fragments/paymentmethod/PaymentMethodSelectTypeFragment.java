/*
 * Shows the payment method types a user can add, makes visible only those the backend reports, and
 * sends a tap to the matching add or enable flow. onCreateView first reads whether the screen was
 * opened from order creation. initViews then binds the twenty rows, sets their titles and
 * accessibility descriptions, and makes rows visible from either the venue's available methods
 * (ordering flow) or the account-wide allowed methods. After that it styles the rows and attaches
 * this fragment as their single click listener. onClick decides per row whether to open the add
 * screen through the coordinator, add the method at once through coreModule, or ask the
 * coordinator to start an enabling flow. The isOrderingFlow flag is shared state: it picks the
 * source list and changes the Paystack check for the card row.
 */
package com.dorrifen.menuwhite.fragments.paymentmethod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.type.ProfileType;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.models.AllowedPaymentMethod;
import com.dorrifen.sdk.models.AvailablePaymentMethod;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.PaymentProcessor;
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.Arrays;

/**
 * Fragment for selecting (adding) payment method.
 */
public class PaymentMethodSelectTypeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fetched once when the fragment is constructed and reused by setIcons for every brand asset
     * lookup.
     */
    private final BrandResourceManager brandResourceManager = BrandResourceManager.get();

    /**
     * One row per selectable payment type. These are bound only in initViews, so they are null
     * until onCreateView has run, and every other method here assumes that binding already
     * happened.
     */
    private SimpleItemView creditCardItem;
    private SimpleItemView swissLunchCheckItem;
    private SimpleItemView paypalItem;
    private SimpleItemView mercadopagoItem;
    private SimpleItemView bankPaymentItem;
    private SimpleItemView transferPaymentItem;
    private SimpleItemView ussdPaymentItem;
    private SimpleItemView visaQrPaymentItem;
    private SimpleItemView iDealItem;
    private SimpleItemView cashPaymentItem;
    private SimpleItemView payMayaItem;
    private SimpleItemView gCashItem;
    private SimpleItemView googlePayItem;
    private SimpleItemView giftCardItem;
    private SimpleItemView mobilePaymentP2CItem;
    private SimpleItemView mobilePaymentC2PItem;
    private SimpleItemView zelleItem;
    private SimpleItemView immediateCreditItem;
    private SimpleItemView banPlusPayItem;
    private SimpleItemView depositItem;

    /**
     * True when the screen was opened while creating an order. It must be set before initViews
     * runs, because initViews uses it to choose the source list and shouldAddViewForPaystack reads
     * it for the card row.
     */
    private boolean isOrderingFlow;

    /**
     * The same resource is reused in onClick as the SOURCE_PAGE value of the cash analytics event,
     * so changing it changes that attribute too.
     */
    @Override
    public int getScreenName() {
        return R.string.analytics_payment_method_types;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments that are present, a key that exists, and a true value. A missing bundle,
        // a missing key or an explicit false all give false, which selects the account-wide list.
        isOrderingFlow = getArguments() != null && getArguments().containsKey("bundle_is_from_create_order") && getArguments().getBoolean("bundle_is_from_create_order");
        View view = inflater.inflate(R.layout.fragment_payment_method_select_type, container, false);
        // initViews binds, filters and wires the rows and returns the same inflated view, so the
        // fragment's root is the layout inflated here.
        return initViews(view);
    }

    @Override
    public void onResume() {
        // The toolbar title is set again on every resume, so it comes back after another screen
        // has changed it.
        super.onResume();

        // authCoordinator may be absent; in that case the title is simply left as it is.
        if (authCoordinator != null) {
            authCoordinator.setToolbarTitle(getString("add_payment_method", new StringResourceParameter[0]));
        }
    }

    @Override
    public void onUpdateView() {
        // Applies the same title as onResume so a view refresh keeps the toolbar consistent.
        super.onUpdateView();

        if (authCoordinator != null) {
            authCoordinator.setToolbarTitle(getString("add_payment_method", new StringResourceParameter[0]));
        }
    }

    /**
     * Order matters here: every row is bound first, because the visibility pass,
     * setBackgroundForViews and setIcons all touch every field and would hit null on any row still
     * unbound.
     */
    private View initViews(View parent) {
        // bind

        creditCardItem = parent.findViewById(R.id.credit_card_item);
        // Only some rows get a title from code; the rest (PayPal, iDeal, Google Pay and others)
        // keep whatever title the layout or the item view provides.
        creditCardItem.setTitle(getString("credit_card", new StringResourceParameter[0]));
        // Each row's content description comes from the accessibility callback rather than from
        // its visible title, so screen readers announce the callback's text.
        creditCardItem.setContentDescription(AccessibilityHandler.get().getCallback().getCreditCardPaymentMethodCell());

        swissLunchCheckItem = parent.findViewById(R.id.swiss_lunch_check_item);
        swissLunchCheckItem.setTitle(getString("swiss_lunch_check", new StringResourceParameter[0]));
        swissLunchCheckItem.setContentDescription(AccessibilityHandler.get().getCallback().getSwissLunchCheckPaymentMethodCell());

        paypalItem = parent.findViewById(R.id.paypal_item);
        paypalItem.setContentDescription(AccessibilityHandler.get().getCallback().getPayPalPaymentMethodCell());

        mercadopagoItem = parent.findViewById(R.id.mercado_pago_item);
        mercadopagoItem.setContentDescription(AccessibilityHandler.get().getCallback().getMercadoPagoPaymentMethodCell());

        iDealItem = parent.findViewById(R.id.iDeal_item);
        iDealItem.setContentDescription(AccessibilityHandler.get().getCallback().getIdealPaymentMethodCell());

        cashPaymentItem = parent.findViewById(R.id.cash_payment_item);
        cashPaymentItem.setContentDescription(AccessibilityHandler.get().getCallback().getCashPaymentMethodCell());
        cashPaymentItem.setTitle(getString("cash_payment_method", new StringResourceParameter[0]));

        bankPaymentItem = parent.findViewById(R.id.bank_payment_item);
        bankPaymentItem.setTitle(getString("paystack_bank", new StringResourceParameter[0]));
        bankPaymentItem.setContentDescription(AccessibilityHandler.get().getCallback().getPaystackBankPaymentMethodCell());

        transferPaymentItem = parent.findViewById(R.id.transfer_payment_item);
        transferPaymentItem.setTitle(getString("paystack_transfer", new StringResourceParameter[0]));
        transferPaymentItem.setContentDescription(AccessibilityHandler.get().getCallback().getPaystackTransferPaymentMethodCell());

        ussdPaymentItem = parent.findViewById(R.id.ussd_payment_item);
        ussdPaymentItem.setTitle(getString("paystack_ussd", new StringResourceParameter[0]));
        ussdPaymentItem.setContentDescription(AccessibilityHandler.get().getCallback().getPaystackUssdPaymentMethodCell());

        visaQrPaymentItem = parent.findViewById(R.id.visa_qr_payment_item);
        visaQrPaymentItem.setTitle(getString("paystack_visa_qr", new StringResourceParameter[0]));
        visaQrPaymentItem.setContentDescription(AccessibilityHandler.get().getCallback().getPaystackVisaQrPaymentMethodCell());

        payMayaItem = parent.findViewById(R.id.pay_maya_item);
        payMayaItem.setContentDescription(AccessibilityHandler.get().getCallback().getPayMayaPaymentMethodCell());

        gCashItem = parent.findViewById(R.id.gcash_item);
        gCashItem.setContentDescription(AccessibilityHandler.get().getCallback().getGcashPaymentMethodCell());

        googlePayItem = parent.findViewById(R.id.google_pay_item);
        googlePayItem.setContentDescription(AccessibilityHandler.get().getCallback().getGooglePayPaymentMethodCell());

        giftCardItem = parent.findViewById(R.id.gift_card_item);
        giftCardItem.setContentDescription(AccessibilityHandler.get().getCallback().getGiftCardPaymentMethodCell());

        mobilePaymentP2CItem = parent.findViewById(R.id.mobile_payment_p2c_item);
        mobilePaymentP2CItem.setContentDescription(AccessibilityHandler.get().getCallback().getMobilePaymentP2CMethodCell());

        mobilePaymentC2PItem = parent.findViewById(R.id.mobile_payment_c2p_item);
        mobilePaymentC2PItem.setContentDescription(AccessibilityHandler.get().getCallback().getMobilePaymentC2PMethodCell());

        zelleItem = parent.findViewById(R.id.zelle_item);
        zelleItem.setContentDescription(AccessibilityHandler.get().getCallback().getZelleMethodCell());

        immediateCreditItem = parent.findViewById(R.id.immediate_credit_item);
        immediateCreditItem.setContentDescription(AccessibilityHandler.get().getCallback().getImmediateCreditMethodCell());

        banPlusPayItem = parent.findViewById(R.id.banplus_pay_item);
        banPlusPayItem.setContentDescription(AccessibilityHandler.get().getCallback().getBanPlusMethodCell());

        depositItem = parent.findViewById(R.id.deposit_item);
        depositItem.setContentDescription(AccessibilityHandler.get().getCallback().getDepositMethodCell());


        // The ordering flow filters by what the selected venue accepts; otherwise the account-wide
        // allowed list is used. Both passes only make rows visible and never hide one, so a row
        // not named by the list keeps the visibility it was inflated with.
        if (isOrderingFlow) {
            hidePaymentMethodsForSelectedVenue();
        } else {
            hidePaymentMethods();
        }

        // Styling and icons are applied to every row whether or not it became visible, so a row
        // shown later already looks right.
        setBackgroundForViews(parent);
        setIcons();
        // All rows share this fragment as listener; onClick tells them apart by view id, so each
        // row needs a distinct id in the layout.
        creditCardItem.setOnClickListener(this);
        swissLunchCheckItem.setOnClickListener(this);
        paypalItem.setOnClickListener(this);
        mercadopagoItem.setOnClickListener(this);
        iDealItem.setOnClickListener(this);
        cashPaymentItem.setOnClickListener(this);
        bankPaymentItem.setOnClickListener(this);
        transferPaymentItem.setOnClickListener(this);
        ussdPaymentItem.setOnClickListener(this);
        visaQrPaymentItem.setOnClickListener(this);
        payMayaItem.setOnClickListener(this);
        gCashItem.setOnClickListener(this);
        googlePayItem.setOnClickListener(this);
        giftCardItem.setOnClickListener(this);
        mobilePaymentP2CItem.setOnClickListener(this);
        mobilePaymentC2PItem.setOnClickListener(this);
        zelleItem.setOnClickListener(this);
        immediateCreditItem.setOnClickListener(this);
        banPlusPayItem.setOnClickListener(this);
        depositItem.setOnClickListener(this);
        return parent;
    }

    /**
     * Paints the container and then every row with the brand background colour and drawable from
     * ResourceManager.
     */
    private void setBackgroundForViews(View parent) {
        View backgroundLayout = parent.findViewById(R.id.select_payment_type_layout);
        backgroundLayout.setBackgroundColor(ResourceManager.getBackgroundPoop(getContext()));

        // The drawable getter is called inside the lambda, so each row receives the result of its
        // own call and not one shared value.
        Arrays.stream(new View[]{creditCardItem, swissLunchCheckItem, paypalItem, mercadopagoItem,
                        iDealItem, payMayaItem, cashPaymentItem, bankPaymentItem,
                        transferPaymentItem, ussdPaymentItem, visaQrPaymentItem, payMayaItem, gCashItem, googlePayItem, giftCardItem, mobilePaymentP2CItem, mobilePaymentC2PItem, zelleItem, immediateCreditItem, banPlusPayItem, depositItem})
                .forEach(simpleItemView -> simpleItemView.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext())));
    }

    /**
     * Each row receives two images: the brand asset looked up by key and the built-in icon from
     * DrawablesUtil. SimpleItemView gets both and uses them for display.
     */
    private void setIcons() {
        creditCardItem.setImage(
                brandResourceManager.getAsset(getContext(), "card_default"),
                DrawablesUtil.getIconCardDefault(getContext())
        );

        swissLunchCheckItem.setImage(
                brandResourceManager.getAsset(getContext(), "card_lunchcheck"),
                DrawablesUtil.getIconCardLunchCheck(getContext())
        );

        paypalItem.setImage(
                brandResourceManager.getAsset(getContext(), "card_paypal"),
                DrawablesUtil.getIconCardPayPal(getContext())
        );
        mercadopagoItem.setImage(
                brandResourceManager.getAsset(getContext(), "card_mercadopago"),
                DrawablesUtil.getIconCardMercadoPago(getContext())
        );
        iDealItem.setImage(
                brandResourceManager.getAsset(getContext(), "card_ideal"),
                DrawablesUtil.getIconCardIdeal(getContext()));
        payMayaItem.setImage(
                brandResourceManager.getAsset(getContext(), "card_paymaya"),
                DrawablesUtil.getIconCardPayMaya(getContext()));

        cashPaymentItem.setImage(
                brandResourceManager.getAsset(getContext(), "cash"),
                DrawablesUtil.getIconCash(getContext()));

        bankPaymentItem.setImage(
                brandResourceManager.getAsset(getContext(), "paystack_bank"),
                DrawablesUtil.getIconBankPayment(getContext()));

        transferPaymentItem.setImage(
                brandResourceManager.getAsset(getContext(), "paystack_transfer"),
                DrawablesUtil.getIconTransferPayment(getContext()));

        ussdPaymentItem.setImage(
                brandResourceManager.getAsset(getContext(), "paystack_ussd"),
                DrawablesUtil.getIconUSSDPayment(getContext()));

        // The asset key here is "paystack_qr_code" and not the row's title key "paystack_visa_qr",
        // so a rename must keep both in step with their resources.
        visaQrPaymentItem.setImage(
                brandResourceManager.getAsset(getContext(), "paystack_qr_code"),
                DrawablesUtil.getIconVisaQRPayment(getContext()));

        gCashItem.setImage(
                brandResourceManager.getAsset(getContext(), "gcash"),
                DrawablesUtil.getIconGCash(getContext()));

        googlePayItem.setImage(
                brandResourceManager.getAsset(getContext(), "googlepay"),
                DrawablesUtil.getIconGooglePay(getContext()));

        giftCardItem.setImage(
                brandResourceManager.getAsset(getContext(), "gift_card"),
                DrawablesUtil.getIconGiftCard(getContext()));

        mobilePaymentP2CItem.setImage(
                brandResourceManager.getAsset(getContext(), "mobile_payment_p2c"),
                DrawablesUtil.getIconMobilePaymentP2C(getContext()));

        mobilePaymentC2PItem.setImage(
                brandResourceManager.getAsset(getContext(), "mobile_payment_c2p"),
                DrawablesUtil.getIconMobilePaymentC2P(getContext()));

        zelleItem.setImage(
                brandResourceManager.getAsset(getContext(), "zelle"),
                DrawablesUtil.getIconZelle(getContext()));

        immediateCreditItem.setImage(
                brandResourceManager.getAsset(getContext(), "immediate_credit"),
                DrawablesUtil.getIconImmediateCredit(getContext()));

        banPlusPayItem.setImage(
                brandResourceManager.getAsset(getContext(), "banplus_pay"),
                DrawablesUtil.getIconBanPlusPay(getContext()));

        depositItem.setImage(
                brandResourceManager.getAsset(getContext(), "deposit"),
                DrawablesUtil.getIconDeposit(getContext()));
    }

    /**
     * Makes visible the rows whose type appears in the account-wide allowed list. Each entry maps
     * to at most one row, types with no row are ignored, and repeated types just set VISIBLE
     * again.
     */
    private void hidePaymentMethods() {
        AllowedPaymentMethod[] allowedPaymentMethods = coreModule.getAllAllowedPaymentMethods();
        // With no allowed list, no row is changed and the screen shows only what the layout shows
        // by default.
        if (allowedPaymentMethods == null)
            return;

        for (AllowedPaymentMethod pm : allowedPaymentMethods) {
            if (pm.getPaymentMethodType() == PaymentMethod.Type.LUNCH_CHECK) {
                swissLunchCheckItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.PAY_PAL) {
                paypalItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.MERCADO_PAGO) {
                mercadopagoItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.BANK) {
                bankPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.TRANSFER) {
                transferPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.USSD) {
                ussdPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.VISAQR) {
                visaQrPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.VISA || pm.getPaymentMethodType() == PaymentMethod.Type.MASTER_CARD ||
                    pm.getPaymentMethodType() == PaymentMethod.Type.AMEX || pm.getPaymentMethodType() == PaymentMethod.Type.CARNET) {
                if (shouldAddViewForPaystack()) {
                    creditCardItem.setVisibility(View.VISIBLE);
                }
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.IDEAL) {
                iDealItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT) {
                cashPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.PAYMAYA) {
                payMayaItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.GCASH) {
                gCashItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.GOOGLE_PAY) {
                googlePayItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.GIFT_CARD) {
                giftCardItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.MOBILE_PAYMENT_P2C) {
                mobilePaymentP2CItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.MOBILE_PAYMENT_C2P) {
                mobilePaymentC2PItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.ZELLE) {
                zelleItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.IMMEDIATE_CREDIT) {
                immediateCreditItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.BANPLUS_PAY) {
                banPlusPayItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.DEPOSIT) {
                depositItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same mapping as hidePaymentMethods, but fed by the methods available at the selected venue.
     * It is only called in the ordering flow.
     */
    private void hidePaymentMethodsForSelectedVenue() {
        // The conditional yields the getter's own value, so null reaches the check below, which
        // then leaves every row untouched.
        AvailablePaymentMethod[] availablePaymentMethods = coreModule.getAvailablePaymentMethodsForVenue() != null ? coreModule.getAvailablePaymentMethodsForVenue() : null;
        if (availablePaymentMethods == null)
            return;

        for (AvailablePaymentMethod pm : availablePaymentMethods) {
            if (pm.getPaymentMethodType() == PaymentMethod.Type.LUNCH_CHECK) {
                swissLunchCheckItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.PAY_PAL) {
                paypalItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.MERCADO_PAGO) {
                mercadopagoItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.BANK) {
                bankPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.TRANSFER) {
                transferPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.USSD) {
                ussdPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.VISAQR) {
                visaQrPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.VISA || pm.getPaymentMethodType() == PaymentMethod.Type.MASTER_CARD ||
                    pm.getPaymentMethodType() == PaymentMethod.Type.AMEX || pm.getPaymentMethodType() == PaymentMethod.Type.CARNET) {
                if (shouldAddViewForPaystack()) {
                    creditCardItem.setVisibility(View.VISIBLE);
                }
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.IDEAL) {
                iDealItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT) {
                cashPaymentItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.PAYMAYA) {
                payMayaItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.GCASH) {
                gCashItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.GOOGLE_PAY) {
                googlePayItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.GIFT_CARD) {
                giftCardItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.MOBILE_PAYMENT_P2C) {
                mobilePaymentP2CItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.MOBILE_PAYMENT_C2P) {
                mobilePaymentC2PItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.ZELLE) {
                zelleItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.IMMEDIATE_CREDIT) {
                immediateCreditItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.BANPLUS_PAY) {
                banPlusPayItem.setVisibility(View.VISIBLE);
            } else if (pm.getPaymentMethodType() == PaymentMethod.Type.DEPOSIT) {
                depositItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false only when a PAYSTACK processor is configured and the screen is outside the
     * ordering flow; in every other case it returns true. Examples: processors [PAYSTACK] with
     * isOrderingFlow false gives false; the same list with isOrderingFlow true gives true; a list
     * without PAYSTACK gives true.
     */
    private boolean shouldAddViewForPaystack() {
        for (PaymentProcessor paymentProcessor : coreModule.getPaymentProcessorTypes()) {
            if (paymentProcessor.getType() == PaymentProcessorType.PAYSTACK && !isOrderingFlow) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // One bundle is built per click and filled only by the branches that open the add screen;
        // the enabling and direct-add branches ignore it.
        Bundle bundle = new Bundle();
        if (v.getId() == creditCardItem.getId()) {
            // With tokenization the card goes through the add screen, flagged by
            // bundle_payment_type true. Without it an untokenized card method is added straight
            // away and the coordinator is told it was added, with no form shown.
            if (coreModule.isCardTokenizationSupported()) {
                bundle.putBoolean("bundle_payment_type", true);
                onPaymentMethodSelcted(bundle);
            } else {
                coreModule.addPaymentMethod(PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD);
                if (authCoordinator != null) {
                    authCoordinator.onPaymentMethodAdded();
                }
            }
        } else if (v.getId() == swissLunchCheckItem.getId()) {
            // Lunch check uses the same add screen as the card, told apart only by
            // bundle_payment_type set to false.
            bundle.putBoolean("bundle_payment_type", false);
            onPaymentMethodSelcted(bundle);
        } else if (v.getId() == paypalItem.getId()) {
            // These types are handed to the coordinator by type to start their own enabling flow;
            // this fragment adds nothing itself for them.
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.PAY_PAL);
        } else if (v.getId() == mercadopagoItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.MERCADO_PAGO);
        } else if (v.getId() == bankPaymentItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.BANK);
        } else if (v.getId() == transferPaymentItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.TRANSFER);
        } else if (v.getId() == ussdPaymentItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.USSD);
        } else if (v.getId() == visaQrPaymentItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.VISAQR);
        } else if (v.getId() == iDealItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.IDEAL);
        } else if (v.getId() == payMayaItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.PAYMAYA);
        } else if (v.getId() == gCashItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.GCASH);
        } else if (v.getId() == googlePayItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.GOOGLE_PAY);
        } else if (v.getId() == mobilePaymentP2CItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.MOBILE_PAYMENT_P2C);
        } else if (v.getId() == mobilePaymentC2PItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.MOBILE_PAYMENT_C2P);
        } else if (v.getId() == zelleItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.ZELLE);
        } else if (v.getId() == immediateCreditItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.IMMEDIATE_CREDIT);
        } else if (v.getId() == banPlusPayItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.BANPLUS_PAY);
        } else if (v.getId() == depositItem.getId()) {
            authCoordinator.onPaymentMethodEnabling(PaymentMethod.Type.DEPOSIT);
        } else if (v.getId() == giftCardItem.getId()) {
            // Gift cards open the add screen with bundle_gift_card true and no bundle_payment_type
            // key.
            bundle.putBoolean("bundle_gift_card", true);
            onPaymentMethodSelcted(bundle);
        } else if (v.getId() == cashPaymentItem.getId()) {
            // Cash needs no details, so it is added directly. The success event and the
            // coordinator's added callback both happen only when authCoordinator exists; without
            // it the method is still added but nothing is logged or navigated.
            coreModule.addPaymentMethod(PaymentMethod.Type.CASH_PAYMENT);
            if (authCoordinator != null) {
                // The event records this screen as source page, the add button as link location
                // and the cash type name, so it matches the screen name from getScreenName.
                analyticsCallback.logEventData(new EventData.Builder(ProfileType.ADD_PAYMENT_METHOD_SUCCESS)
                        .addCustomAttribute(getString(AnalyticsCustomAttributes.SOURCE_PAGE), getString(getScreenName()))
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.ADD_BUTTON.value(getApplicationContext()))
                        .addCustomAttribute(getString(AnalyticsCustomAttributes.PAYMENT_METHOD_TYPE), PaymentMethod.Type.CASH_PAYMENT.getTypeName())
                        .build());
                authCoordinator.onPaymentMethodAdded();
            }
        }
    }

    /**
     * Passes the bundle to the coordinator's onPaymentMethodTypeSelected, which receives the same
     * keys the click set. With no coordinator the tap has no visible effect.
     */
    private void onPaymentMethodSelcted(Bundle bundle) {
        PaymentMethodAddFragment fragment = new PaymentMethodAddFragment();
        fragment.setArguments(bundle);
        if (authCoordinator != null) {
            authCoordinator.onPaymentMethodTypeSelected(bundle);
        }
    }
}
