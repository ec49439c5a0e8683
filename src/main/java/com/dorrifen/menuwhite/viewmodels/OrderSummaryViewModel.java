/*
 * Drives the order summary screen: it reads venue, order type, cart, pickup and loyalty state from
 * coreModule and helper, turns that state into display data, and publishes every result through
 * LiveData fields that the screen observes. The screen calls setupData first, then onResume,
 * onUpdateView, handleResult and the click handlers. Most refreshes end in callCalculations, which
 * fetches the brand order count, sends a calculations request and passes the response to the
 * totals, tip, discount, notification, preparation-time and place-order handlers. Shared fields
 * such as filteredItems, the in-flight request flag, venueClosed, currentAsap and the smart-order
 * expansion flags carry state from one call to the next, while smart ordering combines a remote
 * config switch, saved travel-type preferences, device location and ETA requests to expand or
 * collapse its section.
 */
package com.dorrifen.menuwhite.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.activities.OrderActivity;
import com.dorrifen.menuwhite.activities.PermissionsActivity;
import com.dorrifen.menuwhite.adapters.data.OrderSummaryAdapterItem;
import com.dorrifen.menuwhite.adapters.ordersummary.ListItem;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.menuwhite.data.BillErrorData;
import com.dorrifen.menuwhite.data.ConfigureOrderType;
import com.dorrifen.menuwhite.data.DemographicData;
import com.dorrifen.menuwhite.data.DiscountInfo;
import com.dorrifen.menuwhite.data.HeadingData;
import com.dorrifen.menuwhite.data.NotificationLinkData;
import com.dorrifen.menuwhite.data.PlaceOrderButtonData;
import com.dorrifen.menuwhite.data.TipSliderData;
import com.dorrifen.menuwhite.data.TotalCartItemsData;
import com.dorrifen.menuwhite.data.VehicleData;
import com.dorrifen.menuwhite.helper.CalculationsHelper;
import com.dorrifen.menuwhite.helper.OrderHelper;
import com.dorrifen.menuwhite.mapproviders.MapKit;
import com.dorrifen.menuwhite.modelenums.LocationTypeEnum;
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum;
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.loyalty.CreditsToBeUsed;
import com.dorrifen.menuwhite.models.map.LatLng;
import com.dorrifen.menuwhite.repositories.mapping.MenuController;
import com.dorrifen.menuwhite.utils.ConfigUtils;
import com.dorrifen.menuwhite.utils.CurrencyUtils;
import com.dorrifen.menuwhite.utils.DiscountUtils;
import com.dorrifen.menuwhite.utils.OrderTypeUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.StringUtils;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.sdk.LocationTrackingWorker;
import com.dorrifen.sdk.models.Area;
import com.dorrifen.sdk.models.Calculations;
import com.dorrifen.sdk.models.Currency;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.Demographic;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.DiscountGroup;
import com.dorrifen.sdk.models.DiscountObject;
import com.dorrifen.sdk.models.DiscountType;
import com.dorrifen.sdk.models.Foodspot;
import com.dorrifen.sdk.models.LoyaltyInfo;
import com.dorrifen.sdk.models.MainComboItem;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.PickupTime;
import com.dorrifen.sdk.models.ProgramType;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.models.Vehicle;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.discountcards.DiscountCardType;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.Item;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.PunchLoyaltyModule;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CalculationsRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CrossSelingRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostCalculationsResponse;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.DateUtils;
import com.dorrifen.sdk.utils.Preferences;
import com.dorrifen.sdk.utils.ServingTimeUtil;

import java.util.stream.Collectors;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OrderSummaryViewModel extends BaseOrderViewModel {

    /**
     * Remote config flag read by isSmartOrderAvailable; smart ordering needs this flag, the venue
     * setting and the order type setting all to be true.
     */
    public static final String SMART_ORDER_REMOTE_CONFIG_KEY = "smart_orders";
    /**
     * Each private underscore field is the writable side that only this class posts to, and the
     * public field with the same name holds the same object typed as LiveData, so the screen can
     * observe it but not write it. The SingleLiveEvent fields are one-shot signals fired with
     * call() or postValue(null), without a payload.
     */
    private final SingleLiveEvent _showErrorMessage = new SingleLiveEvent();
    private final SingleLiveEvent _showDeliveryClosedMessage = new SingleLiveEvent();
    public final LiveData showErrorMessage = _showErrorMessage;
    public final LiveData showDeliveryClosedMessage = _showDeliveryClosedMessage;
    private final SingleLiveEvent _onCartEmpty = new SingleLiveEvent();
    public final LiveData onCartEmpty = _onCartEmpty;
    private final SingleLiveEvent _initTravelType = new SingleLiveEvent();
    public final LiveData initTravelType = _initTravelType;
    private final SingleLiveEvent _clearTravelTypeListener = new SingleLiveEvent();
    public final LiveData clearTravelTypeListener = _clearTravelTypeListener;
    private final SingleLiveEvent _showETALessMinPreparationTimeDialog = new SingleLiveEvent();
    public final LiveData showETALessMinPreparationTimeDialog = _showETALessMinPreparationTimeDialog;
    private final SingleLiveEvent _showUserNearVenueDialog = new SingleLiveEvent();
    public final LiveData showUserNearVenueDialog = _showUserNearVenueDialog;
    private final SingleLiveEvent _hideTravelTypeExpandView = new SingleLiveEvent();
    public final LiveData hideTravelTypeExpandView = _hideTravelTypeExpandView;
    private final SingleLiveEvent _goToHomeScreen = new SingleLiveEvent();
    public final LiveData goToHomeScreen = _goToHomeScreen;
    private final SingleLiveEvent _checkPermission = new SingleLiveEvent();
    public final LiveData checkPermission = _checkPermission;
    private final SingleLiveEvent _goToLocationPermissionScreen = new SingleLiveEvent();
    public final LiveData goToLocationPermissionScreen = _goToLocationPermissionScreen;
    private final SingleLiveEvent _closeScreen = new SingleLiveEvent();
    public final LiveData closeScreen = _closeScreen;
    private final SingleLiveEvent _crossSellingError = new SingleLiveEvent();
    public final LiveData crossSellingError = _crossSellingError;
    private final SingleLiveEvent _showRemoveRewardDialog = new SingleLiveEvent();
    public final LiveData showRemoveRewardDialog = _showRemoveRewardDialog;
    private final SingleLiveEvent _showRemoveOfferDialog = new SingleLiveEvent();
    public final LiveData showRemoveOfferDialog = _showRemoveOfferDialog;
    private final SingleLiveEvent _showRemoveCredit = new SingleLiveEvent();
    public final LiveData showRemoveCredit = _showRemoveCredit;
    private final SingleLiveEvent _onDataInitialized = new SingleLiveEvent();
    public final LiveData onDataInitialized = _onDataInitialized;
    private final SingleLiveEvent _configureOrderTypeInit = new SingleLiveEvent();
    public final LiveData configureOrderTypeInit = _configureOrderTypeInit;
    private final SingleLiveEvent _addDiscount = new SingleLiveEvent();
    public final LiveData addDiscount = _addDiscount;
    private final SingleLiveEvent _addPromotion = new SingleLiveEvent();
    public final LiveData addPromotion = _addPromotion;
    private final SingleLiveEvent _errorCvvRecollection = new SingleLiveEvent();
    public final LiveData errorCvvRecollection = _errorCvvRecollection;
    private final SingleLiveEvent _showProgressBar = new SingleLiveEvent();
    public final LiveData showProgressBar = _showProgressBar;
    private final SingleLiveEvent _hideProgressBar = new SingleLiveEvent();
    public final LiveData hideProgressBar = _hideProgressBar;
    private final SingleLiveEvent _goToDiscountCards = new SingleLiveEvent();
    public final LiveData goToDiscountCards = _goToDiscountCards;
    private final SingleLiveEvent _showDiscountCardsActiveError = new SingleLiveEvent();
    public final LiveData showDiscountCardsActiveError = _showDiscountCardsActiveError;
    private final SingleLiveEvent _showDiscountActiveError = new SingleLiveEvent();
    public final LiveData showDiscountActiveError = _showDiscountActiveError;
    private final SingleLiveEvent _showClosingTimeMessage = new SingleLiveEvent();
    public final LiveData showClosingTimeMessage = _showClosingTimeMessage;
    private final SingleLiveEvent _showOrderInAdvanceClosingTimeMessage = new SingleLiveEvent();
    public final LiveData showOrderInAdvanceClosingTimeMessage = _showOrderInAdvanceClosingTimeMessage;
    /**
     * From here the fields are plain MutableLiveData, which keeps its latest value, so an observer
     * that subscribes again, for example after the screen is recreated, receives the last posted
     * state at once.
     */
    private final MutableLiveData<TravelTypeModel.TravelType> _goToTravelingTypeOverlay = new MutableLiveData<>();
    public final LiveData<TravelTypeModel.TravelType> goToTravelingTypeOverlay = _goToTravelingTypeOverlay;
    /**
     * Rows of label and formatted amount built by handleCalculationsData, in display order:
     * subtotal, VAT, VAT exemption, discount, delivery fee, minimum-order surcharge and tip, each
     * only when its condition holds.
     */
    private final MutableLiveData<List<Pair<String, String>>> _viewCalculationsUpdate = new MutableLiveData<>();
    public final LiveData<List<Pair<String, String>>> viewCalculationsUpdate = _viewCalculationsUpdate;
    private final MutableLiveData<Double> _viewCalculationsTips = new MutableLiveData<>();
    public final LiveData<Double> viewCalculationsTips = _viewCalculationsTips;
    /**
     * Carries the total stored in helper plus a single "total" row, posted by handleTotalData
     * after each calculations result or zero reset.
     */
    private final MutableLiveData<TotalCartItemsData> _viewTotalUpdate = new MutableLiveData<>();
    public final LiveData<TotalCartItemsData> viewTotalUpdate = _viewTotalUpdate;
    private final MutableLiveData<Boolean> _updateUI = new MutableLiveData<>();
    public final LiveData<Boolean> updateUI = _updateUI;
    private final MutableLiveData<TipSliderData> _tipSliderUpdate = new MutableLiveData<>();
    public final LiveData<TipSliderData> tipSliderUpdate = _tipSliderUpdate;
    private final MutableLiveData<Boolean> _tipSliderVisibility = new MutableLiveData<>();
    public final LiveData<Boolean> tipSliderVisibility = _tipSliderVisibility;
    private final MutableLiveData<String> _travelTypeTitleUpdate = new MutableLiveData<>();
    public final LiveData<String> travelTypeTitleUpdate = _travelTypeTitleUpdate;
    private final MutableLiveData<TravelTypeModel.TravelType> _addTravelTypeListener = new MutableLiveData<>();
    public final LiveData<TravelTypeModel.TravelType> addTravelTypeListener = _addTravelTypeListener;
    private final MutableLiveData<VehicleData> _vehicleUpdate = new MutableLiveData<>();
    public final LiveData<VehicleData> vehicleUpdate = _vehicleUpdate;
    private final MutableLiveData<HeadingData> _headingUpdate = new MutableLiveData<>();
    public final LiveData<HeadingData> headingUpdate = _headingUpdate;
    private final MutableLiveData<Boolean> _discountVisibility = new MutableLiveData<>();
    public final LiveData<Boolean> discountVisibility = _discountVisibility;
    private final MutableLiveData<Boolean> _layoutWrapperVisibility = new MutableLiveData<>();
    public final LiveData<Boolean> layoutWrapperVisibility = _layoutWrapperVisibility;
    private final MutableLiveData<Boolean> _placeOrderButtonVisibility = new MutableLiveData<>();
    public final LiveData<Boolean> placeOrderButtonVisibility = _placeOrderButtonVisibility;
    private final MutableLiveData<Boolean> _notificationLinkVisibility = new MutableLiveData<>();
    public final LiveData<Boolean> notificationLinkVisibility = _notificationLinkVisibility;
    private final MutableLiveData<Boolean> _notificationAdvanceVisibility = new MutableLiveData<>();
    public final LiveData<Boolean> notificationAdvanceVisibility = _notificationAdvanceVisibility;
    private final MutableLiveData<Boolean> _smartOrderExpandSectionStateUpdate = new MutableLiveData<>();
    public final LiveData<Boolean> smartOrderExpandSectionStateUpdate = _smartOrderExpandSectionStateUpdate;
    private final MutableLiveData<Boolean> _smartOrderExpandSectionViewUpdate = new MutableLiveData<>();
    public final LiveData<Boolean> smartOrderExpandSectionViewUpdate = _smartOrderExpandSectionViewUpdate;
    private final MutableLiveData<Boolean> _viewItemsStatusUpdate = new MutableLiveData<>();
    public final LiveData<Boolean> viewItemsStatusUpdate = _viewItemsStatusUpdate;
    private final MutableLiveData<BillErrorData> _viewBillErrorUpdate = new MutableLiveData<>();
    public final LiveData<BillErrorData> viewBillErrorUpdate = _viewBillErrorUpdate;
    private final MutableLiveData<PlaceOrderButtonData> _placeOrderButtonUpdate = new MutableLiveData<>();
    public final LiveData<PlaceOrderButtonData> placeOrderButtonUpdate = _placeOrderButtonUpdate;
    private final MutableLiveData<Calculations> _onCalculationsReady = new MutableLiveData<>();
    public final LiveData<Calculations> onCalculationsReady = _onCalculationsReady;
    private final MutableLiveData<List<Item>> _crossSellingUpdate = new MutableLiveData<>();
    public final LiveData<List<Item>> crossSellingUpdate = _crossSellingUpdate;
    private final MutableLiveData<Boolean> _discountClickable = new MutableLiveData<>();
    public final LiveData<Boolean> discountClickable = _discountClickable;
    private final MutableLiveData<DiscountInfo> _discountViewInfo = new MutableLiveData<>();
    public final LiveData<DiscountInfo> discountViewInfo = _discountViewInfo;
    /**
     * Posted once by initData with filteredItems; refreshCartItems below receives the same list
     * object on later refreshes, because filterItems clears and refills that list in place rather
     * than creating a new one.
     */
    private final MutableLiveData<List<OrderSummaryAdapterItem>> _onCartItemsInitialized = new MutableLiveData<>();
    public final LiveData<List<OrderSummaryAdapterItem>> onCartItemsInitialized = _onCartItemsInitialized;
    private final MutableLiveData<List<ListItem>> _onPaymentItemsInitialized = new MutableLiveData<>();
    public final LiveData<List<ListItem>> onPaymentItemsInitialized = _onPaymentItemsInitialized;
    private final MutableLiveData<List<OrderSummaryAdapterItem>> _refreshCartItems = new MutableLiveData<>();
    public final LiveData<List<OrderSummaryAdapterItem>> refreshCartItems = _refreshCartItems;
    /**
     * Index of one item in the full cart list, not in filteredItems; onOrderTypeSelected posts it
     * for each item whose price was refreshed, taking the position stored in its
     * OrderSummaryAdapterItem.
     */
    private final MutableLiveData<Integer> _refreshCartItem = new MutableLiveData<>();
    public final LiveData<Integer> refreshCartItem = _refreshCartItem;
    private final MutableLiveData<ConfigureOrderType> _configureOrderTypeUpdate = new MutableLiveData<>();
    public final LiveData<ConfigureOrderType> configureOrderTypeUpdate = _configureOrderTypeUpdate;
    private final MutableLiveData<DiscountItem> _discountConditionsUpdate = new MutableLiveData<>();
    public final LiveData<DiscountItem> discountConditionsUpdate = _discountConditionsUpdate;
    private final MutableLiveData<DemographicData> _companyNameDemographicData = new MutableLiveData<>();
    public final LiveData<DemographicData> companyNameDemographicData = _companyNameDemographicData;
    private final MutableLiveData<DemographicData> _identificationNumberDemographicData = new MutableLiveData<>();
    public final LiveData<DemographicData> identificationNumberDemographicData = _identificationNumberDemographicData;
    private final MutableLiveData<Boolean> _demographicDividerVisible = new MutableLiveData<>();
    public final LiveData<Boolean> demographicDividerVisible = _demographicDividerVisible;
    private final MutableLiveData<List<Pair<String, String>>> _subsidyCalculationData = new MutableLiveData<>();
    public final LiveData<List<Pair<String, String>>> subsidyCalculationData = _subsidyCalculationData;
    private final MutableLiveData<List<Pair<String, String>>> _subsidyTotalData = new MutableLiveData<>();
    public final LiveData<List<Pair<String, String>>> subsidyTotalData = _subsidyTotalData;
    private final MutableLiveData<String> _successCvvRecollection = new MutableLiveData<>();
    public final LiveData<String> successCvvRecollection = _successCvvRecollection;
    private final MutableLiveData<Boolean> _discountCardsVisible = new MutableLiveData<>();
    public final LiveData<Boolean> discountCardsVisible = _discountCardsVisible;
    private final MutableLiveData<String> _discountCardsButtonLabel = new MutableLiveData<>();
    public final LiveData<String> discountCardsButtonLabel = _discountCardsButtonLabel;
    private final MutableLiveData<String> _discountCardsButtonDescription = new MutableLiveData<>();
    public final LiveData<String> discountCardsButtonDescription = _discountCardsButtonDescription;
    private final MutableLiveData<Boolean> _discountCardsDividerVisible = new MutableLiveData<>();
    public final LiveData<Boolean> discountCardsDividerVisible = _discountCardsDividerVisible;
    private final MutableLiveData<List<DiscountCardType>> _discountCardList = new MutableLiveData<>();
    public final LiveData<List<DiscountCardType>> discountCardList = _discountCardList;
    /**
     * Computed by handleButtonPlaceOrder; callCalculationsAsync also forces it to false when the
     * request would contain no items, discounts or discount cards.
     */
    private final MutableLiveData<Boolean> _isPlaceOrderButtonEnabled = new MutableLiveData<>();
    public final LiveData<Boolean> isPlaceOrderButtonEnabled = _isPlaceOrderButtonEnabled;
    // Discount processing (adding to cart and removing from cart)
    private final MutableLiveData<Discount> _showDiscountDetailsForPromoCode = new MutableLiveData<>();
    public final LiveData<Discount> showDiscountDetailsForPromoCode = _showDiscountDetailsForPromoCode;
    private final MutableLiveData<DiscountItem> _showDiscountDetails = new MutableLiveData<>();
    public final LiveData<DiscountItem> showDiscountDetails = _showDiscountDetails;
    private final MutableLiveData<DiscountItem> _showDiscountDetailsPunch = new MutableLiveData<>();
    public final LiveData<DiscountItem> showDiscountDetailsPunch = _showDiscountDetailsPunch;
    private final MutableLiveData<String> _discountConditionMessage = new MutableLiveData<>();
    public final LiveData<String> discountConditionMessage = _discountConditionMessage;
    private final MutableLiveData<Pair<String, String>> _activeDiscountAlertDialog = new MutableLiveData<>();
    public final LiveData<Pair<String, String>> activeDiscountAlertDialog = _activeDiscountAlertDialog;
    // Gift Cards
    private final MutableLiveData<String> _giftCardInfo = new MutableLiveData<>();
    public final LiveData<String> giftCardInfo = _giftCardInfo;
    private final MutableLiveData<Boolean> _shouldShowCutlerySection = new MutableLiveData<>();
    public final LiveData<Boolean> shouldShowCutlerySection = _shouldShowCutlerySection;
    /**
     * Two minute values, the time currently in use and the new one, posted by
     * createPreparationTimesList only when they differ.
     */
    private final MutableLiveData<List<Integer>> _showAsapDynamicPreparationTimeDialog = new MutableLiveData<>();
    public final LiveData<List<Integer>> showAsapDynamicPreparationTimeDialog = _showAsapDynamicPreparationTimeDialog;
    /**
     * Local time text of the pickup or delivery slot that configurePickupTime selected
     * automatically after the preparation time changed.
     */
    private final MutableLiveData<String> _showNonAsapDynamicPreparationTimeDialog = new MutableLiveData<>();
    public final LiveData<String> showNonAsapDynamicPreparationTimeDialog = _showNonAsapDynamicPreparationTimeDialog;
    private MenuController menuController;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Set once preInitData has run; onResume and handleResult call preInitData only while this is
     * false, so initialisation deferred by a restore runs at the first of those calls and not
     * again.
     */
    private boolean isPreInitialized = false;
    /**
     * True while a calculations request is in flight; set just before postCalculationsAsync and
     * cleared first in both callbacks. While it is set, callCalculations returns at once, so a
     * change made during the request is only priced when a later call arrives.
     */
    private boolean isCalculationRequestCalled = false;
    /**
     * Per-order-type notification flags assigned in updateOrderTypeCard and read by the screen
     * through the two public getters; their values stand until the next card update.
     */
    private boolean showNotificationLinkView = true;
    private boolean showOrderingAdvanceView = false;
    /**
     * Smart-order expansion bookkeeping: isTravelTypeReceived marks that a travel type has just
     * arrived, and isAlreadyExpanded stops updateSmartOrderSectionProperly from auto-expanding the
     * section again once it has done so; collapsing or losing location resets both.
     */
    private boolean isAlreadyExpanded = false;
    private boolean isTravelTypeReceived = false;
    /**
     * Cart entries the list shows, which are all cart items except discounts applied to the whole
     * order, each paired with its index in the full cart.
     */
    private List<OrderSummaryAdapterItem> filteredItems = new ArrayList<>();
    private Bundle arguments;
    /**
     * Starts false and changes only through updateLocationPermission, so the smart-order section
     * stays collapsed until the screen reports a granted permission.
     */
    private boolean isLocationEnabled = false;
    private boolean isReordering = false;
    /**
     * True when the screen is recreated from a saved instance state.
     */
    private boolean isRestoring = false;
    /**
     * Set only by callCalculations(PaymentMethod); when it is a gift card, each calculations
     * response also fetches the card balance.
     */
    private PaymentMethod paymentMethod = null;
    /**
     * Set when the ASAP time falls outside serving times or no scheduled slot fits; nothing in
     * this class sets it back to false, so the guarded closed-message paths fire once and later
     * ASAP pickup responses mark the slot with -1 instead of offering new times.
     */
    private boolean venueClosed = false;
    /**
     * Last ASAP preparation time handled by handleAsapTime, starting at 0. With responses of 15
     * and then 15 again, the first differs from 0 and is applied while the second is skipped.
     */
    private int currentAsap = 0;

    public OrderSummaryViewModel(Application application, MenuCoreModule module,
                                 OrderHelper helper, MenuController menuController,
                                 StringResourceManager stringResourceManager,
                                 AnalyticsCallback analyticsCallback,
                                 FirebaseRemoteConfig firebaseRemoteConfig) {
        super(application, module, helper, stringResourceManager, analyticsCallback);
        this.menuController = menuController;
        this.firebaseRemoteConfig = firebaseRemoteConfig;
        // Refreshes the helper's cart item list once at construction; the later flows call
        // updateCartItems again before they read it.
        helper.updateCartItems();
    }

    public boolean isShowNotificationLinkView() {
        return showNotificationLinkView;
    }

    public boolean isShowOrderingAdvanceNotificationView() {
        return showOrderingAdvanceView;
    }

    /**
     * A fresh start (no saved state) initialises data at once; a restore only records isRestoring,
     * which makes the next handleResult send the user back to the menu, and leaves initialisation
     * to onResume or handleResult via isPreInitialized. arguments is stored first because initData
     * reads the reordering flag from it.
     */
    public void setupData(@Nullable Bundle savedInstanceState, Bundle arguments) {
        this.arguments = arguments;
        if (savedInstanceState == null) {
            preInitData();
            isRestoring = false;
        } else {
            isRestoring = true;
        }
    }

    /**
     * Refreshes every section when the screen resumes, but only while a venue and menu id exist.
     * handleDelivery may fire closeScreen, yet the method still runs the remaining steps. Unlike
     * onUpdateView it re-enables the discount row click that startAddDiscount disables, and it
     * does not rebuild the discount row or discount cards.
     */
    public void onResume() {
        if (coreModule.getCurrentVenue() == null || !coreModule.hasMenuId()) {
            return;
        }
        handleDelivery();
        handleHeading();
        if (!isPreInitialized) {
            preInitData();
        }
        updateAdapterByCartItems();
        handleEmptyState();
        _discountClickable.postValue(true);
        handleCurbsideVehicle();
        handleSmartOrders();
        handleDemographicData();
    }

    /**
     * Full refresh used after loyalty credits change: the same steps as onResume without
     * initialisation, plus the discount row (handleAddDiscount, which also refreshes discount
     * conditions asynchronously) and the discount cards section.
     */
    public void onUpdateView() {
        if (coreModule.getCurrentVenue() == null || !coreModule.hasMenuId()) {
            return;
        }
        handleDelivery();
        handleHeading();
        updateAdapterByCartItems();
        handleAddDiscount();
        handleEmptyState();
        handleCurbsideVehicle();
        handleSmartOrders();
        handleDemographicData();
        handleDiscountCards();
    }

    /**
     * isDelivery is always false when the order type is null, so the first condition reduces to
     * "no order type". The screen closes with no order type, or with a delivery order type but no
     * delivery venue; TAKEOUT, for example, keeps it open whatever the delivery venue is.
     */
    private void handleDelivery() {
        boolean isDelivery = (coreModule.getCurrentOrderType() != null && (coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY && coreModule.getDeliveryVenue() != null));
        if ((coreModule.getCurrentOrderType() == null && !isDelivery)
                || (coreModule.getCurrentOrderType() != null && (coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY && coreModule.getDeliveryVenue() == null))) {
            _closeScreen.call();
        }
    }

    public void updateLocationPermission(boolean isDenied) {
        isLocationEnabled = !isDenied;
    }

    /**
     * The vehicle row is visible only for a logged-in user with a curbside order. Without a saved
     * vehicle the row shows the generic "vehicle" text and an "add" button, otherwise the vehicle
     * info and "change"; helper receives the same visibility.
     */
    private void handleCurbsideVehicle() {
        boolean isVisible = coreModule.isLoggedIn() && coreModule.getCurrentOrderType() != null && coreModule.getCurrentOrderType().getType() == OrderType.Type.CURBSIDE;
        Vehicle vehicle = coreModule.getSavedVehicle();
        String vehicleDetails = vehicle != null ? vehicle.getInfo() : resources.getString("vehicle");
        String addVehicleButtonTextKey = vehicle != null ? "change" : "add";
        String addVehicleButtonText = resources.getString(addVehicleButtonTextKey);

        helper.setVehicleDetailsVisible(isVisible);
        _vehicleUpdate.postValue(
                new VehicleData(
                        isVisible,
                        vehicleDetails,
                        addVehicleButtonText
                ));
    }

    /**
     * The bottom margin follows the first matching case: a shown map uses margin_12, otherwise a
     * logged-in user with loyalty uses margin_48, otherwise a negative margin. The venue name read
     * below needs a current venue, which onResume and onUpdateView check before calling this.
     */
    private void handleHeading() {
        int bottomMarginPx;
        if (shouldShowMap()) {
            bottomMarginPx = getApplication().getResources().getDimensionPixelSize(R.dimen.margin_12);
        } else if (coreModule.isLoggedIn() && coreModule.hasLoyalty()) {
            bottomMarginPx = getApplication().getResources().getDimensionPixelSize(R.dimen.margin_48);
        } else {
            bottomMarginPx = getApplication().getResources().getDimensionPixelSize(R.dimen.minus_margin_six);
        }

        _headingUpdate.postValue(
                new HeadingData(
                        shouldShowMap(),
                        getUserLatLng(),
                        getVenueLatLng(),
                        coreModule.getCurrentVenue().getName(),
                        bottomMarginPx
                )
        );
    }

    /**
     * For each demographic type the brand definition is looked up only for a logged-in user, and
     * the account value only when the brand defines that type, so both parts are null when logged
     * out. The divider between the two fields needs both brand definitions present and enabled.
     */
    private void handleDemographicData() {
        Demographic identificationNumberBrandDemographic = coreModule.isLoggedIn() ?
                coreModule.getBrand().findDemographicByType(Demographic.DemographicType.IDENTIFICATION_NUMBER) : null;
        Demographic identificationNumberAccountDemographic = identificationNumberBrandDemographic != null ?
                coreModule.getAccount().findDemographicById(identificationNumberBrandDemographic.getId()) : null;
        _identificationNumberDemographicData.postValue(
                new DemographicData(
                        identificationNumberBrandDemographic,
                        identificationNumberAccountDemographic
                )
        );

        Demographic companyNameBrandDemographic = coreModule.isLoggedIn() ?
                coreModule.getBrand().findDemographicByType(Demographic.DemographicType.COMPANY_NAME) : null;
        Demographic companyNameAccountDemographic = companyNameBrandDemographic != null ?
                coreModule.getAccount().findDemographicById(companyNameBrandDemographic.getId()) : null;
        _companyNameDemographicData.postValue(
                new DemographicData(
                        companyNameBrandDemographic,
                        companyNameAccountDemographic
                )
        );

        boolean showDividersBetween = identificationNumberBrandDemographic != null && identificationNumberBrandDemographic.isEnabled() &&
                companyNameBrandDemographic != null && companyNameBrandDemographic.isEnabled();
        _demographicDividerVisible.postValue(showDividersBetween);
    }

    /**
     * Posts visibility, the button label ("add" for a null or empty sorted list, "change"
     * otherwise), the selected card description, the divider (shown only with at least one card)
     * and the list itself, replaced by an empty list when null.
     */
    private void handleDiscountCards() {
        _discountCardsVisible.postValue(isDiscountCardsEnabled());
        List<DiscountCardType> discountCardList = coreModule.getDiscountCardsSorted();
        boolean isEmpty = CollectionUtils.isEmpty(discountCardList);
        _discountCardsButtonLabel.postValue(resources.getString(isEmpty
                ? "add"
                : "change"));
        _discountCardsButtonDescription.postValue(getDiscountCardsDescription());
        _discountCardsDividerVisible.postValue(!isEmpty);
        _discountCardList.postValue(discountCardList != null ? discountCardList : Collections.emptyList());
    }

    /**
     * Requires a logged-in user, at least one active discount card type, and an order type other
     * than foodspot.
     */
    private boolean isDiscountCardsEnabled() {
        return coreModule.isLoggedIn() &&
                !CollectionUtils.isEmpty(coreModule.getActiveDiscountCardTypes()) &&
                !isFoodspotOrder();
    }

    /**
     * Returns null without a selected card type or without discount cards. A card type with no
     * memc gets the generic description; otherwise memc is formatted as currency and the text
     * variant depends on getMultiplyMemc.
     */
    private String getDiscountCardsDescription() {
        DiscountCardType selectedDiscountCardType = coreModule.getSelectedDiscountCardType();
        if (selectedDiscountCardType == null || !coreModule.hasDiscountCards()) {
            return null;
        }

        if (selectedDiscountCardType.getMemc() == null) {
            return resources.getString("discount_cards_description");
        }
        StringResourceParameter param = new StringResourceParameter("memc",
                CurrencyUtils.getFormattedLocalizedCurrency(selectedDiscountCardType.getMemc().doubleValue()));
        return resources.getString(selectedDiscountCardType.getMultiplyMemc()
                ? "discount_cards_description_memc_true"
                : "discount_cards_description_memc_false", param);
    }

    /**
     * Reloads the helper's cart copy, rebuilds filteredItems from it and posts the refreshed list.
     */
    private void updateAdapterByCartItems() {
        helper.updateCartItems();
        filterItems(helper.getCartItems());
        _refreshCartItems.postValue(filteredItems);
    }

    /**
     * Shows the content wrapper before the data is loaded, and marks initialisation done
     * afterwards so onResume and handleResult do not repeat it.
     */
    private void preInitData() {
        _layoutWrapperVisibility.postValue(true);
        initData();
        isPreInitialized = true;
    }

    /**
     * Pickup times go to helper before the cart is read, and the initial cart list and
     * data-initialised event are posted before calculations start. The order type card and item
     * status follow; the calculations response arrives later and can rebuild the card again
     * through the preparation-time handlers.
     */
    private void initData() {
        // Reordering is true only when arguments exist and carry a true
        // "bundle_is_reordering_flow" flag; a missing key reads as false.
        isReordering = (this.arguments != null && this.arguments.getBoolean("bundle_is_reordering_flow"));

        helper.setPickupTimes(coreModule.getPickupTimes());
        helper.updateCartItems();
        filterItems(helper.getCartItems());
        _onCartItemsInitialized.postValue(filteredItems);

        _onDataInitialized.postValue(null);

        callCalculations();
        handleOrderTypeData();
        handleItemsStatus();
        handleEmptyState();
    }

    public boolean isReordering() {
        return isReordering;
    }

    /**
     * With an empty cart the order type stored for the cart and any direct promo code are dropped
     * before onCartEmpty fires. Several flows call this, so the event can fire more than once for
     * the same empty cart.
     */
    private void handleEmptyState() {
        if (coreModule.isCartEmpty()) {
            coreModule.clearCurrentOrderTypeInCart();
            coreModule.removeDirectPromo();
            _onCartEmpty.call();
        }
    }

    /**
     * Skips when helper is processing or a request is already in flight, and when no order type is
     * chosen. The order count feeds discount conditions; if fetching it fails the calculation
     * still runs with a count of 0.
     */
    public void callCalculations() {
        if (helper.isProcessing() || isCalculationRequestCalled) {
            return;
        }
        if (coreModule.getCurrentOrderType() == null) {
            return;
        }

        coreModule.getOrderCount(
                response -> {
                    callCalculationsAsync(response.getOrderCount());
                },
                error -> {
                    callCalculationsAsync(0);
                });
    }

    /**
     * Delivery tips use the courier tooltip; all other order types, and no order type, use the
     * staff tooltip.
     */
    public String getTipTooltipText() {
        if (coreModule.getCurrentOrderType() != null && (coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY)) {
            return resources.getString("tooltip_courier");
        } else {
            return resources.getString("tooltip_staff");
        }
    }

    /**
     * Builds and sends the pricing request. Discount conditions are refreshed first with the order
     * count, then the request is created from coreModule state; a direct promo code is added only
     * outside the menu loyalty program.
     */
    private void callCalculationsAsync(int orderCount) {
        _showProgressBar.call();

        if (coreModule.getCurrentVenue() == null || !coreModule.hasMenuId()) {
            return;
        }
        updateDiscountConditions(orderCount);
        CalculationsRequest calculationsRequest = CalculationsHelper.INSTANCE.createCalculationRequest(coreModule);

        if (!coreModule.isMenuLoyaltyProgram() && coreModule.hasDirectPromo()) {
            calculationsRequest.addDirectPromoCode(coreModule.getDirectPromo());
        }

        // Percentage mode sends the slider progress as a rate and amount mode sends the stored tip
        // amount; either is 0 when the tip component is hidden, so a hidden tip never affects the
        // price.
        if (coreModule.isTipPercentage()) {
            calculationsRequest.setTipRate(isVisibleTipComponent() ? helper.getTipProgress() : 0);
        } else {
            calculationsRequest.setTipsAmount(isVisibleTipComponent() ? helper.getTipAmount() : 0);
        }

        _onDataInitialized.postValue(null);
        // A request with no combo meals, POS items, items, discounts or discount cards is never
        // sent: totals are reset to zero locally, the place order button is disabled and
        // cross-sell items are still fetched.
        if (CollectionUtils.isEmpty(calculationsRequest.getComboMeals()) &&
                CollectionUtils.isEmpty(calculationsRequest.getPosItems()) &&
                CollectionUtils.isEmpty(calculationsRequest.getItems()) &&
                CollectionUtils.isEmpty(calculationsRequest.getDiscounts()) &&
                CollectionUtils.isEmpty(calculationsRequest.getDiscountCards())) {
            _hideProgressBar.call();
            handleEmptyState();
            resetCalculationsToZero();
            _isPlaceOrderButtonEnabled.postValue(false);
            getCrossSellItems();
            return;
        }
        // The flag is set only once a request will actually be sent, so the empty-request path
        // above never blocks later calls.
        isCalculationRequestCalled = true;
        coreModule.postCalculationsAsync(calculationsRequest,
                response -> {
                    isCalculationRequestCalled = false;
                    // The venue, menu or order type can change while the request runs; if any of
                    // them is gone the response is dropped.
                    if (coreModule.getCurrentVenue() == null || !coreModule.hasMenuId() || coreModule.getCurrentOrderType() == null) {
                        return;
                    }

                    // helper gets the new calculations before any handler runs, so handlers that
                    // read from helper instead of the response see this result.
                    helper.setCalculations(response.getCalculations());
                    handleEmptyState();
                    handleDynamicPreparationTime(response.getCalculations().getPreparationTime());
                    // handlePointToCurrency may lower the loyalty credits and trigger a full
                    // onUpdateView before the rest of the response is shown.
                    handlePointToCurrency(response);
                    handleMinimumOrderSizeNotificationView(response.getCalculations());
                    _onCalculationsReady.postValue(response.getCalculations());
                    handleCalculationsData(response.getCalculations());
                    handleTotalData(response.getCalculations());
                    handleSubsidyCalculations(response.getCalculations());
                    handleSubsidyTotal(response.getCalculations());
                    handleButtonPlaceOrder();
                    handlePlaceOrderViewType(response.getCalculations());
                    // The gift card balance is fetched only for a gift card payment; otherwise any
                    // earlier gift card text is cleared.
                    if (paymentMethod != null && paymentMethod.getPaymentMethodType() == PaymentMethod.Type.GIFT_CARD) {
                        handleGiftCardPaymentMethod(response.getCalculations());
                    } else {
                        _giftCardInfo.postValue(null);
                    }
                    _hideProgressBar.call();
                    // The "meet conditions" message is set only outside the menu loyalty program;
                    // under it, conditions come from updateDiscountConditions(int) instead.
                    if (!coreModule.isMenuLoyaltyProgram()) {
                        updateDiscountConditions(response.getCalculations(), 0);
                    }
                },
                error -> {
                    // On failure the flag is cleared so the next callCalculations can retry; the
                    // previous totals stay on screen.
                    isCalculationRequestCalled = false;
                    handleEmptyState();
                    _showErrorMessage.call();
                    _hideProgressBar.call();
                });
        // Cross-sell items are requested right after sending, without waiting for the calculations
        // response.
        getCrossSellItems();
    }

    /**
     * Adds the delivery venue's delivery time when there is no selected time or it is a delivery
     * slot. For example a new preparation time of 20 with a delivery time of 30 gives 50 for
     * delivery, and stays 20 for takeout.
     */
    private int getPreparationTime(PickupTime selectedPickupTime, int newPreparationTime) {
        return (selectedPickupTime == null || selectedPickupTime.getPickupType() == OrderType.Type.DELIVERY)
                ? newPreparationTime + coreModule.getCurrentDeliveryVenue().getDeliveryTime()
                : newPreparationTime;
    }

    /**
     * Applies the preparation time returned by the calculations: shows the venue closed message when the
     * resulting time falls outside the serving times, otherwise updates the selected time and offers the new one.
     */
    private void handleDynamicPreparationTime(int newPreparationTime) {
        Venue venue = coreModule.getCurrentVenue();
        PickupTime selectedPickupTime = coreModule.getPickupTimeSelected();
        if (venue == null || selectedPickupTime == null) {
            return;
        }

        if (selectedPickupTime.isASAP()) {
            // For non-delivery orders the base date is the first available pickup slot; delivery
            // orders, or an empty slot list, use the current UTC time.
            Date firstDate;
            int postedPreparationTime = getPreparationTime(selectedPickupTime, newPreparationTime);
            if (selectedPickupTime.getPickupType() != OrderType.Type.DELIVERY && !CollectionUtils.isEmpty(coreModule.getPickupTimes())) {
                firstDate = coreModule.getPickupTimes().get(0);
            } else {
                firstDate = DateUtils.getCurrentUTCDate();
            }
            Date preparationDate = DateUtils.getPreparationDate(firstDate, venue.getPickupTime(), postedPreparationTime);

            // When the resulting date misses the serving times, a delivery venue with its own
            // delivery integration just stores the new time, while any other case shows the closed
            // message once and sets venueClosed. The method returns either way, so no new times
            // are offered.
            if (!ServingTimeUtil.INSTANCE.isPreparationDateInServingTimes(preparationDate, Arrays.asList(venue.getServingTimes()))
                    && !venueClosed) {
                if (selectedPickupTime.getPickupType() == OrderType.Type.DELIVERY
                        && coreModule.getCurrentDeliveryVenue() != null
                        && coreModule.getCurrentDeliveryVenue().getVenue() != null
                        && coreModule.getCurrentDeliveryVenue().getVenue().isHasDeliveryIntegration()) {
                    selectedPickupTime.setCalculationPreparationTime(newPreparationTime);
                } else {
                    showVenueClosed(venue);
                    venueClosed = true;
                }
                return;
            }

            // Within serving times, pickup and delivery ASAP slots go to separate handlers, each
            // comparing against the time already in use before offering the change.
            if (selectedPickupTime.getPickupType() != OrderType.Type.DELIVERY) {
                handleAsapTime(newPreparationTime, venue, selectedPickupTime);
            }

            if (selectedPickupTime.getPickupType() == OrderType.Type.DELIVERY) {
                handleDeliveryAsapTime(newPreparationTime, coreModule.getCurrentDeliveryVenue(), coreModule.getSelectedDeliveryTime());
            }
        } else {
            selectedPickupTime.setCalculationPreparationTime(newPreparationTime);
            handleNonAsapTime(newPreparationTime, selectedPickupTime, venue);
        }
    }

    /**
     * The active time is the slot's stored calculation time, or the venue pickup time when that is
     * -1. An unchanged time, or a closed venue, changes nothing. Integrated delivery only stores
     * the time; otherwise the user is offered the delivery time and that time plus the new
     * preparation time, e.g. delivery 30 and preparation 15 give [30, 45], before the card is
     * refreshed.
     */
    private void handleDeliveryAsapTime(int newPreparationTime,
                                        DeliveryVenue currentDeliveryVenue, PickupTime pickupTime) {
        int deliveryTime = getCurrentActiveDeliveryPickupTime(currentDeliveryVenue, pickupTime);
        if (newPreparationTime == deliveryTime || venueClosed) {
            return;
        }
        if (currentDeliveryVenue.getVenue().isHasDeliveryIntegration()) {
            pickupTime.setCalculationPreparationTime(newPreparationTime);
        } else {
            createDeliveryPreparationTimesList(currentDeliveryVenue.getDeliveryTime(), newPreparationTime);
            pickupTime.setCalculationPreparationTime(newPreparationTime);
            handleOrderTypeData();
        }
    }

    /**
     * Example: currentAsap 0, a new time of 25 and no stored calculation time (-1) with a venue
     * pickup time of 15 offer [15, 25] and store 25. When the venue is already closed, -1 is
     * stored so getCurrentActivePickupTime falls back to the venue pickup time.
     */
    private void handleAsapTime(int newPreparationTime, Venue venue, PickupTime selectedPickupTime) {
        if (currentAsap == newPreparationTime) {
            return;
        }
        currentAsap = newPreparationTime;
        if (venueClosed) {
            selectedPickupTime.setCalculationPreparationTime(-1);
            handleOrderTypeData();
        } else {
            createPreparationTimesList(
                    getCurrentActivePickupTime(venue, selectedPickupTime),
                    newPreparationTime);
            selectedPickupTime.setCalculationPreparationTime(newPreparationTime);
            handleOrderTypeData();
        }
    }

    /**
     * A preparation time equal to the venue default needs no change. Pickup orders check the
     * selected pickup slot against the pickup times; delivery orders check the selected delivery
     * time against the delivery times, unless an integrated delivery venue already uses this time.
     */
    private void handleNonAsapTime(int newTime, PickupTime selectedPickupTime, Venue venue) {
        if (newTime == venue.getPickupTime()) {
            return;
        }

        if (selectedPickupTime.getPickupType() != OrderType.Type.DELIVERY) {
            configurePickupTime(newTime, selectedPickupTime, venue,
                    coreModule.getPickupTimes());
        } else {
            DeliveryVenue deliveryVenue = coreModule.getCurrentDeliveryVenue();
            if (deliveryPromiseTimeNotChanged(newTime, deliveryVenue, selectedPickupTime)) {
                return;
            }
            configurePickupTime(newTime, coreModule.getSelectedDeliveryTime(), venue,
                    coreModule.getDeliveryTimes());
        }
    }

    /**
     * True only for a delivery venue with its own delivery integration whose active time (stored
     * calculation time, or venue pickup time when that is -1) already equals the new time.
     */
    private boolean deliveryPromiseTimeNotChanged(int newTime, DeliveryVenue deliveryVenue, PickupTime selectedPickupTime) {
        return deliveryVenue != null && deliveryVenue.getVenue() != null &&
                deliveryVenue.getVenue().isHasDeliveryIntegration() &&
                newTime == getCurrentActiveDeliveryPickupTime(deliveryVenue, selectedPickupTime);
    }

    /**
     * The earliest allowed slot is derived from the first slot, the venue pickup time and the new
     * preparation time. When compareDynamicPreparationTimes returns true for the selected date and
     * that earliest date, slots are walked in list order and the first one at or after it becomes
     * the new pickup or delivery selection, followed by the dialog, the card update and a return.
     * An empty slot list shows the closed message without setting venueClosed.
     */
    private void configurePickupTime(int newTime, PickupTime pickupTime, Venue venue, List<Date> timesList) {
        Date selectedDate = pickupTime.getDate();

        if (!CollectionUtils.isEmpty(timesList)) {
            Date firstPreparationTime = timesList.get(0);
            Date postPreparationDate = DateUtils.getPreparationDate(firstPreparationTime, venue.getPickupTime(), newTime);

            if (DateUtils.compareDynamicPreparationTimes(selectedDate, postPreparationDate)) {
                // counter counts the slots still to check, so it is 1 on the last slot. Example:
                // slots 12:00, 12:15, 12:30 with earliest 12:20 select 12:30; with earliest 12:40
                // every slot is too early, and the last one, reached with counter 1, shows the
                // closed message once.
                int counter = timesList.size();
                for (Date mDate : timesList) {
                    if (mDate.after(postPreparationDate) || mDate.equals(postPreparationDate)) {
                        PickupTime pickupTimeToSelect = new PickupTime(mDate, pickupTime.getPickupType());
                        pickupTimeToSelect.setCalculationPreparationTime(newTime);
                        if (pickupTime.getPickupType() != OrderType.Type.DELIVERY) {
                            coreModule.setPickupTimeSelected(pickupTimeToSelect);
                        } else {
                            coreModule.setDeliveryTimeSelected(pickupTimeToSelect);
                        }
                        // The dialog shows the new slot's time shifted by the venue's timezone
                        // offset.
                        _showNonAsapDynamicPreparationTimeDialog.postValue(
                                DateUtils.dateToTimeString(
                                        pickupTimeToSelect.getDateWithTimezone(venue.getTimezone().getOffset())));
                        handleOrderTypeData();
                        return;
                    }
                    if (counter == 1 && !venueClosed) {
                        showVenueClosed(venue);
                        venueClosed = true;
                    }
                    counter--;
                }
            }
        } else {
            showVenueClosed(venue);
        }
    }

    /**
     * Venues that accept advance orders get the order-in-advance closing message; all others get
     * the plain closing time message.
     */
    private void showVenueClosed(Venue venue) {
        if (venue.isAvailableOrderingInAdvance()) {
            _showOrderInAdvanceClosingTimeMessage.call();
        } else {
            _showClosingTimeMessage.call();
        }
    }

    /**
     * Equal times mean nothing changed, so no dialog is posted; otherwise the list is always [old,
     * new].
     */
    private void createPreparationTimesList(int oldTime, int newTime) {
        if (oldTime == newTime) {
            return;
        }
        List<Integer> times = new ArrayList<>();
        times.add(oldTime);
        times.add(newTime);
        _showAsapDynamicPreparationTimeDialog.postValue(times);
    }

    /**
     * The offer compares the delivery time with delivery time plus preparation time, so a
     * preparation time of 0 posts nothing.
     */
    private void createDeliveryPreparationTimesList(int deliveryTime, int newPreparationTime) {
        createPreparationTimesList(deliveryTime, deliveryTime + newPreparationTime);
    }

    /**
     * Cross-sell needs an order type because callCrossSellingItems reads its type and id.
     */
    private void getCrossSellItems() {
        if (coreModule.getCurrentOrderType() != null) {
            callCrossSellingItems();
        }
    }

    /**
     * Shows an all-zero result for an empty request without contacting the server. The zeroed
     * Calculations object is local: helper keeps its previous calculations except that their
     * amount for payment becomes 0, and the gift card text is left as it was.
     */
    private void resetCalculationsToZero() {
        Calculations calculations = new Calculations();
        calculations.setSubtotal(0);
        calculations.setTax(0);
        calculations.setTotal(0);
        calculations.setTaxExemption(0);
        calculations.setTip(0);
        calculations.setAmountForPayment(0);
        calculations.setLoyaltyInfo(new LoyaltyInfo());

        if (helper.getCalculations() != null) {
            helper.getCalculations().setAmountForPayment(0);
        }
        helper.getCurrentTip(0);

        _onCalculationsReady.postValue(calculations);
        handleCalculationsData(calculations);
        handleTotalData(calculations);
        handleSubsidyCalculations(calculations);
        handleSubsidyTotal(calculations);
        handlePlaceOrderViewType(calculations);
    }

    /**
     * The balance is stored in helper whenever the card is found. An amount for payment below the
     * balance shows the balance, e.g. paying 30 from 50 shows 50; an equal or larger amount, e.g.
     * 50 from 50, shows the low balance hint with the balance. A response without a card leaves
     * the text unchanged.
     */
    private void handleGiftCardPaymentMethod(Calculations calculations) {
        coreModule.getOneGiftCard(paymentMethod.getId().intValue(),
                getOneGiftCardResponse -> {
                    if (getOneGiftCardResponse.getGiftCard() != null) {
                        helper.setGcBalance(getOneGiftCardResponse.getGiftCard().getBalance());
                        if (calculations.getAmountForPayment() < getOneGiftCardResponse.getGiftCard().getBalance()) {
                            _giftCardInfo.postValue(CurrencyUtils.getFormattedLocalizedCurrency(getOneGiftCardResponse.getGiftCard().getBalance()));
                        } else {
                            _giftCardInfo.postValue(resources.getString("gift_card_number_low_balance_hint",
                                    new StringResourceParameter("giftCard_balance", CurrencyUtils.getFormattedLocalizedCurrency(getOneGiftCardResponse.getGiftCard().getBalance()))
                            ));
                        }
                    }
                }, error -> {

                });
    }

    /**
     * With the punch loyalty module, credits larger than the discount the server applied are
     * lowered to that discount, e.g. credits of 10 against a discount of 6 become 6, and the whole
     * view is refreshed so the credit row shows the new amount.
     */
    private void handlePointToCurrency(PostCalculationsResponse response) {
        if (coreModule.getLoyaltyModule() instanceof PunchLoyaltyModule
                && ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).hasCreditsToBeUsed()
                && ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).getCreditsToBeUsed() > response.getCalculations().getDiscount()) {
            ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).setCreditToBeUsed(response.getCalculations().getDiscount());
            onUpdateView();
        }
    }

    /**
     * The button shows the amount helper holds, or 0 without calculations. Visibility is only
     * switched on here, never off.
     */
    private void handlePlaceOrderViewType(Calculations calculations) {
        double amount = calculations != null
                ? helper.getAmountForPayment()
                : 0;
        String totalString = resources.getString("place_order");
        String amountString = CurrencyUtils.getFormattedLocalizedCurrency(amount);
        if (calculations != null) {
            _placeOrderButtonVisibility.postValue(true);
        }
        _placeOrderButtonUpdate.postValue(new PlaceOrderButtonData(totalString, amountString));
    }

    /**
     * Callers pass only with a non-null order type, which this method reads without checking. For
     * delivery, a positive minimum surcharge produces a notice naming the venue's minimum order
     * amount, hidden while the ordering-in-advance notice is shown; no surcharge hides it.
     */
    private void handleMinimumOrderSizeNotificationView(Calculations calculations) {
        if (coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY && calculations.getMinimumSurcharge() > 0) {
            String minimumAmount = CurrencyUtils.getFormattedLocalizedCurrency(coreModule.getCurrentDeliveryVenue().getMinimalOrderAmount());
            String notificationMinimumOrderAmountMessage = resources.getString("minimum_order_amount_message",
                    new StringResourceParameter("minimum_amount", minimumAmount)
            );
            String notificationOkButtonLabel = resources.getString("ok");
            _notificationLinkData.postValue(new NotificationLinkData(notificationMinimumOrderAmountMessage,
                    notificationOkButtonLabel, true));
            _notificationLinkVisibility.postValue(!isOrderingAdvanceNotificationShown());
        } else if (coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY && calculations.getMinimumSurcharge() <= 0) {
            _notificationLinkVisibility.postValue(false);
        }
        if (coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY) {
            // Show notification if order for this order type is not available to pick
            // now or at a specific time in the future
            boolean shouldShowNotification = !coreModule.getCurrentDeliveryVenue().isDeliverNowOrWillDeliver() &&
                    coreModule.getCurrentVenue().isAvailableOrderingInAdvance() && coreModule.getOrderingAdvanceDate() == null;
            shouldShowNotification = shouldShowNotification || isOrderingAdvanceNotificationShown();
            _notificationAdvanceVisibility.postValue(
                    shouldShowNotification
            );

        } else if (coreModule.getCurrentOrderType().getType() != OrderType.Type.FOODSPOT) {
            // Other non-foodspot types show the advance notice only under the general rule: venue
            // closed and no advance date chosen.
            _notificationAdvanceVisibility.postValue(isOrderingAdvanceNotificationShown());
        } else if (coreModule.getPickupTimeSelected() == null) {
            boolean shouldShowNotification = coreModule.getCurrentVenue().isOpen() && coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                    coreModule.getOrderingAdvanceDate() == null;
            shouldShowNotification = shouldShowNotification || isOrderingAdvanceNotificationShown();
            _notificationAdvanceVisibility.postValue(
                    shouldShowNotification);
            _notificationLinkVisibility.postValue(false);
        }
    }

    /**
     * The request's order type is ASAP for dine-in, and a selected pickup time overrides both its
     * date and ASAP flag; the id is the current order type id. Item ids come from filteredItems,
     * so the list must be filtered before this runs. The response also records where the
     * recommendations came from, which removal analytics reads later.
     */
    private void callCrossSellingItems() {
        OrderType orderType = new OrderType();
        PickupTime selectedPickupTime = coreModule.getPickupTimeSelected();
        if (coreModule.getCurrentOrderType().getType() == OrderType.Type.DINEIN) {
            orderType.setAsap(true);
        }
        if (selectedPickupTime != null) {
            orderType.setPickupAt(selectedPickupTime.getDate());
            orderType.setAsap(selectedPickupTime.isASAP());
        }
        orderType.setId(coreModule.getCurrentOrderType().getTypeId());
        CrossSelingRequestBody requestBody = new CrossSelingRequestBody(orderType, getItemsForCrossSellingAPICall());
        coreModule.postCrossSellingItems(
                requestBody,
                coreModule.getCurrentVenue().getId(),
                coreModule.getMenuId(),
                response -> {
                    coreModule.setCrossSellType(response.getRecommendationFrom());
                    _crossSellingUpdate.postValue(Arrays.asList(response.getCrosselingItems()));
                },
                error -> {
                    _crossSellingError.call();
                }
        );
    }

    /**
     * Whole-order discounts are left out of the list; the kept entries keep their index in the
     * full cart. Example: a cart of [item, whole-order discount, item] yields adapter items with
     * positions 0 and 2. Clearing in place keeps the list object already posted to observers.
     */
    private void filterItems(List<ItemInterface> cartItems) {
        if (filteredItems == null) {
            filteredItems = new ArrayList<>();
        } else {
            this.filteredItems.clear();
        }
        for (int i = 0; i < cartItems.size(); i++) {
            ItemInterface item = cartItems.get(i);
            if (item instanceof DiscountItem) {
                DiscountItem discountItem = (DiscountItem) item;
                if (discountItem.isAppliedToWholeOrder()) {
                    continue;
                }
            }
            filteredItems.add(new OrderSummaryAdapterItem(i, item));
        }
    }

    /**
     * Plain items add their own id, combos add all their selected item ids, and discount items add
     * ids only for checked objects in their groups; ids can repeat when the same item appears in
     * several entries.
     */
    public List<Long> getItemsForCrossSellingAPICall() {
        List<Long> list = new ArrayList<>();
        for (OrderSummaryAdapterItem adapterItem : filteredItems) {
            ItemInterface cartItem = adapterItem.getItem();
            if (cartItem instanceof Item) {
                list.add(Long.valueOf(cartItem.getId()));
            } else if (cartItem instanceof MainComboItem) {
                list.addAll(((MainComboItem) cartItem).getAllSelectedItemIds());
            } else if (cartItem instanceof DiscountItem) {
                DiscountItem discountItem = (DiscountItem) cartItem;
                if (discountItem.getDiscountGroups() != null) {
                    for (DiscountGroup discountGroup : discountItem.getDiscountGroups()) {
                        for (DiscountObject discountObject : discountGroup.getItems()) {
                            if (discountObject.isChecked()) {
                                addIdsForDiscountObject(list, discountObject);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Plain items are added after a contains check on the list; combo entries add the selected ids
     * of the discount object's combo item.
     */
    private void addIdsForDiscountObject(List<Long> list, DiscountObject discountObject) {
        if (discountObject.getItem() instanceof Item && !list.contains(discountObject.getItem().getId())) {
            list.add(Long.valueOf(discountObject.getItem().getId()));
        } else if (discountObject.getItem() instanceof MainComboItem) {
            list.addAll(discountObject.getMainComboItem().getAllSelectedItemIds());
        }
    }

    /**
     * Builds the order type card and, per order type, the notification flags and texts, then posts
     * the card. Nothing is posted without an order type, nor for a closed foodspot whose venue
     * takes no advance orders.
     */
    private void updateOrderTypeCard(ConfigureOrderType configureOrderType) {
        OrderType orderType = coreModule.getCurrentOrderType();
        PickupTime pickupTime = coreModule.getPickupTimeSelected();
        int singularPointId = coreModule.getCurrentSingularPoint();
        if (orderType == null) {
            return;
        }
        Venue venue = coreModule.getCurrentVenue();
        // Fallback info: today's date, or "closed" when the venue is missing or closed.
        String offPickupDesc = resources.getString("today_date",
                new StringResourceParameter("date", DateUtils.dateToDateInAdvanceShortString(Calendar.getInstance().getTime())));

        if (venue == null || !venue.isOpen()) {
            offPickupDesc = resources.getString("closed");
        }

        // Each date text uses the short "today" form when DateUtils.compareDates matches it with
        // the current date, and the full form in the venue's timezone otherwise.
        boolean showAsapTimeAndDate = isPickupTimeSelected();
        String asapTimeDateDesc = "";
        if (showAsapTimeAndDate) {
            if (DateUtils.compareDates(coreModule.getPickupTimeSelected().getDate(), Calendar.getInstance().getTime())) {
                asapTimeDateDesc = resources.getString("today_date",
                        new StringResourceParameter("date",
                                DateUtils.dateToDateInAdvanceShortString(coreModule.getPickupTimeSelected().getDate())));
            } else {
                asapTimeDateDesc = DateUtils.dateToDateInAdvanceString(
                        DateUtils.getDateWithTimezone(coreModule.getCurrentVenue().getTimezone().getOffset(), coreModule.getPickupTimeSelected().getDate()));
            }
        }

        String dateScheduleAdvanceDesc = "";
        boolean showAdvanceDate = isDateSelected();
        if (showAdvanceDate) {
            if (DateUtils.compareDates(coreModule.getOrderingAdvanceDate(), Calendar.getInstance().getTime())) {
                dateScheduleAdvanceDesc = resources.getString("today_date",
                        new StringResourceParameter("date",
                                DateUtils.dateToDateInAdvanceShortString(coreModule.getOrderingAdvanceDate())));
            } else {
                dateScheduleAdvanceDesc = DateUtils.dateToDateInAdvanceString(
                        DateUtils.getDateWithTimezone(coreModule.getCurrentVenue().getTimezone().getOffset(), coreModule.getOrderingAdvanceDate()));
            }
        }

        // Info priority: none for dine-in, then a chosen advance date, then the selected pickup
        // date while the venue is open, then the fallback.
        if (orderType.getType() == OrderType.Type.DINEIN) {
            configureOrderType.setInfo(null);
        } else if (showAdvanceDate) {
            configureOrderType.setInfo(dateScheduleAdvanceDesc);
        } else if (showAsapTimeAndDate && venue != null && venue.isOpen()) {
            configureOrderType.setInfo(asapTimeDateDesc);
        } else {
            configureOrderType.setInfo(offPickupDesc);
        }

        configureOrderType.setType(orderType.getType());

        // The card is marked as ordering in advance for a closed venue that accepts advance
        // orders, except for dine-in.
        boolean isOrderingInAdvance = (venue != null && venue.isAvailableOrderingInAdvance())
                && (!coreModule.getCurrentVenue().isOpen()) && (coreModule.getCurrentOrderType() != null)
                && (coreModule.getCurrentOrderType().getType() != OrderType.Type.DINEIN);
        configureOrderType.setOrderingInAdvance(isOrderingInAdvance);

        switch (orderType.getType()) {
            case DINEIN:
                // Dine-in clears both notification flags; the advance notice can still appear when
                // the venue is closed with no advance date.
                showNotificationLinkView = false;
                showOrderingAdvanceView = false;
                _notificationLinkVisibility.postValue(false);
                _notificationAdvanceVisibility.postValue(isOrderingAdvanceNotificationShown());
                configureOrderType.setTitle(OrderTypeEnum.DINE_IN.getName());
                String description;
                // Description priority: "date not set" for a closed venue taking advance orders
                // with no date chosen, then the location label for a known singular point, then a
                // prompt to add the place number. Example: a singular point whose table number is
                // 12 gives the location type name followed by " 12".
                if (venue != null && venue.isAvailableOrderingInAdvance() && !coreModule.getCurrentVenue().isOpen() &&
                        coreModule.getOrderingAdvanceDate() == null) {
                    description = resources.getString("date_not_set");
                } else if (singularPointId != 0 &&
                        coreModule.getCurrentArea().getTableBySingularPointId(singularPointId) != null) {
                    description = String.format(LocationTypeEnum.getLocationType(coreModule.getCurrentArea().getProperties()).getName() + " %s",
                            coreModule.getCurrentArea().getTableBySingularPointId(singularPointId).getNumber());
                } else {
                    description = resources.getString("add_place_number",
                            new StringResourceParameter("place",
                                    LocationTypeEnum.getLocationType(coreModule.getCurrentArea().getProperties()).getName().toLowerCase()));
                }

                configureOrderType.setDescription(description);
                configureOrderType.setIconAttrRes(R.attr.iconLargeDineIn);
                configureOrderType.setIconUrl("dinein");
                break;
            case DINEIN_QS:
                // For dine-in quick service, takeout and curbside the link notice shows while the
                // venue is open, takes no advance orders or has an advance date; otherwise the
                // advance notice replaces it. Its text is the pickup time summary with a "change"
                // button.
                showNotificationLinkView = coreModule.getCurrentVenue().isOpen() ||
                        !coreModule.getCurrentVenue().isAvailableOrderingInAdvance() ||
                        coreModule.getOrderingAdvanceDate() != null;
                showOrderingAdvanceView = !coreModule.getCurrentVenue().isOpen() &&
                        coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                        coreModule.getOrderingAdvanceDate() == null;
                _notificationAdvanceVisibility.postValue(isOrderingAdvanceNotificationShown());
                _notificationLinkVisibility.postValue(!isOrderingAdvanceNotificationShown());
                if (!isOrderingAdvanceNotificationShown()) {
                    _notificationLinkData.postValue(
                            new NotificationLinkData(
                                    getNotificationTitle(coreModule.getPickupTimeSelected(), "dine_in_qs"),
                                    resources.getString("change"),
                                    true));
                }

                configureOrderType.setTitle(OrderTypeEnum.DINEIN_QS.getName());
                configureOrderType.setIconAttrRes(R.attr.iconLargeDineIn);
                configureOrderType.setIconUrl("dinein");
                // Shared description rule: closed with no advance date gives "date not set", a
                // selected pickup time gives the order type description, and no pickup time gives
                // "closed".
                if (!coreModule.getCurrentVenue().isOpen() && coreModule.getOrderingAdvanceDate() == null) {
                    configureOrderType.setDescription(resources.getString("date_not_set"));
                } else if (pickupTime != null) {
                    configureOrderType.setDescription(OrderTypeUtil.getOrderTypeDescription(this.coreModule, orderType, pickupTime));
                } else {
                    configureOrderType.setDescription(resources.getString("closed"));
                }
                break;
            case TAKEOUT:
                // Same notification and description rules as dine-in quick service, with takeout
                // texts and icon.
                showNotificationLinkView = coreModule.getCurrentVenue().isOpen() ||
                        !coreModule.getCurrentVenue().isAvailableOrderingInAdvance() ||
                        coreModule.getOrderingAdvanceDate() != null;
                showOrderingAdvanceView = !coreModule.getCurrentVenue().isOpen() &&
                        coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                        coreModule.getOrderingAdvanceDate() == null;
                _notificationAdvanceVisibility.postValue(isOrderingAdvanceNotificationShown());
                _notificationLinkVisibility.postValue(!isOrderingAdvanceNotificationShown());

                if (!isOrderingAdvanceNotificationShown()) {
                    _notificationLinkData.postValue(
                            new NotificationLinkData(
                                    getNotificationTitle(coreModule.getPickupTimeSelected(), "takeout"),
                                    resources.getString("change"),
                                    true));
                }

                coreModule.getPickupTimes();
                configureOrderType.setTitle(OrderTypeEnum.TAKEOUT.getName());
                configureOrderType.setIconAttrRes(R.attr.iconLargeTakeout);
                configureOrderType.setIconUrl("takeout");
                if (!coreModule.getCurrentVenue().isOpen() && coreModule.getOrderingAdvanceDate() == null) {
                    configureOrderType.setDescription(resources.getString("date_not_set"));
                } else if (pickupTime != null) {
                    configureOrderType.setDescription(OrderTypeUtil.getOrderTypeDescription(this.coreModule, orderType, pickupTime));
                } else {
                    configureOrderType.setDescription(resources.getString("closed"));
                }
                break;
            case DELIVERY:
                // Delivery never shows the link notice. The advance notice appears when the
                // delivery venue cannot deliver now, the venue takes advance orders and no date is
                // chosen, or under the general closed-with-no-date rule.
                showNotificationLinkView = false;
                showOrderingAdvanceView = !coreModule.getCurrentVenue().isOpen()
                        && coreModule.getCurrentVenue().isAvailableOrderingInAdvance()
                        && coreModule.getOrderingAdvanceDate() == null;
                _notificationAdvanceVisibility.postValue((
                        !coreModule.getCurrentDeliveryVenue().isDeliverNowOrWillDeliver() && coreModule.getCurrentVenue().isAvailableOrderingInAdvance()
                                && coreModule.getOrderingAdvanceDate() == null)
                        || isOrderingAdvanceNotificationShown());
                DeliveryAddress deliveryAddress = coreModule.getCustomerDeliveryAddress();
                // The title joins formatted address and place, each blank when missing, so an
                // address without a place reads "address, ".
                String title = String.format("%s, %s",
                        deliveryAddress != null && deliveryAddress.getFormattedAddress() != null ? deliveryAddress.getFormattedAddress() : "",
                        deliveryAddress != null && deliveryAddress.getPlace() != null ? deliveryAddress.getPlace() : "");
                configureOrderType.setTitle(title);
                configureOrderType.setTitleMaxLines(1);
                configureOrderType.setIconAttrRes(R.attr.iconLargeDelivery);
                configureOrderType.setIconUrl("delivery");
                // The delivery time copies the ASAP flag of the selected pickup time.
                if (pickupTime != null) {
                    coreModule.getSelectedDeliveryTime().setASAP(pickupTime.isASAP());
                }

                // Description: "date not set" when the venue is closed without a date, or when an
                // advance date is needed because the delivery venue cannot deliver now or is
                // missing; otherwise the description of the selected delivery time.
                if (!coreModule.getCurrentVenue().isOpen() && coreModule.getOrderingAdvanceDate() == null) {
                    configureOrderType.setDescription(resources.getString("date_not_set"));
                } else if (coreModule.getCurrentDeliveryVenue() != null && !coreModule.getCurrentDeliveryVenue().isDeliverNowOrWillDeliver() &&
                        coreModule.getCurrentDeliveryVenue().getVenue().isAvailableOrderingInAdvance() && coreModule.getOrderingAdvanceDate() == null) {
                    configureOrderType.setDescription(resources.getString("date_not_set"));
                } else if (coreModule.getCurrentDeliveryVenue() == null && coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                        coreModule.getOrderingAdvanceDate() == null) {
                    configureOrderType.setDescription(resources.getString("date_not_set"));
                } else {
                    configureOrderType.setDescription(OrderTypeUtil.getOrderTypeDescription(this.coreModule, orderType, coreModule.getSelectedDeliveryTime()));
                }
                break;
            case CURBSIDE:
                // Same notification and description rules as takeout, with curbside texts and
                // icon.
                showNotificationLinkView = coreModule.getCurrentVenue().isOpen() ||
                        !coreModule.getCurrentVenue().isAvailableOrderingInAdvance() ||
                        coreModule.getOrderingAdvanceDate() != null;
                showOrderingAdvanceView = !coreModule.getCurrentVenue().isOpen() &&
                        coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                        coreModule.getOrderingAdvanceDate() == null;
                _notificationAdvanceVisibility.postValue(isOrderingAdvanceNotificationShown());
                _notificationLinkVisibility.postValue(!isOrderingAdvanceNotificationShown());
                if (!isOrderingAdvanceNotificationShown()) {
                    _notificationLinkData.postValue(
                            new NotificationLinkData(
                                    getNotificationTitle(coreModule.getPickupTimeSelected(), "order_type_curbside"),
                                    resources.getString("change"),
                                    true));
                }

                configureOrderType.setTitle(OrderTypeEnum.CURBSIDE.getName());
                configureOrderType.setIconAttrRes(R.attr.iconCurbside);
                configureOrderType.setIconUrl("curbside");
                if (!coreModule.getCurrentVenue().isOpen() && coreModule.getOrderingAdvanceDate() == null) {
                    configureOrderType.setDescription(resources.getString("date_not_set"));
                } else if (pickupTime != null) {
                    configureOrderType.setDescription(OrderTypeUtil.getOrderTypeDescription(this.coreModule, orderType, pickupTime));
                } else {
                    configureOrderType.setDescription(resources.getString("closed"));
                }
                break;
            case FOODSPOT:
                Foodspot foodspot = coreModule.getCurrentFoodspot();
                // A closed foodspot at a venue without advance ordering fires the closed message
                // and returns before the card is posted, leaving the previous card on screen.
                if (!coreModule.isFoodspotOpen()
                        && !coreModule.getCurrentVenue().isAvailableOrderingInAdvance()) {
                    _showFoodspotClosedMessage.call();
                    return;
                }
                showNotificationLinkView = coreModule.getCurrentVenue().isOpen() ||
                        !coreModule.getCurrentVenue().isAvailableOrderingInAdvance() ||
                        coreModule.getOrderingAdvanceDate() != null;
                // Unlike the other types, the advance flag here ignores whether the venue is open.
                showOrderingAdvanceView = coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                        coreModule.getOrderingAdvanceDate() == null;
                _notificationAdvanceVisibility.postValue(
                        (coreModule.getCurrentVenue().isOpen() &&
                                coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                                coreModule.getOrderingAdvanceDate() == null &&
                                !coreModule.isFoodspotOpen())
                                || isOrderingAdvanceNotificationShown());
                configureOrderType.setTitle(foodspot.getName());
                configureOrderType.setTitleMaxLines(1);
                configureOrderType.setIconAttrRes(R.attr.iconLargeFoodspot);
                configureOrderType.setIconUrl("foodspot");
                // The link notice shows only with a selected pickup time, as plain foodspot text
                // with no button label and the last flag false.
                _notificationLinkVisibility.postValue(coreModule.getPickupTimeSelected() != null);

                if (coreModule.getPickupTimeSelected() != null) {
                    String foodspotNotificationLinkText = getFoodspotNotificationLinkText(coreModule.getPickupTimeSelected());
                    _notificationLinkData.postValue(
                            new NotificationLinkData(
                                    foodspotNotificationLinkText,
                                    "",
                                    false));
                }

                // The foodspot description follows the same rule as the advance notice: "date not
                // set" when closed without a date, or when open with advance ordering, no date and
                // a closed foodspot; otherwise the selected delivery time description.
                if (!coreModule.getCurrentVenue().isOpen() && coreModule.getOrderingAdvanceDate() == null) {
                    configureOrderType.setDescription(resources.getString("date_not_set"));
                } else if (coreModule.getCurrentVenue().isOpen() && coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                        coreModule.getOrderingAdvanceDate() == null && !coreModule.isFoodspotOpen()) {
                    configureOrderType.setDescription(resources.getString("date_not_set"));
                } else {
                    configureOrderType.setDescription(OrderTypeUtil.getOrderTypeDescription(this.coreModule, orderType, coreModule.getSelectedDeliveryTime()));
                }
                break;
        }

        // Every posted card gets the "change" link.
        configureOrderType.setLink(resources.getString("change"));
        _configureOrderTypeUpdate.postValue(configureOrderType);
    }

    /**
     * Static, so it reads the venue and strings through the singletons rather than this instance.
     * No pickup time gives null, as does a non-ASAP time without a date. ASAP uses today's text
     * with the active preparation minutes; a scheduled time uses the "today" or "other date" text,
     * both with the short time of the pickup date shifted by the venue timezone offset.
     */
    private static String getNotificationTitle(PickupTime pickupTime, String orderType) {
        StringResourceManager stringResourceManager = StringResourceManager.get();
        Venue venue = MenuCoreModule.get().getCurrentVenue();
        String modifiedString = null;
        if (pickupTime == null) {
            return null;
        }

        if (pickupTime.isASAP()) {
            Calendar calendar = Calendar.getInstance();
            Date pickupDate = DateUtils.getDateWithTimezone(venue.getTimezone().getOffset(),
                    calendar.getTime());
            modifiedString = stringResourceManager.getString("snack_bar_order_settings_today_asap",
                    new StringResourceParameter("order_type", stringResourceManager.getString(orderType)),
                    new StringResourceParameter("date", createTimeForAsap(pickupDate, true)),
                    new StringResourceParameter("time", String.valueOf(getCurrentActivePickupTime(venue, pickupTime))));

        } else if (pickupTime.getDate() != null) {
            Date currentDate = Calendar.getInstance().getTime();
            Calendar pickupDateCalendar = Calendar.getInstance();
            pickupDateCalendar.setTime(pickupTime.getDate());
            Date pickupDate = DateUtils.getDateWithTimezone(venue.getTimezone().getOffset(),
                    pickupDateCalendar.getTime());
            if (DateUtils.compareDates(currentDate, pickupDate)) {
                modifiedString = stringResourceManager.getString("snack_bar_order_settings_today_scheduled",
                        new StringResourceParameter("order_type", stringResourceManager.getString(orderType)),
                        new StringResourceParameter("date", createTimeForAsap(pickupDate, true)),
                        new StringResourceParameter("time", DateFormat.getTimeInstance(DateFormat.SHORT).format(pickupDate)));
            } else {
                modifiedString = stringResourceManager.getString("snack_bar_order_settings_date_scheduled",
                        new StringResourceParameter("order_type", stringResourceManager.getString(orderType)),
                        new StringResourceParameter("date", createTimeForAsap(pickupDate, false)),
                        new StringResourceParameter("time", DateFormat.getTimeInstance(DateFormat.SHORT).format(pickupDate)));
            }
        }
        return modifiedString;
    }

    /**
     * -1 marks a slot without a calculated preparation time. Example: a stored value of 25 returns
     * 25; -1, or no slot, returns the venue pickup time such as 15.
     */
    private static int getCurrentActivePickupTime(Venue venue, PickupTime pickupTime) {
        return pickupTime != null && pickupTime.getCalculationPreparationTime() != -1
                ? pickupTime.getCalculationPreparationTime()
                : venue.getPickupTime();
    }

    /**
     * Same rule for delivery, falling back to the pickup time of the delivery venue's venue.
     */
    private static int getCurrentActiveDeliveryPickupTime(DeliveryVenue venue, PickupTime pickupTime) {
        return pickupTime != null && pickupTime.getCalculationPreparationTime() != -1
                ? pickupTime.getCalculationPreparationTime()
                : venue.getVenue().getPickupTime();
    }

    /**
     * Only dine-in quick service, takeout and curbside count; null and every other type return
     * false.
     */
    public boolean isChangeablePickupType(@Nullable OrderType orderType) {
        return orderType != null && (orderType.getType() == OrderType.Type.DINEIN_QS ||
                orderType.getType() == OrderType.Type.TAKEOUT ||
                orderType.getType() == OrderType.Type.CURBSIDE);
    }

    /**
     * Formatting is left to DateUtils; the Calendar round trip passes the same instant.
     */
    private static String createTimeForAsap(Date time, boolean isDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        return DateUtils.formatStatusOrderingInAdvanceHeader(
                calendar.getTime(), isDate);
    }

    /**
     * Requires the remote config flag, the venue setting and the order type setting together; the
     * venue and order type must be present.
     */
    private boolean isSmartOrderAvailable() {
        boolean isSmartOrderEnabledFromRemoteConfig = firebaseRemoteConfig.getBoolean(SMART_ORDER_REMOTE_CONFIG_KEY);
        boolean isSmartOrderEnabledFromVenueConfig = coreModule.getCurrentVenue().isSmartOrdersEnabled();
        boolean isCurrentOrderTypeSmartOrderEnabled = coreModule.getCurrentOrderType().isSmartOrderType();
        return isSmartOrderEnabledFromVenueConfig && isSmartOrderEnabledFromRemoteConfig && isCurrentOrderTypeSmartOrderEnabled;
    }

    /**
     * When available, a saved travel type is restored first and the travel type view initialised;
     * curbside forces driving, other types attach the listener with the current travel type. The
     * section collapses when the user is already near the venue or
     * isCashEnabledAndAcceptingOrdersThatAreNotPaid holds, and always when smart ordering is
     * unavailable. getETA calls back into this method, but it sets a travel model first, so
     * checkSavedTravelType does not start another request.
     */
    private void handleSmartOrders() {
        if (isSmartOrderAvailable()) {
            checkSavedTravelType();
            _initTravelType.call();
            if (coreModule.getCurrentOrderType() != null && coreModule.getCurrentOrderType().getType() == OrderType.Type.CURBSIDE) {
                _clearTravelTypeListener.call();
                switchTravelTypeToDriving();
            } else {
                _addTravelTypeListener.postValue(helper.getTravelingTypeModel() != null ? helper.getTravelingTypeModel().getTravelType() : null);
            }
            updateSmartOrderSectionProperly();

            if (isCurrentLocationNearVenue()) {
                _hideTravelTypeExpandView.call();
                helper.setSmartOrderExpanded(false);
            }

            if (isCashEnabledAndAcceptingOrdersThatAreNotPaid()) {
                _hideTravelTypeExpandView.call();
                helper.setSmartOrderExpanded(false);
            }
        } else {
            _hideTravelTypeExpandView.call();
            helper.setSmartOrderExpanded(false);
        }
    }

    /**
     * Runs only when helper has no travel model yet: it installs the saved type without an ETA,
     * marks it received, and requests an ETA, driving for curbside, with shouldRefreshSmartOrder
     * true.
     */
    private void checkSavedTravelType() {
        TravelTypeModel.TravelType travelType = Preferences.getSmartOrderTravelType(getApplication());
        if (travelType != null && helper.getTravelingTypeModel() == null) {
            helper.setTravelingTypeModel(
                    new TravelTypeModel(travelType, null)
            );
            isTravelTypeReceived = true;
            if (coreModule.getCurrentOrderType().getType() == OrderType.Type.CURBSIDE) {
                getETA(TravelTypeModel.TravelType.DRIVING, true);
            } else {
                getETA(travelType, true);
            }
        }
    }

    /**
     * Stores the current travel type so checkSavedTravelType and getTravelType can restore it.
     */
    private void saveTravelType() {
        if (helper.getTravelingTypeModel() != null) {
            Preferences.setSmartOrderTravelType(getApplication(), helper.getTravelingTypeModel().getTravelType());
        }
    }

    /**
     * Only an existing non-driving model is switched, so repeated curbside refreshes do not
     * request the ETA again.
     */
    private void switchTravelTypeToDriving() {
        if (helper.getTravelingTypeModel() != null && helper.getTravelingTypeModel().getTravelType() != TravelTypeModel.TravelType.DRIVING) {
            helper.setTravelingTypeModel(new TravelTypeModel(TravelTypeModel.TravelType.DRIVING, null));
            saveTravelType();
            getETA(TravelTypeModel.TravelType.DRIVING, false);
        }
    }

    /**
     * With a travel model and location enabled the title is the travel mode, a bullet and the ETA
     * rounded to whole minutes, e.g. 12.6 becomes 13, or "-" without an ETA; curbside always reads
     * driving. The section expands automatically once, after a travel type arrives while the smart
     * order preference is on. Without location, the section and both flags are reset.
     */
    private void updateSmartOrderSectionProperly() {
        _checkPermission.call();
        if (helper.getTravelingTypeModel() != null && isLocationEnabled) {
            StringBuilder travelingTitle = new StringBuilder();
            travelingTitle.append(coreModule.getCurrentOrderType().getType() == OrderType.Type.CURBSIDE ? getTravelingTitle(TravelTypeModel.TravelType.DRIVING) : getTravelingTitle(helper.getTravelingTypeModel().getTravelType()))
                    .append(" \u2022 ");

            if (helper.getTravelingTypeModel().getEta() != null) {
                travelingTitle
                        .append(
                                StringUtils.getHoursMinutesFromMinutes(
                                        (long) Math.round(helper.getTravelingTypeModel().getEta().doubleValue())
                                )
                        );
            } else {
                travelingTitle.append("-");
            }

            _travelTypeTitleUpdate.postValue(travelingTitle.toString());

            if (!isAlreadyExpanded && isTravelTypeReceived && Preferences.isSmartOrderEnabled(getApplication())) {
                isTravelTypeReceived = false;
                isAlreadyExpanded = true;
                helper.setSmartOrderExpanded(true);
                _smartOrderExpandSectionStateUpdate.postValue(true);
                _smartOrderExpandSectionViewUpdate.postValue(true);
            }

        } else if (!isLocationEnabled) {
            isTravelTypeReceived = false;
            isAlreadyExpanded = false;
            helper.setSmartOrderExpanded(false);
            _smartOrderExpandSectionStateUpdate.postValue(false);
            _smartOrderExpandSectionViewUpdate.postValue(false);
        }
    }

    /**
     * Any value other than cycling or driving, walking included, gets the walking title.
     */
    public String getTravelingTitle(TravelTypeModel.TravelType travelType) {
        switch (travelType) {
            case CYCLING:
                return resources.getString("cycling");
            case DRIVING:
                return resources.getString("driving");
            default:
                return resources.getString("walking");
        }
    }

    /**
     * The discount row shows when the venue is open or will open, has discounts, rewards or
     * promotions and allows ordering, except for a closed dine-in venue that will open; or
     * whenever the program is one of the four listed loyalty types. Without a venue it is hidden.
     */
    private void handleAddDiscount() {
        Venue venue = coreModule.getCurrentVenue();
        OrderType.Type orderType = coreModule.getCurrentOrderType().getType();
        if (venue == null) {
            _discountVisibility.postValue(false);
            return;
        }

        boolean hasDiscounts = venue.hasDiscounts() && coreModule.hasCoupons();
        boolean hasRewards = venue.hasLoyalty() && coreModule.hasRewards();
        boolean hasPromotions = venue.hasPromotions();
        boolean isOpenOrWillBeOpen = venue.isOpenOrWillBeOpen();
        boolean isClosed = !venue.isOpen();
        boolean hasOrderType = coreModule.getCurrentOrderType() != null;
        boolean isDineIn = orderType == OrderType.Type.DINEIN;
        Foodspot foodspot = coreModule.getCurrentFoodspot();

        if ((isOpenOrWillBeOpen && (hasDiscounts
                || hasRewards
                || hasPromotions) && !venue.isOrderingDisabled())
                && !(isClosed && venue.isWillOpen() && hasOrderType && isDineIn)
                || (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY
                || coreModule.getProgramType() == ProgramType.SURPRISE_AND_DELIGHT
                || coreModule.getProgramType() == ProgramType.POINTS_UNLOCK_REDEEMABLE
                || coreModule.getProgramType() == ProgramType.POINTS_BASED_REWARDS)) {
            _discountVisibility.postValue(true);
            DiscountInfo discountInfo = new DiscountInfo();
            discountInfo.setDividerStyle(2);
            discountInfo.setTitleMaxLines(1);
            discountInfo.setTitle(coreModule.getDiscountViewInfoTitle());
            discountInfo.setIconRes(R.attr.iconDiscount);
            // A foodspot with a discount or subsidy shows it as non-clickable text; a subsidy
            // takes precedence over the percentage.
            if (isFoodspotOrder() && foodspot != null &&
                (foodspot.getDiscountPercent() > 0 || foodspot.getSubsidy() > 0)) {
                discountInfo.setInfoText("");
                StringResourceParameter percentParam = new StringResourceParameter("number",
                        DiscountUtils.getPercentValueString(foodspot.getDiscountPercent()));
                String description = foodspot.getSubsidy() > 0
                        ? resources.getString("foodspot_subsidy_amount",
                                new StringResourceParameter("subsidy_amount",
                                        CurrencyUtils.getFormattedLocalizedCurrency(foodspot.getSubsidy())))
                        : resources.getString("foodspot_discount_description", percentParam);
                discountInfo.setDescriptionText(description);

                discountInfo.setEnabledClickListener(false);
                discountInfo.setBackgroundColor(R.attr.backgroundDefault);
            } else {
                // A direct promo code shows its code with "details". Otherwise a discount in the
                // cart shows its name with "remove" under the menu loyalty program and "details"
                // outside it; no discount shows "add".
                if (!coreModule.isMenuLoyaltyProgram() && coreModule.hasDirectPromo()) {
                    discountInfo.setDescriptionText(
                            resources.getString("promo_code_code",
                                    new StringResourceParameter("promo_code", coreModule.getDirectPromo())
                            )
                    );
                    discountInfo.setInfoText(resources.getString("details"));
                    discountInfo.setEnabledClickListener(true);
                } else {
                    DiscountItem discountItem = getDiscountInCart();
                    discountInfo.setInfoText(
                            discountItem != null
                                    ? coreModule.isMenuLoyaltyProgram() ? resources.getString("remove")
                                    : resources.getString("details")
                                    : resources.getString("add")
                    );

                    discountInfo.setDescriptionText(discountItem != null ? discountItem.getName() : null);
                    discountInfo.setEnabledClickListener(true);
                }
            }
            // The credits row is filled only for convert-to-currency programs with pending punch
            // loyalty credits.
            if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY && coreModule.getLoyaltyModule() instanceof PunchLoyaltyModule && ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).hasCreditsToBeUsed()) {
                discountInfo.setCreditsToBeUsed(handleAddCredit());
            } else {
                discountInfo.setCreditsToBeUsed(null);
            }

            _discountViewInfo.postValue(discountInfo);
        } else {
            _discountVisibility.postValue(false);
        }
        // Discount conditions are refreshed after each row update, using an order count of 0 when
        // fetching it fails.
        coreModule.getOrderCount(
                response -> {updateDiscountConditions(response.getOrderCount());},
                error -> {updateDiscountConditions(0);});

    }

    /**
     * Same condition as the credits row in handleAddDiscount; returns null otherwise.
     */
    public CreditsToBeUsed handleAddCredit() {
        CreditsToBeUsed creditsToBeUsed;
        if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY && coreModule.getLoyaltyModule() instanceof PunchLoyaltyModule && ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).hasCreditsToBeUsed()) {
            creditsToBeUsed = new CreditsToBeUsed();
            creditsToBeUsed.setShowCreditsToBeUsed(((PunchLoyaltyModule) coreModule.getLoyaltyModule()).hasCreditsToBeUsed());
            creditsToBeUsed.setCreditsToBeUsedAmount(CurrencyUtils.getFormattedLocalizedCurrency(((PunchLoyaltyModule) coreModule.getLoyaltyModule()).getCreditsToBeUsed()));
            creditsToBeUsed.setCreditsToBeUsedTitle(resources.getString("credit_to_be_used"));
        } else {
            creditsToBeUsed = null;
        }

        return creditsToBeUsed;
    }

    /**
     * Disables the row click first. Branches are tried in order: an active punch reward or cash
     * code, a direct promo, a discount in the cart, discount cards, pending credits, then adding a
     * discount. The informational branches re-enable the row; the remove and add branches leave it
     * disabled until removeDiscountDiscard or onResume.
     */
    public void startAddDiscount() {
        _discountClickable.postValue(false);
        if (coreModule.isPunchLoyaltyProgram() && coreModule.hasActiveRewardOrCashRedemptionCode()) {
            _activeDiscountAlertDialog.postValue(new Pair<>(
                    resources.getString("offer_already_added_dialog_title"),
                    resources.getString("offer_or_reward_already_added_dialog_message")));
            _discountClickable.postValue(true);
        } else if (!coreModule.isMenuLoyaltyProgram() && coreModule.hasDirectPromo()) {
            _showDiscountDetailsForPromoCode.postValue(coreModule.getDirectPromoAsDiscount());
            _discountClickable.postValue(true);
        } else if (getDiscountInCart() != null) {

            analyticsCallback.logEventData(new EventData.Builder(com.dorrifen.menuwhite.models.analytics.type.OrderType.REMOVE_DISCOUNT)
                    .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplication()), LinkLocations.REMOVE_BUTTON.value(getApplication()))
                    .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplication()), getApplication().getString(getScreenName()))
                    .addCustomAttributes(Utils.getAnalyticsAttributesForVenue(getApplication(), coreModule.getCurrentVenue())).build());

            // Under the menu loyalty program removal asks for confirmation with a reward or offer
            // dialog; otherwise the discount's details are shown, in the punch variant when it
            // lacks automatic flow support.
            boolean isReward = getDiscountInCart().getType() == DiscountType.REWARD;
            if (coreModule.isMenuLoyaltyProgram()) {
                if (isReward) {
                    _showRemoveRewardDialog.call();
                } else {
                    _showRemoveOfferDialog.call();
                }
            } else {
                if (!coreModule.isMenuLoyaltyProgram() &&
                        !getDiscountInCart().isHasAutomaticFlowSupport()) {
                    _showDiscountDetailsPunch.postValue(getDiscountInCart());
                } else {
                    _showDiscountDetails.postValue(getDiscountInCart());
                }
            }
        } else if (coreModule.hasDiscountCards()) {
            _showDiscountCardsActiveError.call();
            _discountClickable.postValue(true);
        } else if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY && coreModule.getLoyaltyModule() instanceof PunchLoyaltyModule && ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).hasCreditsToBeUsed()) {
            _showRemoveCredit.call();
        } else {

            analyticsCallback.logEventData(new EventData.Builder(com.dorrifen.menuwhite.models.analytics.type.OrderType.ADD_DISCOUNT)
                    .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplication()), LinkLocations.ADD_BUTTON.value(getApplication()))
                    .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplication()), getApplication().getString(getScreenName()))
                    .addCustomAttributes(Utils.getAnalyticsAttributesForVenue(getApplication(), coreModule.getCurrentVenue())).build());

            _addDiscount.call();
        }
    }

    public void showAddPromotin() {
        _addPromotion.call();
    }

    /**
     * Runs after the user confirms. The discount is removed from the list coreModule.getCart()
     * returns, and filteredItems is rebuilt from that same list before totals are recalculated.
     */
    public void removeDiscountConfirm() {
        DiscountItem discountItem = getDiscountInCart();
        if (discountItem == null) {
            return;
        }
        List<ItemInterface> cartItems = coreModule.getCart();
        // log removing of discount item after click on "yes" only
        logDiscountRemoving(discountItem);
        cartItems.remove(discountItem);
        handleAddDiscount();
        filterItems(cartItems);
        _refreshCartItems.postValue(filteredItems);
        callCalculations();
    }

    /**
     * Cancelling a removal only makes the discount row clickable again.
     */
    public void removeDiscountDiscard() {
        _discountClickable.postValue(true);
    }

    /**
     * The currency code is empty when there is no venue or currency.
     */
    private void logDiscountRemoving(DiscountItem discountInCart) {
        Venue venue = coreModule.getCurrentVenue();
        Currency currency = venue != null ? venue.getCurrency() : null;
        analyticsCallback.logEventData(new EventData.Builder(com.dorrifen.menuwhite.models.analytics.type.OrderType.REMOVE_DISCOUNT_FROM_CART)
                .addCartItem(discountInCart, currency != null ? currency.getCode() : "")
                .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplication()), LinkLocations.REMOVE_BUTTON.value(getApplication()))
                .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplication()), getApplication().getString(getScreenName()))
                .addCustomAttributes(Utils.getAnalyticsAttributesForVenue(getApplication(), coreModule.getCurrentVenue())).build());
    }

    public boolean isVisibleTipComponent() {
        return coreModule.isTipAvailable();
    }

    public boolean isDefaultBiggerThenZero() {
        return coreModule.getCurrentOrderType() != null && coreModule.getCurrentOrderType().getTipDefault() > 0;
    }

    /**
     * Slider limits come from the order type; it is visible only when tips are available and the
     * total helper holds is above 0, so it follows the most recent handleTotalData.
     */
    private void handleTipData() {
        if (coreModule.getCurrentOrderType() == null) return;
        int tipMax = coreModule.getCurrentOrderType().getTipMax();
        int tipDefault = coreModule.getCurrentOrderType().getTipDefault();
        helper.setMaxTipProgress(tipMax);
        _tipSliderUpdate.postValue(
                new TipSliderData(
                        isVisibleTipComponent() && (helper.getTotal() > 0),
                        tipDefault,
                        tipMax));
    }

    public boolean isReadyForCalculateTip(boolean isReadyForCalculateTip) {
        return isReadyForCalculateTip;
    }

    public boolean isStartedSwiping(boolean isStartedSwiping) {
        return isStartedSwiping;
    }

    /**
     * Amount mode stores the value times 100, so 2.5 becomes 250.0; percentage mode stores the
     * progress. Rows are redrawn at once from the previous calculations, then a new request is
     * sent, which is skipped while another is in flight.
     */
    public void onTipSliderProgressChanged(double currentProgress, boolean isAmountTipType) {
        coreModule.setTipPercentage(!isAmountTipType);
        if (isAmountTipType) {
            helper.setTipAmount(currentProgress * 100);
        } else {
            helper.setTipProgress(currentProgress);
        }
        handleCalculationsData(helper.getCalculations());
        handlePlaceOrderViewType(helper.getCalculations());
        handleTotalData(helper.getCalculations());
        callCalculations();
    }

    /**
     * Null calculations leave the rows unchanged.
     */
    private void handleCalculationsData(Calculations calculations) {
        if (calculations == null) {
            return;
        }
        List<Pair<String, String>> calculationList = new ArrayList<>();
        calculationList.add(
                new Pair<>(
                        resources.getString("subtotal"),
                        CurrencyUtils.getFormattedLocalizedCurrency(calculations.getSubtotal())
                )
        );

        float vatExemption = calculations.getTaxExemption();
        // The VAT row shows tax plus exemption, and the exemption follows as a negative row; e.g.
        // tax 2.0 and exemption 0.5 show 2.5 and -0.5.
        if (ResourceManager.showVatOnCalculations(getApplication())) {
            float vatTax = calculations.getTax() + vatExemption;
            String vatName = createVatString(calculations);
            String vatValue = CurrencyUtils.getFormattedLocalizedCurrency(vatTax);
            calculationList.add(
                    new Pair<>(vatName, vatValue));
        }

        if (vatExemption > 0) {
            calculationList.add(
                    new Pair<>(resources.getString("vat_exemption"),
                            "-" + CurrencyUtils.getFormattedLocalizedCurrency(vatExemption)));
        }

        // Discount
        if (calculations.getDiscount() > 0) {
            String discountString = createDiscountString();
            String discountValue = "-" + CurrencyUtils.getFormattedLocalizedCurrency(calculations.getDiscount());
            calculationList.add(new Pair(
                    discountString,
                    discountValue
            ));
        }

        // Delivery and foodspot orders add the delivery fee, shown as free when exactly 0, and the
        // surcharge for orders below the minimum when positive.
        if (coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY
                || coreModule.getCurrentOrderType().getType() == OrderType.Type.FOODSPOT) {
            calculationList.add(
                    new Pair(
                            resources.getString("delivery_fee"),
                            calculations.getDeliveryFee() == 0 ? resources.getString("price_free")
                                    : CurrencyUtils.getFormattedLocalizedCurrency(calculations.getDeliveryFee())
                    )
            );

            if (calculations.getMinimumSurcharge() > 0) {
                calculationList.add(
                        new Pair(
                                resources.getString("fee_for_orders_below",
                                        new StringResourceParameter("minimum_amount", CurrencyUtils.getFormattedLocalizedCurrency(coreModule.getCurrentDeliveryVenue().getMinimalOrderAmount()))),
                                CurrencyUtils.getFormattedLocalizedCurrency(calculations.getMinimumSurcharge())

                        )
                );
            }
        }

        // The tip row also pushes the tip to the slider and the subtotal to helper; a negative
        // total leaves it out.
        double tip = helper.getCurrentTip(calculations.getTip());
        if (isVisibleTipComponent() && calculations.getTotal() >= 0) {
            calculationList.add(
                    new Pair<>(
                            resources.getString("tip"),
                            CurrencyUtils.getFormattedLocalizedCurrency(tip)
                    )
            );
            _viewCalculationsTips.postValue(tip);
            helper.setSubtotal(calculations.getSubtotal());
        }

        _viewCalculationsUpdate.postValue(calculationList);
    }

    /**
     * An empty list is posted when there is no subsidy so earlier rows are cleared; the subsidy
     * shows as a negative amount.
     */
    private void handleSubsidyCalculations(Calculations calculations) {
        if (calculations == null) {
            return;
        }
        List<Pair<String, String>> calculationList = new ArrayList<>();

        if (calculations.getSubsidy() > 0) {
            calculationList.add(new Pair<>(resources.getString("subsidy"),
                "-" + CurrencyUtils.getFormattedLocalizedCurrency(calculations.getSubsidy())));
        }

        _subsidyCalculationData.postValue(calculationList);
    }

    /**
     * With a subsidy the user sees what remains to pay, the amount for payment; otherwise an empty
     * list.
     */
    private void handleSubsidyTotal(Calculations calculations) {
        if (calculations == null) {
            return;
        }
        List<Pair<String, String>> calculationList = new ArrayList<>();

        if (calculations.getSubsidy() > 0) {
            calculationList.add(new Pair<>(resources.getString("youll_pay"),
                    CurrencyUtils.getFormattedLocalizedCurrency(calculations.getAmountForPayment())));
        }

        _subsidyTotalData.postValue(calculationList);
    }

    /**
     * Label priority: discount cards, with their percentage when positive; a foodspot percentage;
     * a whole-order percentage discount in the cart; otherwise the plain label.
     */
    private String createDiscountString() {
        if (isDiscountCardsEnabled() && coreModule.hasDiscountCards()) {
            double value = coreModule.getSelectedDiscountCardType().getDiscountValue();
            String discountValue = value > 0 ? String.format(" (%s)", DiscountUtils.getPercentageString((float) value)) : "";
            return resources.getString("discount_cards") + discountValue;
        } else if (coreModule.getCurrentFoodspot() != null && coreModule.getCurrentFoodspot().getDiscountPercent() > 0) {
            String discountValue = String.format(" (%s)",
                    DiscountUtils.getPercentageString(coreModule.getCurrentFoodspot().getDiscountPercent()));
            return resources.getString("discount") + discountValue;
        } else {
            DiscountItem discountItem = getDiscountInCart();
            // A percentage discount on the whole order shows its percentage
            if (discountItem != null && discountItem.isPercentageOff() && discountItem.isAppliedToWholeOrder()) {
                String value = DiscountUtils.getPercentValueString(discountItem.getReductionPercentage());
                return resources.getString("order_percentage_discount", new StringResourceParameter("value", value));
            }
            return resources.getString("discount");
        }
    }

    /**
     * Rates are joined with "% & " between them and nothing after the last, so [10, 20] yields
     * "10% & 20"; an empty rate list yields an empty value.
     */
    private String createVatString(Calculations calculations) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < calculations.getTaxRates().size(); i++) {
            stringBuilder.append(calculations.getTaxRates().get(i));
            if (i != calculations.getTaxRates().size() - 1) {
                stringBuilder.append("% & ");
            }
        }
        return resources.getString("vat", new StringResourceParameter("vat_values", stringBuilder.toString()));
    }

    /**
     * The total goes to helper first because handleTipData and handleButtonPlaceOrder decide
     * slider visibility from helper.getTotal().
     */
    private void handleTotalData(Calculations calculations) {
        if (calculations == null) {
            return;
        }
        List<Pair<String, String>> calculationList = new ArrayList<>();
        helper.setTotal(calculations.getTotal());
        calculationList.add(
                new Pair<>(
                        resources.getString("total"),
                        CurrencyUtils.getFormattedLocalizedCurrency(helper.getTotal())
                )
        );
        _viewTotalUpdate.postValue(new TotalCartItemsData(helper.getTotal(), calculationList));
    }

    /**
     * A newly chosen travel type is saved; when its ETA is shorter than the venue pickup time the
     * shared flag is cleared and the short-ETA dialog shown before the section is refreshed.
     */
    private void handleTravelType(TravelTypeModel model) {
        isTravelTypeReceived = true;
        helper.setTravelingTypeModel(model);
        saveTravelType();

        if (isETALessMinPreparationTime()) {
            coreModule.shouldShowETALessTimeDialog = false;
            _showETALessMinPreparationTimeDialog.call();
        }
        handleSmartOrders();
    }

    /**
     * A cancelled or empty result turns the smart order preference off only when no travel type
     * exists yet.
     */
    public void onTravelTypeSelected(boolean isResultOK, Intent data) {
        if (isResultOK && data != null) {
            TravelTypeModel model = data.getParcelableExtra("bundle_traveling_model");
            handleTravelType(model);
        } else {
            if (helper.getTravelingTypeModel() == null) {
                Preferences.setSmartOrderEnabled(getApplication(), false);
            }
        }
    }

    /**
     * A non-full-service area drops the selected table. When the loaded menu differs from the
     * venue's menu, the user goes to the menu screen or sees the delivery closed message, and
     * nothing else runs.
     */
    public void onOrderTypeSelected(boolean updateUi) {
        if (coreModule.getCurrentArea() != null) {
            if (coreModule.getCurrentArea().getAreaType() != Area.Type.FULL_SERVICE) {
                coreModule.clearCurrentSingularPoint();
            }
            if (coreModule.hasMenuId()
                    && coreModule.getCurrentVenue() != null
                    && coreModule.getMenuId() != coreModule.getCurrentVenue().getMenuId()) {
                if (!coreModule.getCurrentDeliveryVenue().isDeliverNowOrWillDeliver()) {
                    _showDeliveryClosedMessage.call();
                } else {
                    _goToMenuScreen.call();
                }
                return;
            }
        }

        // When the order type differs from the one stored with the cart, prices are refreshed and
        // each updated item's cart position posted; the first filtered entry with a matching id is
        // used.
        if (coreModule.getCurrentOrderType() != null
                && coreModule.getCurrentOrderTypeInCart() != null
                && coreModule.getCurrentOrderType().getType() != coreModule.getCurrentOrderTypeInCart().getType()) {
            menuController.refreshPriceForCartItems(
                    filteredItems.stream().map(OrderSummaryAdapterItem::getItem).collect(Collectors.toList())
                    , cartItem -> {
                        OrderSummaryAdapterItem filteredOrderSummaryItem = filteredItems.stream()
                                .filter(item -> {
                                    return item.getItem().getId() == cartItem.getId();
                                })
                                .findFirst()
                                .orElse(null);
                        if (filteredOrderSummaryItem != null) {
                            _refreshCartItem.postValue(filteredOrderSummaryItem.getPositionInCart());
                        }
                        return null;
                    });
        }
        // The cart then records the new order type; without a venue or area the user goes back to
        // the menu.
        coreModule.updateCurrentOrderTypeInCart(coreModule.getCurrentOrderType());
        if (coreModule.getCurrentVenue() == null || coreModule.getCurrentArea() == null) {
            _goToMenuScreen.call();
            return;
        }
        // Refresh order: tip limits, calculations, order type data, cart list, item status and
        // button; updateUi adds another card build on top of the one handleOrderTypeData posts.
        handleTipData();
        callCalculations();
        handleOrderTypeData();
        updateAdapterByCartItems();
        handleItemsStatus();
        handleButtonPlaceOrder();
        if (updateUi) {
            updateOrderTypeCard(new ConfigureOrderType());
        }
    }

    /**
     * True when an ETA exists and is below the venue pickup time, e.g. an ETA of 8 against 15.
     */
    private boolean isETALessMinPreparationTime() {
        return helper.getTravelingTypeModel() != null &&
                helper.getTravelingTypeModel().getEta() != null &&
                helper.getTravelingTypeModel().getEta() < coreModule.getCurrentVenue().getPickupTime();
    }

    /**
     * The user location is preferred over the current location; without either the user counts as
     * not near. Location.distanceTo gives meters, compared with the tracking worker's store
     * distance.
     */
    private boolean isCurrentLocationNearVenue() {
        Venue venue = coreModule.getCurrentVenue();
        Location location = coreModule.getUserLocation() != null
                ? coreModule.getUserLocation()
                : coreModule.getCurrentLocation() != null ? coreModule.getCurrentLocation().getLocation() : null;
        if (location == null) {
            return false;
        }
        Location locationA = new Location("");
        locationA.setLatitude(location.getLatitude());
        locationA.setLongitude(location.getLongitude());

        Location locationB = new Location("");
        locationB.setLatitude(venue.getLatitude());
        locationB.setLongitude(venue.getLongitude());

        return locationA.distanceTo(locationB) < LocationTrackingWorker.MIN_DISTANCE_TO_STORE;
    }

    /**
     * Without a location the travel type is kept with no ETA. After a result the model is stored
     * and the section refreshed; if the preference is on, the shared flag allows it and the ETA is
     * shorter than the pickup time, a refresh from the saved type collapses and disables smart
     * ordering without a dialog, while other requests show the dialog and clear the flag. Errors
     * keep the type without an ETA.
     */
    private void getETA(TravelTypeModel.TravelType travelType, boolean shouldRefreshSmartOrder) {
        Venue venue = coreModule.getCurrentVenue();
        Location location = coreModule.getUserLocation() != null
                ? coreModule.getUserLocation()
                : coreModule.getCurrentLocation() != null ? coreModule.getCurrentLocation().getLocation() : null;
        if (location == null) {
            helper.setTravelingTypeModel(new TravelTypeModel(travelType, null));
            handleSmartOrders();
            return;
        }

        coreModule.getETA(travelType,
                location.getLatitude(),
                location.getLongitude(),
                venue.getLatitude(),
                venue.getLongitude(),
                model -> {
                    helper.setTravelingTypeModel(model);
                    handleSmartOrders();
                    if (Preferences.isSmartOrderEnabled(getApplication()) && coreModule.shouldShowETALessTimeDialog && isETALessMinPreparationTime()) {
                        if (shouldRefreshSmartOrder) {
                            isTravelTypeReceived = false;
                            isAlreadyExpanded = false;
                            helper.setSmartOrderExpanded(false);
                            _smartOrderExpandSectionStateUpdate.postValue(false);
                            _smartOrderExpandSectionViewUpdate.postValue(false);
                            Preferences.setSmartOrderEnabled(getApplication(), false);
                        } else {
                            coreModule.shouldShowETALessTimeDialog = false;
                            _showETALessMinPreparationTimeDialog.call();
                        }
                    }
                },
                error -> {
                    helper.setTravelingTypeModel(new TravelTypeModel(travelType, null));
                    handleSmartOrders();
                });
    }

    /**
     * Menu loyalty discounts with conditions are re-evaluated against the venue, order type, cart
     * subtotal and order count and posted; a foodspot subsidy posts a discount item built for it;
     * otherwise null. The cart list is refreshed in every case.
     */
    private void updateDiscountConditions(int orderCountForCurrentBrand) {
        DiscountItem discountInCart = getDiscountInCart();
        if (coreModule.isMenuLoyaltyProgram() && discountInCart != null
                && !CollectionUtils.isEmpty(discountInCart.getDiscountConditions())
                && coreModule.getCurrentVenue() != null
                && coreModule.getCurrentOrderType() != null) {
            DiscountUtils.updateDiscountConditions(
                    discountInCart.getDiscountConditions(),
                    coreModule.getCurrentVenue().getId(),
                    coreModule.getCurrentOrderType().getType(),
                    coreModule.getCartSubtotalValue(true),
                    orderCountForCurrentBrand);
            _discountConditionsUpdate.postValue(discountInCart);
        } else if (coreModule.getCurrentFoodspot() != null && coreModule.getCurrentFoodspot().getSubsidy() > 0) {
            _discountConditionsUpdate.postValue(
                DiscountUtils.getDiscountItemForSubsidy(discountInCart,
                    coreModule.getCurrentFoodspot())
            );
        } else {
            _discountConditionsUpdate.postValue(null);
        }
        updateAdapterByCartItems();
    }

    private void updateDiscountConditions(Calculations calculations, int orderCountForCurrentBrand) {
        // The message appears when a discount is in the cart but the server applied a discount of
        // 0.
        if (getDiscountInCart() != null && calculations.getDiscount() == 0) {
            _discountConditionMessage.postValue(resources.getString("meet_conditions_enjoy_benefits"));
        } else {
            _discountConditionMessage.postValue(null);
        }
    }

    /**
     * Reports true as soon as one item is invalid for calculation.
     */
    private void handleItemsStatus() {
        helper.updateCartItems();
        boolean isItemError = false;
        for (ItemInterface cartItem : helper.getCartItems()) {
            if (!helper.isItemValidForCalculation(cartItem)) {
                isItemError = true;
                break;
            }
        }
        _viewItemsStatusUpdate.postValue(isItemError);
    }

    /**
     * isItemError is true when at least one cart item is available. The button is disabled for a
     * closed venue without an advance date, for a foodspot order at an open venue with advance
     * ordering, no date and a closed foodspot, and for a delivery venue that cannot deliver now
     * when a date is needed; otherwise it needs an available item and an available venue.
     */
    public void handleButtonPlaceOrder() {
        helper.updateCartItems();
        boolean isItemError = haveAtLeastOneAllowedItem();

        if (!coreModule.getCurrentVenue().isOpen() && coreModule.getOrderingAdvanceDate() == null) {
            _isPlaceOrderButtonEnabled.postValue(false);
        } else if (coreModule.getCurrentOrderType().getType() == OrderType.Type.FOODSPOT &&
                coreModule.getCurrentVenue().isOpen() && coreModule.getCurrentVenue().isAvailableOrderingInAdvance() &&
                coreModule.getOrderingAdvanceDate() == null && !coreModule.isFoodspotOpen()) {
            _isPlaceOrderButtonEnabled.postValue(false);
        } else if (coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY &&
                !coreModule.getCurrentDeliveryVenue().isDeliverNowOrWillDeliver() &&
                coreModule.getCurrentVenue().isAvailableOrderingInAdvance() && coreModule.getOrderingAdvanceDate() == null) {
            _isPlaceOrderButtonEnabled.postValue(false);
        } else {
            _isPlaceOrderButtonEnabled.postValue(isItemError && isVenueAvailableForOrder());
        }

        _tipSliderVisibility.postValue(isVisibleTipComponent() && (helper.getTotal() > 0));
    }

    /**
     * Outcomes: open gives true; closed with advance ordering and a date gives true; closed with
     * advance ordering and no date gives false; closed without advance ordering gives true only if
     * the venue will open.
     */
    private boolean isVenueAvailableForOrder() {
        if (coreModule.getCurrentVenue().isOpen()) {
            return true;
        } else if (!coreModule.getCurrentVenue().isOpen()) {
            if (coreModule.getCurrentVenue().isWillOpen()) {
                if (coreModule.getCurrentVenue().isAvailableOrderingInAdvance()
                        && coreModule.getOrderingAdvanceDate() != null) {
                    return true;
                } else if (coreModule.getCurrentVenue().isAvailableOrderingInAdvance()
                        && coreModule.getOrderingAdvanceDate() == null) {
                    return false;
                }
                return !coreModule.getCurrentVenue().isAvailableOrderingInAdvance();

            } else {
                if (coreModule.getCurrentVenue().isAvailableOrderingInAdvance()
                        && coreModule.getOrderingAdvanceDate() != null) {
                    return true;
                } else if (coreModule.getCurrentVenue().isAvailableOrderingInAdvance()
                        && coreModule.getOrderingAdvanceDate() == null) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Uses the menu controller's cart availability check; an empty cart gives false.
     */
    private boolean haveAtLeastOneAllowedItem() {
        return coreModule.getCart().stream().anyMatch(
                cartItem -> {
                    return menuController.isItemAvailableInCart(cartItem);
                }
        );
    }

    /**
     * Fires the init event, decides the cutlery section and rebuilds the card; cutlery needs the
     * feature flag and a takeout, curbside, delivery or foodspot order.
     */
    public void handleOrderTypeData() {
        _configureOrderTypeInit.call();
        _shouldShowCutlerySection.postValue(ConfigUtils.isCutleryFeatureEnabled(getApplication())
                && orderTypeSupportsCutlery());
        updateOrderTypeCard(new ConfigureOrderType());
    }

    private boolean orderTypeSupportsCutlery() {
        return (coreModule.getCurrentOrderType().getType() == OrderType.Type.TAKEOUT
                || coreModule.getCurrentOrderType().getType() == OrderType.Type.CURBSIDE
                || coreModule.getCurrentOrderType().getType() == OrderType.Type.DELIVERY
                || coreModule.getCurrentOrderType().getType() == OrderType.Type.FOODSPOT);
    }

    public void onUnpaidItemSelectionChanged() {
        callCalculations();
        handleButtonPlaceOrder();
    }

    /**
     * Handles results of screens started from the order summary.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // After a restore, or without a venue, the first result sends the user to the menu and
        // clears isRestoring so later results are handled normally.
        if (coreModule.getCurrentVenue() == null || isRestoring) {
            isRestoring = false;
            _goToMenuScreen.call();
            return;
        }
        if (!isPreInitialized) {
            preInitData();
        }
        if(requestCode == OrderActivity.REQUEST_UPDATE_ITEM && resultCode == Activity.RESULT_OK) {
            // Refresh cart items and totals
            updateAdapterByCartItems();
            callCalculations();
        } else if(requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // Refresh the order type card
            updateOrderTypeCard(new ConfigureOrderType());
        } else if(requestCode == 106 && resultCode == Activity.RESULT_OK) {
            // Refresh cart items
            updateAdapterByCartItems();
        } else if(requestCode == BaseActivity.REQUEST_SMART_ORDERS_LOCATION && resultCode == Activity.RESULT_OK) {
            // Location available: resolve travel type and ETA
            isTravelTypeReceived = true;
            // A user already near the venue gets a dialog and no ETA request. Other order types
            // need a travel type, opening the picker if none is stored; curbside always uses
            // driving.
            if (isCurrentLocationNearVenue()) {
                coreModule.shouldShowETALessTimeDialog = false;
                _showUserNearVenueDialog.call();
                return;
            }

            if (coreModule.getCurrentOrderType().getType() != OrderType.Type.CURBSIDE) {
                if (helper.getTravelingTypeModel() == null) {
                    _goToTravelingTypeOverlay.postValue(getTravelType());
                } else {
                    getETA(helper.getTravelingTypeModel().getTravelType(), false);
                }
            } else {
                helper.setTravelingTypeModel(new TravelTypeModel(TravelTypeModel.TravelType.DRIVING, null));
                saveTravelType();
                getETA(TravelTypeModel.TravelType.DRIVING, false);
            }

        } else if(requestCode == OrderActivity.REQUEST_CVV_RECOLLECTION) {
            // CVV recollection result
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("bundle_cvv_recollection")) {
                // A cancelled result or a missing extra is reported as an error.
                String cvvNumber = data.getStringExtra("bundle_cvv_recollection");
                _successCvvRecollection.postValue(cvvNumber);
            } else {
                _errorCvvRecollection.call();
            }
        }
    }

    /**
     * The item is removed from both helper's list and the list coreModule.getCart() returns.
     * Discount conditions refresh asynchronously. An empty cart is cleared as in handleEmptyState;
     * otherwise totals are recalculated.
     */
    public void handleRemoveItem(ItemInterface cartItem) {
        logRemovingFromCart(cartItem);
        helper.getCartItems().remove(cartItem);
        List<ItemInterface> cartItems = coreModule.getCart();
        cartItems.remove(cartItem);

        handleAddDiscount();
        handleItemsStatus();
        coreModule.getOrderCount(
                response -> {updateDiscountConditions(response.getOrderCount());},
                error -> {updateDiscountConditions(0);});


        if (coreModule.isCartEmpty()) {
            coreModule.clearCurrentOrderTypeInCart();
            coreModule.removeDirectPromo();
            _onCartEmpty.call();
        } else {
            callCalculations();
        }
    }

    /**
     * Uses setValue, so it must run on the main thread. The stored state expands only with a
     * travel model and location; otherwise it stays collapsed. Expanding without location asks for
     * permission, without a travel type (except curbside) opens the picker, and otherwise opens
     * the section and may show the short-ETA dialog. The preference always stores the requested
     * state.
     */
    public void switchSmartOrder(boolean isExpanded) {
        _checkPermission.call();
        if (helper.getTravelingTypeModel() != null && isLocationEnabled) {
            helper.setSmartOrderExpanded(isExpanded);
            _smartOrderExpandSectionStateUpdate.setValue(isExpanded);
        } else {
            helper.setSmartOrderExpanded(false);
            _smartOrderExpandSectionStateUpdate.setValue(false);
        }

        if (isExpanded) {
            if (!isLocationEnabled) {
                _goToLocationPermissionScreen.call();
            } else if (helper.getTravelingTypeModel() == null && coreModule.getCurrentOrderType().getType() != OrderType.Type.CURBSIDE) {
                _goToTravelingTypeOverlay.postValue(getTravelType());
            } else {
                isAlreadyExpanded = true;
                _smartOrderExpandSectionViewUpdate.setValue(true);

                if (isETALessMinPreparationTime()) {
                    coreModule.shouldShowETALessTimeDialog = false;
                    _showETALessMinPreparationTimeDialog.call();
                }

            }
        } else {
            isTravelTypeReceived = false;
            isAlreadyExpanded = false;
            _smartOrderExpandSectionViewUpdate.setValue(false);
        }
        Preferences.setSmartOrderEnabled(getApplication(), isExpanded);
    }

    /**
     * A location is returned only when LOCATION_PERMISSION.checkSelfPermission returns false and a
     * user or current location exists; otherwise the heading gets null as the user position.
     */
    private LatLng getUserLatLng() {
        if (!PermissionsActivity.Permissions.LOCATION_PERMISSION.checkSelfPermission(getApplication())) {
            Location location = coreModule.getUserLocation() != null
                    ? coreModule.getUserLocation()
                    : coreModule.getCurrentLocation() != null ? coreModule.getCurrentLocation().getLocation() : null;
            if (location != null) {
                return MapKit.newLatLng(location.getLatitude(), location.getLongitude());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private LatLng getVenueLatLng() {
        Venue venue = coreModule.getCurrentVenue();
        return MapKit.newLatLng(venue.getLatitude(), venue.getLongitude());
    }

    /**
     * Falls back to the saved preference, which can be null when none was stored.
     */
    public TravelTypeModel.TravelType getTravelType() {
        return helper.getTravelingTypeModel() != null ? helper.getTravelingTypeModel().getTravelType() : Preferences.getSmartOrderTravelType(getApplication());
    }

    public int getScreenName() {
        return R.string.analytics_order_summary;
    }

    /**
     * Plain items, combos and discounts map to their removal events; other types leave the event
     * type null. Plain items also log whether they came from cross-selling and, if so, the
     * recommendation source recorded by callCrossSellingItems.
     */
    private void logRemovingFromCart(ItemInterface itemForRemoving) {
        com.dorrifen.menuwhite.models.analytics.type.OrderType orderTypeForAnalytics = null;
        if (itemForRemoving instanceof Item) {
            orderTypeForAnalytics = com.dorrifen.menuwhite.models.analytics.type.OrderType.REMOVE_ITEM_FROM_CART;
        } else if (itemForRemoving instanceof MainComboItem) {
            orderTypeForAnalytics = com.dorrifen.menuwhite.models.analytics.type.OrderType.REMOVE_COMBO_FROM_CART;
        } else if (itemForRemoving instanceof DiscountItem) {
            orderTypeForAnalytics = com.dorrifen.menuwhite.models.analytics.type.OrderType.REMOVE_DISCOUNT_FROM_CART;
        }
        Venue venue = coreModule.getCurrentVenue();
        Currency currency = venue != null ? venue.getCurrency() : null;
        String screenName = getApplication().getString(getScreenName());
        String sourceLink = LinkLocations.SWIPE_ON_CART_LIST_ITEM.value(getApplication());
        EventData.Builder eventDataBuilder = new EventData.Builder(orderTypeForAnalytics)
                .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplication()), screenName)
                .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplication()), sourceLink)
                .addCustomAttributes(Utils.getAnalyticsAttributesForVenue(getApplication(), venue))
                .addCartItem(itemForRemoving, currency != null ? currency.getCode() : null);
        if (orderTypeForAnalytics == com.dorrifen.menuwhite.models.analytics.type.OrderType.REMOVE_ITEM_FROM_CART) {
            String isCrossSellAnalyticsKey = getApplication().getString(AnalyticsCustomAttributes.IS_CROSS_SELL);
            eventDataBuilder.addCustomAttribute(isCrossSellAnalyticsKey,
                    String.valueOf(((Item) itemForRemoving).isCrossSell()));
            if (((Item) itemForRemoving).isCrossSell()) {
                String crossSellTypeAnalyticsKey = getApplication().getString(AnalyticsCustomAttributes.CROSS_SELL_TYPE);
                eventDataBuilder.addCustomAttribute(crossSellTypeAnalyticsKey, coreModule.getCrossSellType());
            }
        }
        analyticsCallback.logEventData(eventDataBuilder.build());
    }

    public void clearCart() {
        coreModule.clearCart();
    }

    private boolean isFoodspotOrder() {
        OrderType orderType = coreModule.getCurrentOrderType();
        return orderType != null && orderType.getType() == OrderType.Type.FOODSPOT;
    }

    /**
     * A discount already in the cart shows an error instead of opening the discount cards screen.
     */
    public void onDiscountCardsButtonClicked() {
        if (getDiscountInCart() != null) {
            _showDiscountActiveError.call();
        } else {
            _goToDiscountCards.call();
        }
    }

    /**
     * Only the punch loyalty module holds credits; after removal the totals and the view are
     * refreshed.
     */
    public void removeCredit() {
        if (coreModule.getLoyaltyModule() instanceof PunchLoyaltyModule) {
            ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).removeCreditsToBeUsed();
            callCalculations();
            onUpdateView();
        }
    }

    /**
     * Dine-in shows no info; a missing info shows "closed".
     */
    public String prepareInfoValue(ConfigureOrderType orderType) {
        if (orderType.getType() == OrderType.Type.DINEIN) {
            return null;
        } else {
            return orderType.getInfo() != null ? orderType.getInfo() : resources.getString("closed");
        }
    }

    private boolean isDateSelected() {
        return coreModule.getOrderingAdvanceDate() != null;
    }

    /**
     * True while the venue is closed and no advance date is chosen.
     */
    public boolean isOrderingAdvanceNotificationShown() {
        return !coreModule.getCurrentVenue().isOpen() && coreModule.getOrderingAdvanceDate() == null;
    }

    private boolean isPickupTimeSelected() {
        return coreModule.getPickupTimeSelected() != null && coreModule.getPickupTimeSelected().getDate() != null;
    }

    public void onDiscountAdded() {
        handleAddDiscount();
        callCalculations();
    }

    public void onDiscountCardAdded() {
        handleDiscountCards();
        callCalculations();
    }

    /**
     * Remembers the payment method so later responses fetch the gift card balance; when a request
     * is in flight the method is stored but no new request starts.
     */
    public void callCalculations(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        callCalculations();
    }
}
