/*
 * Defines the calls a fragment can make on its host. These cover styling the toolbar, status bar,
 * action bar and footer button, showing progress, finishing the activity, and navigating to the
 * app's other screens. AuthCoordinator and TabNavigationCoordinator extend it, so code written
 * against this interface works with either. Apart from one default method, every call here is
 * abstract and must be implemented by each coordinator.
 */
package com.dorrifen.menuwhite.coordinators;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.VenueInfoFragment;
import com.dorrifen.menuwhite.views.molecules.tab.TabNavigationView;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.DeliveryPromise;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.DirectoryType;
import com.dorrifen.sdk.models.DirectoryVenue;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.FBResponse;
import com.dorrifen.sdk.models.News;
import com.dorrifen.sdk.models.Order;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.challenges.Challenge;
import com.dorrifen.sdk.models.richmessages.RichMessage;

import java.util.List;

public interface BaseCoordinator {
    // Fragment manipulation callbacks
    void setToolbarTitle(String title);

    void setStatusbarColor(int statusbarColor);

    void setStatusbarStyle(boolean darkContent);

    void setActionbarColor(int actionbarColor);

    void setActionbarStyle(int style);

    void setActionbarOverlay(int overlay);

    void setLeftActionbarButtonColorOverlay(int color);

    void setToolbarDividerVisibility(int visibility);

    void setFooterButtonVisibility(int visibility);

    void setFooterButtonStyle(int footerButtonStyle);

    void setFooterButtonInfo(String infoText);

    void setFooterButtonTopMargin(int margin);

    void setFooterButtonOnClickListener(View.OnClickListener onClickListener);

    void setFooterButtonTitle(String title);

    /**
     * Returns the footer view itself, for changes the footer setters do not cover.
     */
    View getFooterButtonView();

    /**
     * The read counterpart of setActionbarColor, so a fragment can read the current color before
     * changing it.
     */
    int getActionBarColor();

    /**
     * Icon, accessibility description and click handler are given in one call, so they are set
     * together.
     */
    void setActionbarIconRight(int iconRightDrawable, String contentDescription, View.OnClickListener onClickListener);

    void setActionbarButtonsAlpha(float alpha);

    void setActionbarButtonsBackground(boolean withBackground);

    /**
     * Like getFooterButtonView, this returns the view itself rather than a setter.
     */
    View getActionbarBackButton();

    // Utility callbacks
    void showProgressOverlay(boolean show);

    void openLinkInBrowser(String url);

    void finishActivity();

    /**
     * This overload also takes a result code and a data Intent, the pair an activity returns to
     * whoever started it for a result.
     */
    void finishActivity(int resultCode, Intent data);

    // Navigation related callbacks
    void addLocationManually(ActivityResultLauncher<Intent> storeFinderLauncher);

    void onBackPress();

    void onGoToSmartOrdersOverlay();

    void onGoToTurnOnLocationSmartOrdersScreen();

    /**
     * The caller supplies the launcher, here and in the other calls that take one. The started
     * screen's result is therefore delivered to the callback the caller registered with that
     * launcher.
     */
    void onGoToTravelingTypeOverlay(TravelTypeModel.TravelType newTravelType, ActivityResultLauncher<Intent> configureDeliveryFlowResult);

    /**
     * Takes the same FBResponse type that BaseFacebookResultCallback passes to onSocialDataNeeded
     * and onReferralCodeNeeded.
     */
    void onGoToSocialRegisterDataAdd(FBResponse fbResponse);

    void onGoToReferralCodeRegistration(FBResponse fbResponse);

    void onGoToRegistrationProcess(boolean isSocial, boolean isEmailVerification);

    void onTableEnterStarted(BaseFragment initiatorFragment, int venueId);

    void startAuthProcessFromAddReferrals(BaseFragment initiatorFragment, boolean addReferral);

    /**
     * The auth entry points are separate abstract methods: no arguments, with an initiator and
     * fromMenu flag, with a referral flag, and passwordless. The interface routes none of them to
     * another, so each must be implemented on its own.
     */
    void startAuthProcess();

    void startAuthProcess(BaseFragment initiatorFragment, boolean fromMenu);

    void onGoToDelivery(DeliveryAddress deliveryAddressModel);

    /**
     * Adds an order id and a discount to the single-argument overload; an implementation must
     * handle both forms.
     */
    void onGoToDelivery(DeliveryAddress deliveryAddressModel, int orderId, Discount discount);

    void locationEnabledForSmartOrders();

    void onGoToFoodspotSelection(boolean deliveryFlow);

    void onGoToDeliveryAddressEnter(Discount discount, BaseFragment.DeliveryFlow deliveryFlow);

    void onGoToDeliverAddressEnter(BaseFragment initiatorFragment,
                                   Discount discount,
                                   BaseFragment.DeliveryFlow deliveryFlow,
                                   String address);

    void onGoToDeliverAddressEnter();

    void onGoToDeliveryAddressEnter(BaseFragment.DeliveryFlow deliveryFlow);

    void onGoToDeliveryConfigureSelection(Discount discount, BaseFragment.DeliveryFlow deliveryFlow);

    void onGoToDeliveryCateringSelection(BaseFragment initiatorFragment);

    void onGoToDeliveryConfiguration(Discount discount, BaseFragment.DeliveryFlow deliveryFlow);

    void onGoToOrder(Order order);

    void onOpenConfigDeepLink(Uri deepLink);

    void onSelectedReceipt(long orderId);

    void onClickOnChallenge(Challenge challenge);

    void onStartReceiptCodeScanner();

    void onGoToDiscountAddingScreen(Discount discount);

    /**
     * Takes the launcher that will receive the autocomplete result, together with the flow and
     * discount.
     */
    void startStoreFinderDeliveryFlow(ActivityResultLauncher<Intent> deliveryAutocomplete, BaseFragment.DeliveryFlow deliveryFlow, Discount discount);

    void onGoToVenueInfoScreen(int venueId,
                               VenueInfoFragment.InitialState initialState);

    /**
     * Same as the two-argument form plus a discount; the interface does not tie the two together.
     */
    void onGoToVenueInfoScreen(int venueId,
                               Discount discount,
                               VenueInfoFragment.InitialState initialState);

    void openExternalLink(String url, String toolbarTitle);

    void goToUseCredit(boolean openPmAdd);

    void onGoToMenuScreen(Venue venue, DirectoryType directoryType);

    void onGoToMenuScreen(Discount discount, Venue venue, DirectoryType directoryType);

    /**
     * The fullest of the four menu entry points: it adds a delivery address and a delivery promise
     * to the discounted form.
     */
    void onGoToMenuScreenWithDiscount(Discount discount, Venue venue, DirectoryType directoryType, DeliveryAddress deliveryAddress, DeliveryPromise deliveryPromise);

    void onGoToMenuScreenWithDiscount(Discount discount, Venue venue, DirectoryType directoryType);

    void startSelectTakoutTypeScreen(BaseFragment initiatorFragment, Venue venue);

    /**
     * Differs from the previous method only by the applied discount, and the two are separate
     * methods.
     */
    void startSelectTakeoutTypeScreen(BaseFragment initiatorFragment, Venue venue, Discount appliedDiscount);

    void goToLoyaltyProgramFragment();

    void goToEnterPromoCode(boolean fromCheckout);

    void goToUseCreditOnCashRegister();

    void goToRedemptionCodeForCredit(double maxAmount);

    void goToRedemptionCodeForDiscount(Discount discount);

    void goToVerifyPhoneEnterCode(String phoneNumber);

    void goToAddGiftCard();

    void goToGiftCardDetails(long giftCardId);

    void goToGiftCardPayNow(long giftCardId);

    /**
     * Gift card ids are long for details and pay-now but String for add-fund and buy, so callers
     * may need to convert between the two.
     */
    void goToGiftCardAddFund(String giftCardId);

    void goToBuyGiftCard(String giftCardId);

    void goToInstructionsScreen(String titleKey, String bodyKey, int imageId, int actionButtonKey);

    void goToFeedback(String orderId);

    void startCouponPosRedemptionFragment(String couponCode);

    void onGoToDiscountPreviewScreen(Discount discount);

    void onGoToDemographicPopup(long promptId);

    void onFragmentsViewCreated(View fragmentView);

    /**
     * Carries both DeliveryVenue and DirectoryVenue lists, the element types shown by the two
     * store-finder adapters. onAddressSavedFromDetail takes the same data without the location
     * flag and order id.
     */
    void onAddressSavedFromConfig(boolean isLocationDeliveryFlow, Discount deliveryAddressDiscount, int orderId, List<DeliveryVenue> deliveryVenues, List<DirectoryVenue> directoryVenues, BaseFragment.DeliveryFlow deliveryFlow, DeliveryAddress deliveryAddress);

    void onAddressSavedFromDetail(Discount deliveryAddressDiscount, List<DeliveryVenue> deliveryVenues, List<DirectoryVenue> directoryVenues, BaseFragment.DeliveryFlow deliveryFlow, DeliveryAddress deliveryAddress);

    void setActionbarClose();

    void goToChangeCreditAmount();

    /**
     * The only default method here. It is a no-op, so coordinators without tabs need not implement
     * it, and a listener passed to one of them is dropped.
     */
    default void registerOnTabChangedListener(TabNavigationView.TabChangeListener tabChangeListener) {}

    /**
     * Overload that adds the launcher which receives the configuration result.
     */
    void onGoToDeliveryConfigureSelection(ActivityResultLauncher<Intent> configureDeliveryFlowResult, Discount discount, BaseFragment.DeliveryFlow deliveryFlow);

    void onGoToTermsUpdate();

    void onStartLoyaltyCardOverlay();

    void onStartLoyaltyCardCashRegisterOverlay(boolean showPmAdd);

    void onStartLoyaltyCardKioskOverlay(boolean enableLoyalty);

    void onStartScanLoyaltyCodeOverlay();

    void startPasswordlessAuthProcess(BaseFragment baseFragment);

    void onGoToNewsDetailsScreen(BaseFragment initiatorFragment, News news, boolean startFromContainer);

    void onGoToVerifyEmail();

    void onGoToVerifyPhone();

    void goToRichMessageDetails(RichMessage richMessage);

    void onGoToVehicleDetails();

    void onGoToDeleteAccountScreen();

    void onLogInComplete(boolean isFirstLogin);

    void onGoToDiscountCards(ActivityResultLauncher<Intent> launcher);

    void onGoToDiscountDetailsFragment(Discount discount, BaseFragment fragment, boolean isFromManualInput);

    /**
     * Order and venue ids are int here, while onSelectedReceipt takes a long order id.
     */
    void onOrderAgainClickFromHome(int orderId, int venueId, OrderType.Type orderType);
}
