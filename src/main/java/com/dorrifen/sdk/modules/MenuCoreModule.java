package com.dorrifen.sdk.modules;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.sdk.LocationTrackingWorker;
import com.dorrifen.sdk.locationservices.LocationSettingsDisable;
import com.dorrifen.sdk.models.AllowedPaymentMethod;
import com.dorrifen.sdk.models.Area;
import com.dorrifen.sdk.models.AuthType;
import com.dorrifen.sdk.models.AvailablePaymentMethod;
import com.dorrifen.sdk.models.Brand;
import com.dorrifen.sdk.models.Category;
import com.dorrifen.sdk.models.Country;
import com.dorrifen.sdk.models.CreditCard;
import com.dorrifen.sdk.models.CustomerAccount;
import com.dorrifen.sdk.models.CustomerAccountLoyalty;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.DeliveryPromise;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.Demographic;
import com.dorrifen.sdk.models.DirectoryVenue;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.DiscountTag;
import com.dorrifen.sdk.models.DiscountTagGroup;
import com.dorrifen.sdk.models.DiscountType;
import com.dorrifen.sdk.models.DlcIntegration;
import com.dorrifen.sdk.models.DlcIntegrationType;
import com.dorrifen.sdk.models.Foodspot;
import com.dorrifen.sdk.models.FoodspotTime;
import com.dorrifen.sdk.models.Images;
import com.dorrifen.sdk.models.Loyalty;
import com.dorrifen.sdk.models.MenuLanguage;
import com.dorrifen.sdk.models.News;
import com.dorrifen.sdk.models.Order;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PPProperties;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.PaymentProcessor;
import com.dorrifen.sdk.models.PickupTime;
import com.dorrifen.sdk.models.ProgramType;
import com.dorrifen.sdk.models.Promotion;
import com.dorrifen.sdk.models.ReferralProgramBenefit;
import com.dorrifen.sdk.models.Reward;
import com.dorrifen.sdk.models.ServingTime;
import com.dorrifen.sdk.models.Token;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.models.Vehicle;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.discountcards.DiscountCardType;
import com.dorrifen.sdk.models.gift_cards.GiftCardConfig;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.Item;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.models.items.MenuComboMeal;
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;
import com.dorrifen.sdk.models.payment_processors.PaymentToken;
import com.dorrifen.sdk.models.receipt.Receipt;
import com.dorrifen.sdk.modules.loyalty.LoyaltyModule;
import com.dorrifen.sdk.modules.modulescallbacks.ForceUpdateCallback;
import com.dorrifen.sdk.modules.modulescallbacks.OnVolleyError;
import com.dorrifen.sdk.modules.modulescallbacks.PaymentProcessorsCallback;
import com.dorrifen.sdk.modules.modulescallbacks.TermsUpdateCallback;
import com.dorrifen.sdk.modules.modulescallbacks.customercallbacks.LogoutCallback;
import com.dorrifen.sdk.modules.modulescallbacks.customercallbacks.TokenValidationCallback;
import com.dorrifen.sdk.modules.modulescallbacks.customercallbacks.TokenValidationErrorCallback;
import com.dorrifen.sdk.modules.modulescallbacks.locationcallbacks.MLocationCallback;
import com.dorrifen.sdk.modules.modulescallbacks.notification.NotificationCallback;
import com.dorrifen.sdk.modules.modulescallbacks.venuecallbacks.OrderObserver;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ApprovalRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.AuthPaymentRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.AuthTokenizationRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CalculationsRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ConfirmationCodeBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CreateOrderRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CrossSelingRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DeliveryPromiseRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DeliveryTimeRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DiscountRedeemRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DiscountVenuesRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ETARequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.FoodspotTimesRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.GeneralFeedbackRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.LoyaltyCheckInRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.MarkRichMessageAsReadBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PaymentInitRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PickupTimeRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PostRedemptionPunchPromotionBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PostReferralCodeBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PromotionRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.SaveCustomerVehicleRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.UpdateAccountRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.AddPaymentMethodRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.LoginRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.PasswordlessRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterSocialRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.ResetPasswordRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.SocialCheckRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.deliver.AutocompleteAddressesRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.deliver.StoreCustomerDeliveryAddressRequest;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AddPromotionResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AuthTokenizationResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.CategoriesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ComboMealResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.CouponResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.CrossSelingResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DeliveryPromiseResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DiscountRedeemResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DiscountStatusResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.FeedbackResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.FoodspotTimeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetAllGiftCardResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetAnnouncementResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetChallengesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountLoyaltyResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountVehicleResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetDirectorySearchResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetDiscountObjectsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetDiscountTagGroupsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetFoodspotsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetIdentificationCodeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetInitPaymentStatusResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetLoyaltyForBrandResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetManualLocationResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetOneGiftCardResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetOrderCountResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetPaymentMethodResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetPendingOrdersResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReceiptResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReceiptsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReferralCodeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReferralStatusResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReferralsForBrandResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetRichMessagesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetVenueResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.InitApplicationResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.LoyaltyCheckInResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.MainComboItemsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.MenuItemResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.NewsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostCalculationsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostCancelOrderResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostCreateOrderResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostFoodspotCodeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostInitPaymentResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostPaymentProcessorStatusResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostPickupTimeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostReferralCodeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PromotionResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ReferralsHistoryResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ReorderingResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardTiersResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.SaveCustomerAccountVehicleResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.SubcategoryResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.WorkingDaysResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.GetAccountResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.GetGenerateTokensResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.GetRecaptchaKeyResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostCheckEmailResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostLoginResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostRegisterResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostResetPasswordResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostSocialCheckResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostSocialSignUpResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.UpdateAccountResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.VerifyDataUpdateResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.DeliveryTimeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.GetCustomerDeliveryAddressesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostAddressDetailsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostAutocompleteAddressesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostDeliveryVenuesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostStoreCustomerDeliveryAddressResponse;
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.MLocation;
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.ManualLocation;
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest;
import com.dorrifen.sdk.pushnotifications.models.Custom;
import com.dorrifen.sdk.pushnotifications.models.PushNotificationShowListener;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.utils.DateUtils;
import com.dorrifen.sdk.utils.Preferences;
import com.dorrifen.sdk.utils.SentryLogger;
import com.dorrifen.sdk.utils.WorkManagerUtils;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

public class MenuCoreModule implements MLocationCallback {

    /**
     * Number of countDown() calls handleSuccessResponse waits for: string resources, referrals,
     * discount cards, terms check, gift card config, and one for either the logged-in user data or
     * the brand loyalties. Adding or removing a step there means changing this number, or the
     * waiting thread never wakes or wakes too early.
     */
    private static final int COUNT_OPERATIONS_INIT_APP = 6;
    private static final int TERMS_UPDATE_CODE = 1016;

    private int selectedDeliveryVenue;
    private static MenuCoreModule INSTANCE;
    private CustomerModule customerModule;
    private LocationModule locationModule;
    private VenueModule venueModule;
    private CommModule commModule;
    private OrderModule orderModule;
    private ForceUpdateCallback forceUpdateCallback;
    private TermsUpdateCallback termsUpdateCallback;

    /**
     * A value of -1 means no tip has been chosen, for both the percent and the amount.
     */
    private int currentTipPercent = -1;
    private double currentTipValue = -1;

    private static final long DIRECTORY_REFRESHING_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private static final long COUPONS_REFRESHING_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    public static final long REWARDS_REFRESHING_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private static final long PROMOTIONS_REFRESHING_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    private PushNotificationShowListener onPushNotificationShown;
    private Brand brand;
    private Country country;
    private LoyaltyModule loyaltyModule;
    private OrderType currentOrderType, currentOrderTypeInCart;
    private OrderType.Type currentOrderTypeFromOverlay;
    private NotificationCallback notificationListener;

    private MenuLanguage selectedMenulanguage;
    private MenuComboMeal selectedMenuComboCluster;

    private Date selectedOrderingInAdvanceDate;
    public boolean shouldShowETALessTimeDialog = true;

    private Custom custom;
    private String crossSellType;

    private Context context;
    private int currentSingularPointId;
    private List<Discount> listOfFilteredPromotionsAndCoupons;
    private List<Discount> listOfPromotionsAndCoupons;
    private List<DiscountTag> listOfSelectedFilters;
    private List<DiscountCardType> discountCardTypes;
    private Handler handler;
    private boolean shouldUpdate, shouldUpdateDineIn, shouldUpdateTakeout;
    private boolean isReordering;
    private boolean isTipPercentage;
    private List<CantFindYouListener> cantFindYouListeners;
    private List<NearbyVenuesListener> nearbyVenuesListeners;
    private List<Integer> rewardTierList;
    private DlcIntegration dlcIntegration;
    private GiftCardConfig giftCardConfig;
    private List<DiscountTagGroup> listOfDiscountTagGroup;
    private Map<Long, List<ServingTime>> subcategoryServingTimes;
    private AllowedPaymentMethod[] allowedPaymentMethods;
    private AvailablePaymentMethod[] availablePaymentMethodsForVenue;
    private OrderType.Type[] brandOrderTypes;
    private String referralBenefitProgramTypeForReferee;
    private long referralBenefitIdForReferee;

    private String referralBenefitProgramTypeForReferer;
    private long referralBenefitIdForReferer;
    private int referralBenefitAmount;

    /**
     * Private so that instances come only from init(). The new instance registers itself for
     * location updates, but its own onLocationChanged does nothing.
     */
    private MenuCoreModule(Context context) {
        currentTipValue = -1;
        shouldShowETALessTimeDialog = true;
        listOfSelectedFilters = new ArrayList<>();
        listOfDiscountTagGroup = new ArrayList<>();
        rewardTierList = new ArrayList<>();
        subcategoryServingTimes = new HashMap<>();
        shouldUpdate = false;
        shouldUpdateDineIn = false;
        shouldUpdateTakeout = false;
        isReordering = false;
        isTipPercentage = true;
        selectedDeliveryVenue = 0;
        handler = new Handler();
        this.context = context;
        customerModule = CustomerModule.getInstance(context);
        locationModule = LocationModule.getInstance(context);
        venueModule = VenueModule.getInstance(context);
        commModule = CommModule.getInstance(context);
        orderModule = new OrderModule(context);
        locationModule.registerLocationUpdates(this);
        nearbyVenuesListeners = new ArrayList<>();
        cantFindYouListeners = new ArrayList<>();
    }

    public void clearFoodspot() {
        setCurrentFoodspot(null);
    }

    public synchronized static MenuCoreModule get() {
        return INSTANCE;
    }

    /**
     * Each call builds a new instance and replaces the old one. Any sub-module state held by the
     * previous instance stays only in the shared singletons it got from getInstance.
     */
    public synchronized static void init(Context ctx) {
        INSTANCE = new MenuCoreModule(ctx);
    }

    public void setBrand(final Brand brand) {
        this.brand = brand;
        SentryLogger.setupBrandTags(brand);
    }

    public Brand getBrand() {
        return brand;
    }

    public boolean isEmailLogin() {
        return (brand != null && brand.getAuthType() == AuthType.EMAIL);
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public boolean isPasswordlessLogin() {
        return (brand != null && brand.getAuthType() == AuthType.PASSWORDLESS);
    }

    public boolean isPhoneNumberAuthentication() {
        return (brand != null && brand.getAuthType() == AuthType.PHONE_NUMBER);
    }

    public boolean isPhoneNumberRequired() {
        return (brand != null && brand.isPhoneNumberRequired());
    }

    public boolean isPhoneNumberUnique() {
        return (brand != null && brand.isPhoneNumberUnique());
    }

    public Date getOrderingAdvanceDate() {
        return selectedOrderingInAdvanceDate;
    }

    public void setOrderingInAdvanceSelected(Date date) {
        selectedOrderingInAdvanceDate = date;
    }

    public boolean isReordering() {
        return isReordering;
    }

    public void setReordering(boolean reordering) {
        isReordering = reordering;
    }

    public boolean isTipPercentage() {
        return isTipPercentage;
    }

    public void setTipPercentage(boolean tipPercentage) {
        isTipPercentage = tipPercentage;
    }

    public boolean hasCoupons() {
        return (brand != null && brand.hasCoupons());
    }

    public boolean hasRewards() {
        return !(isMenuLoyaltyProgram() && (brand == null || brand.getLoyaltyId() == null));
    }

    public AllowedPaymentMethod[] getAllAllowedPaymentMethods() {
        return allowedPaymentMethods;
    }

    public void setAllowedPaymentMethods(AllowedPaymentMethod[] allowedPaymentMethods) {
        this.allowedPaymentMethods = allowedPaymentMethods;
    }

    public boolean isMenuLoyaltyProgram() {
        return loyaltyModule != null && loyaltyModule instanceof MenuLoyaltyModule;
    }

    public boolean isPunchLoyaltyProgram() {
        return loyaltyModule != null && loyaltyModule instanceof PunchLoyaltyModule;
    }

    /**
     * Getters DLC Integration
     */
    public long getDlsIntegrationId() {
        return dlcIntegration.getId();
    }


    public boolean hasRichMessagesFeature() {
        return this.dlcIntegration != null && this.dlcIntegration.getFeatures() != null &&
                this.dlcIntegration.getFeatures().getRichMessagesFeature();
    }

    public boolean hasRichMessagesFeatureEnabled() {
        return hasRichMessagesFeature() && isLoggedIn();
    }

    public boolean hasRChallengesFeature() {
        return this.dlcIntegration != null && this.dlcIntegration.getFeatures() != null &&
                this.dlcIntegration.getFeatures().getHasChallenges();
    }

    public boolean hasChallengesFeatureEnabled() {
        return hasRChallengesFeature();
    }

    public boolean hasScanReceiptCodeFeature() {
        return this.dlcIntegration != null && this.dlcIntegration.getFeatures() != null &&
                this.dlcIntegration.getFeatures().getCheckInByReceiptCode();
    }

    /**
     * @return categories cached in VenueModule
     */
    public List<Category> getCachedCategories() {
        return venueModule.getCategories();
    }


    public int getMenuId() {
        return venueModule.getMenuId();
    }

    public void setMenuId(int someMenuId) {
        venueModule.setMenuId(someMenuId);
    }

    public boolean hasMenuId() {
        if (venueModule.getMenuId() > 0) {
            return true;
        }
        return false;
    }

    public Context getContext() {
        return this.context;
    }

    public void setForceUpdateCallback(ForceUpdateCallback forceUpdateCallback) {
        this.forceUpdateCallback = forceUpdateCallback;
    }

    public ForceUpdateCallback getForceUpdateCallback() {
        return forceUpdateCallback;
    }

    public TermsUpdateCallback getTermsUpdateCallback() {
        return termsUpdateCallback;
    }

    public void setTermsUpdateCallback(TermsUpdateCallback termsUpdateCallback) {
        this.termsUpdateCallback = termsUpdateCallback;
    }

    public void setListOfSelectedFilters(List<DiscountTag> selectedFilters) {
        listOfSelectedFilters = selectedFilters;
    }

    public List<Discount> getListOfFilteredPromotionsAndCoupons() {
        return listOfFilteredPromotionsAndCoupons == null ? new ArrayList<>() : listOfFilteredPromotionsAndCoupons;
    }

    public List<DiscountTagGroup> getListOfDiscountTagGroup() {
        return listOfDiscountTagGroup;
    }

    public void setListOfDiscountTagGroup(List<DiscountTagGroup> listOfDiscountTagGroup) {
        this.listOfDiscountTagGroup = listOfDiscountTagGroup;
    }

    public Map<Long, List<ServingTime>> getSubcategoryServingTimes() {
        return subcategoryServingTimes;
    }

    public MenuComboMeal getSelectedMenuComboCluster() {
        return selectedMenuComboCluster;
    }

    public void setSelectedMenuComboCluster(MenuComboMeal menuComboCluster) {
        this.selectedMenuComboCluster = menuComboCluster;
    }

    /**
     * Initializes the application
     *
     * @param responseListener method for parsing response
     * @param errorListener    method for parsing errors
     */
    public void initApplication(final Response.Listener<InitApplicationResponse> responseListener, final Response.ErrorListener errorListener) {
        CommModule.getInstance(context).initApplication(new Response.Listener<InitApplicationResponse>() {
            @Override
            public void onResponse(InitApplicationResponse response) {
                // Only a response with a brand starts the DLC integration request. The brand and
                // country are set right after the request is queued, so they are in place when the
                // response arrives and handleSuccessResponse reads the brand.
                if (response.getBrand() == null) {
                    // A response without a brand is reported to the caller as an error with a null
                    // VolleyError.
                    handleErrorResponse(responseListener, errorListener, null);
                } else {
                    getDlcIntegration(response, responseListener, errorListener);
                    setBrand(response.getBrand());
                    setCountry(response.getCountry());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorResponse(responseListener, errorListener, error);
            }
        });
    }

    private void handleSuccessResponse(InitApplicationResponse response, final Response.Listener<InitApplicationResponse> responseListener) {
        // The caller's listener is called only after all COUNT_OPERATIONS_INIT_APP steps below
        // have counted down, on both success and failure. It is called with null, not with the
        // init response.
        CountDownLatch countDownLatch = runCountDownLatch(COUNT_OPERATIONS_INIT_APP, responseListener);

        // The brand must already be set here, because the string set id, the referral lookup and
        // the gift card config all read it.
        tryLoadStringResources(countDownLatch, brand);
        setBrandOrderTypes(response.getOrderTypes());
        customerModule.setPaymentProcessorTypes(response.getPaymentProcessorTypes());
        this.setAllowedPaymentMethods(response.getAllowedPaymentMethods());


        // Only the Menu loyalty program loads referrals from the referral endpoint. For Punch, the
        // referral flags were already set from the DLC features, so this step only counts down.
        if (isMenuLoyaltyProgram()) {
            getReferralsForBrand(brand.getId(), referralsResponse -> countDownLatch.countDown());
        } else {
            countDownLatch.countDown();
        }

        getDiscountCardsForBrand(countDownLatch);

        // Error code TERMS_UPDATE_CODE in the error body means the user must accept new terms. The
        // callback is shown, and the latch still counts down so init is not blocked.
        // termsUpdateCallback must be set before init, or this path throws.
        checkTermsUpdate(baseResponse -> countDownLatch.countDown(), error -> {
            if (error != null && error.networkResponse != null && error.networkResponse.data != null
                    && GsonRequest.buildErrorResponse(error.networkResponse).getCode() == TERMS_UPDATE_CODE) {
                termsUpdateCallback.showTermsUpdate();
            }
            countDownLatch.countDown();
        });


        getGiftCardsConfig(countDownLatch);

        // Exactly one of these three branches counts down once, which makes the sixth operation.
        // When loyaltyModule is null in the last branch, it counts down without a request.
        if (isLoggedIn()) {
            // The logged-in path has its own six-step latch inside, and counts down here only once
            // all of those finish.
            callAfterInitForLoggedInUser(initResponse -> {
                countDownLatch.countDown();
            });
        } else if (isMenuLoyaltyProgram() && brand.getLoyaltyId() == null) {
            countDownLatch.countDown();
        } else {
            if (loyaltyModule != null) {
                loyaltyModule.getLoyaltiesForBrand(brand.getId(), brand.getLoyaltyId(),
                        loyaltyResponse -> {
                            countDownLatch.countDown();
                        }, error -> {
                            countDownLatch.countDown();
                        });
            } else {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * errorListener takes priority. Without one, the failure reaches responseListener as a null
     * response, the same value a finished init delivers, so callers cannot tell them apart by the
     * argument.
     */
    private void handleErrorResponse(Response.Listener<InitApplicationResponse> responseListener, final Response.ErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        } else {
            responseListener.onResponse(null);
        }
    }

    /**
     * The latch is awaited on a new background thread, so the listener runs off the main thread.
     * If it is interrupted, the stack trace is printed and the listener is still called.
     */
    private CountDownLatch runCountDownLatch(int opsCounter, final Response.Listener responseListener) {
        CountDownLatch countDownLatch = new CountDownLatch(opsCounter);
        new Thread() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (responseListener != null) {
                    responseListener.onResponse(null);
                }
            }
        }.start();
        return countDownLatch;
    }

    private void getReferralsForBrand(long brandId, Response.Listener<GetReferralsForBrandResponse> responseListener){
        commModule.getReferralsForBrand(brandId, response -> {
            // A missing referral program counts as both non-existent and disabled. Sending the
            // code on registration is always off for this program type.
            setReferralsExists(response.getReferralProgram() != null);
            setReferralsEnabled(get().isReferralsExists() && response.getReferralProgram().isEnabled());
            setSendReferralCodeOnRegistration(false);

            // Benefit type 2 is stored as the referee (friend) benefit, and type 1 as the referer
            // (user) benefit. Only the first match of each type is used. A missing benefit leaves
            // a null type, id 0 and amount 0.
            ReferralProgramBenefit referralFriendBenefit = response.getReferralProgram() != null ? response.getReferralProgram().getReferralProgramBenefits().stream()
                    .filter(MenuCoreModule::isBenefitTypeTwo).findFirst()
                    .orElse(null) : null;
            setReferralBenefitProgramTypeForReferee(referralFriendBenefit != null ? referralFriendBenefit.getProperties().getBenefitType() : null);
            setReferralBenefitIdForReferee(referralFriendBenefit != null ? referralFriendBenefit.getProperties().getBenefitId() : 0);

            ReferralProgramBenefit referralUserBenefit = response.getReferralProgram() != null ? response.getReferralProgram().getReferralProgramBenefits().stream()
                    .filter(MenuCoreModule::isBenefitTypeOne).findFirst()
                    .orElse(null) : null;
            setReferralBenefitProgramTypeForReferer(referralUserBenefit != null ? referralUserBenefit.getProperties().getBenefitType() : null);
            setReferralBenefitIdForReferer(referralUserBenefit != null ? referralUserBenefit.getProperties().getBenefitId() : 0);
            setReferralBenefitAmount(referralUserBenefit != null ? referralUserBenefit.getProperties().getBenefitAmount() : 0);
            responseListener.onResponse(response);
        }, error -> {
            setReferralsExists(false);
            setSendReferralCodeOnRegistration(false);
            setReferralsEnabled(false);
            responseListener.onResponse(null);
        });
    }

    static boolean isBenefitTypeTwo(ReferralProgramBenefit obj) {
        return obj.getTypeId() == 2;
    }

    static boolean isBenefitTypeOne(ReferralProgramBenefit obj) {
        return obj.getTypeId() == 1;
    }

    private void getDiscountCardsForBrand(CountDownLatch countDownLatch) {
        commModule.getDiscountCardTypes(response -> {
            discountCardTypes = response.getDiscountCardTypes();
            countDownLatch.countDown();
        }, error -> {
            countDownLatch.countDown();
        });
    }

    private void getDlcIntegration(InitApplicationResponse response, Response.Listener<InitApplicationResponse> responseListener, final Response.ErrorListener errorListener) {

        // The loyalty module is chosen here, before handleSuccessResponse runs. All of the
        // isMenuLoyaltyProgram and isPunchLoyaltyProgram checks during init depend on this order.
        // PLANE gives the Menu module and PUNCH gives the Punch module. Any other type leaves the
        // previous module in place.
        commModule.getDlcIntegration(response.getBrand().getId(), response2 -> {
            dlcIntegration = response2.getDlcIntegration();

            if (response2.getDlcIntegration()
                    .getDlcIntegrationType().equals(DlcIntegrationType.PLANE)) {
                loyaltyModule = new MenuLoyaltyModule(context);
            } else if (response2.getDlcIntegration().getDlcIntegrationType()
                    .equals(DlcIntegrationType.PUNCH)) {
                loyaltyModule = new PunchLoyaltyModule(context);

                // For Punch, referral flags come from the DLC features. A missing features or
                // referral object turns each flag off.
                setReferralsExists(response2.getDlcIntegration().getFeatures() != null && response2.getDlcIntegration().getFeatures().getReferral() != null &&
                                response2.getDlcIntegration().getFeatures().getReferral().getHasReferralProgram());
                setReferralsEnabled(response2.getDlcIntegration().getFeatures() != null && response2.getDlcIntegration().getFeatures().getReferral() != null &&
                                response2.getDlcIntegration().getFeatures().getReferral().isEnabled());
                setSendReferralCodeOnRegistration(response2.getDlcIntegration().getFeatures() != null && response2.getDlcIntegration().getFeatures().getReferral() != null &&
                                response2.getDlcIntegration().getFeatures().getReferral().getSendReferralCodeOnRegistration());
            }
            handleSuccessResponse(response, responseListener);
        }, error -> {
            // A failure to load the DLC integration ends init as an error, and the successful init
            // response is not passed on.
            handleErrorResponse(responseListener, errorListener, null);
        });
    }

    public void initOnboardApplication(Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
        CommModule.getInstance(context).postOnboardInitRequest(responseListener, errorListener);
    }


    public void setManualLocation(final ManualLocation manualLocation) {
        locationModule.setMLocation(new MLocation(manualLocation.getLatitude(), manualLocation.getLongitude(), null));
    }

    public void clearManualLocation() {
        locationModule.setMLocation(null);
    }

    /**
     * If a location is already known and a callback was given, the callback is answered at once.
     * Otherwise a one-shot listener waits for the next fix. If none arrives within 10 seconds,
     * every registered can't-find-you listener is notified.
     */
    public void searchForLocation(final MLocationCallback locationCallback) {
        startLocationUpdates();
        //provides location instantly if it is already known
        if (getCurrentLocation() == null || locationCallback == null) {

            // Notifies the can't-find-you listeners if no location arrives within 10 seconds
            Runnable cantFindYouRunnable = () -> {
                for (CantFindYouListener cantFindYouListener : cantFindYouListeners) {
                    cantFindYouListener.cantFindYou();
                }
            };

            locationModule.registerLocationUpdates(new MLocationCallback() {
                @Override
                public void onLocationChanged(Location location) {
                    // When the first fix arrives, the pending can't-find-you notice is cancelled.
                    // All three directory lists are marked for refresh, and any saved manual
                    // location is cleared, because a real location now takes its place.
                    handler.removeCallbacks(cantFindYouRunnable);
                    setShouldUpdate(true);
                    setShouldUpdateDineIn(true);
                    setShouldUpdateTakeout(true);
                    Preferences.saveManualLocation(context, null);
                    if (locationCallback != null && getCurrentLocation() != null) {
                        locationCallback.onLocationChanged(getCurrentLocation().getLocation());
                    }
                    // The listener unregisters itself, so it answers only one fix.
                    unregisterLocationUpdates(this);
                }
            });

            // This is the 10-second timeout. It is posted after the listener is registered, so a
            // fast fix can still cancel it.
            handler.postDelayed(cantFindYouRunnable, TimeUnit.SECONDS.toMillis(10));

        } else {
            // Even with a known location, the directory lists are marked for refresh before the
            // caller is answered.
            setShouldUpdate(true);
            setShouldUpdateDineIn(true);
            setShouldUpdateTakeout(true);
            locationCallback.onLocationChanged(getCurrentLocation().getLocation());
        }
    }

    private void callAfterInitForLoggedInUser(final Response.Listener<InitApplicationResponse> responseListener) {
        // The same count of six is reused here for a different set of steps: account, payment
        // methods, loyalty account, delivery addresses, vehicle, and brand loyalties. Each step
        // counts down once, on success or error.
        CountDownLatch countDownLatch = new CountDownLatch(COUNT_OPERATIONS_INIT_APP);

        customerModule.getAccountAsync(Preferences.getUserId(context), response -> {
            countDownLatch.countDown();
        }, error -> {
            countDownLatch.countDown();
        });

        customerModule.getPaymentMethodsAsync(Preferences.getUserId(context), response -> {
            countDownLatch.countDown();
        }, error -> {
            countDownLatch.countDown();
        });

        // The customer loyalty account is loaded unless the Menu program has no loyalty id. In
        // that case the step is counted down without a request.
        if ((isMenuLoyaltyProgram() && brand.getLoyaltyId() != null) ||
                !isMenuLoyaltyProgram()) {
            customerModule.getCustomerAccountLoyaltyAsync(Preferences.getUserId(context), response -> {
                countDownLatch.countDown();
            }, error -> {
                countDownLatch.countDown();
            });
        } else {
            countDownLatch.countDown();
        }

        customerModule.getCustomerDeliveryAddresses(Preferences.getUserId(context), response -> {
            countDownLatch.countDown();
        }, error -> {
            countDownLatch.countDown();
        });

        customerModule.getCustomerAccountVehicle(Preferences.getUserId(context), response -> {
            countDownLatch.countDown();
        }, error -> {
            countDownLatch.countDown();
        });


        // When loyaltyModule is null outside the first branch, this step counts down without a
        // request.
        if (isMenuLoyaltyProgram() && brand.getLoyaltyId() == null) {
            countDownLatch.countDown();
        } else {
            if (loyaltyModule != null) {
                loyaltyModule.getLoyaltiesForBrand(brand.getId(), brand.getLoyaltyId(),
                        response -> {
                            countDownLatch.countDown();
                        }, error -> {
                            countDownLatch.countDown();
                        });
            } else {
                countDownLatch.countDown();
            }
        }

        // The listener is called with null from a background thread once all six steps finish.
        new Thread() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (responseListener != null) {
                    responseListener.onResponse(null);
                }
            }
        }.start();
    }

    private void getGiftCardsConfig(CountDownLatch countDownLatch) {
        commModule.getGiftCardsConfig(brand.getId(), response -> {
            // A response with no config keeps any config already set.
            if (response != null && response.getGiftCardConfig() != null)
                setGiftCardConfig(response.getGiftCardConfig());

            countDownLatch.countDown();
        }, error -> {
            countDownLatch.countDown();
        });
    }

    private void setGiftCardConfig(GiftCardConfig giftCardConfig) {
        this.giftCardConfig = giftCardConfig;
    }

    public boolean hasGiftCardBuyUrl() {
        return giftCardConfig != null && !TextUtils.isEmpty(giftCardConfig.getGiftCardBuyUrl());
    }

    public boolean hasGiftCardAddFundsUrl() {
        return giftCardConfig != null && !TextUtils.isEmpty(giftCardConfig.getGiftCardAddFundsUrl());
    }

    public String getGiftCardBuyUrl() {
        return giftCardConfig != null ? giftCardConfig.getGiftCardBuyUrl() : "";
    }

    public String getGiftCardAddFundsUrl() {
        return giftCardConfig != null ? giftCardConfig.getGiftCardAddFundsUrl() : "";
    }

    public Images getGiftCardImage() {
        if (giftCardConfig != null) {
            // A config without an image, or no config at all, yields empty image URLs instead of
            // null.
            return giftCardConfig.getImage() != null ? giftCardConfig.getImage() : new Images("", "", "");
        } else {
            return new Images("", "", "");
        }
    }

    public String getGiftCardScanCodeType() {
        // Barcode is the scan type used when no gift card config was loaded.
        return giftCardConfig != null ? giftCardConfig.getScanCodeType() :
                GiftCardConfig.Companion.getGIFT_CARD_SCAN_CODE_TYPE_BARCODE();
    }

    public void setOnPushNotificationShownListener(PushNotificationShowListener onPushNotificationShown) {
        this.onPushNotificationShown = onPushNotificationShown;
    }


    public void setBrandOrderTypes(OrderType.Type[] types){
        brandOrderTypes = types;
    }
    public OrderType.Type[] getBrandOrderTypes(){
        return brandOrderTypes;
    }
    public PushNotificationShowListener getPushNotificationShownListener() {
        return onPushNotificationShown;
    }

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        customerModule.setLogoutCallback(logoutCallback);
    }

    public void setTokenValidationCallback(TokenValidationErrorCallback tokenValidationCallback) throws Exception {
        customerModule.setTokenValidationCallback(tokenValidationCallback);
    }

    public Token getToken() {
        return CustomerModule.getInstance(context).getToken();
    }

    public long getUserIdFromPreferences() {
        return customerModule.getUserIdFromPreferences();
    }

    /**
     * @return true if user is logged in
     */
    public boolean isLoggedIn() {
        return customerModule.isLoggedIn();
    }

    /**
     * Get adjusted directory locations based on users current location
     *
     * @param responseListener method for parsing response
     * @param errorListener    method for parsing errors
     */
    public void postDirectorySearchAsync(final Response.Listener<GetDirectorySearchResponse> responseListener,
                                         final Response.ErrorListener errorListener) {
        if (locationModule != null && locationModule.getCurrentLocation() != null) {
            venueModule.postDirectorySearchAsync(responseListener, errorListener,
                    locationModule.getCurrentLocation().getLatitude(), locationModule.getCurrentLocation().getLongitude());
        } else {
            errorListener.onErrorResponse(new VolleyError());
        }
    }

    public void postDirectorySearchAsync(final double srcLat, final double srcLong,
                                         final Response.Listener<GetDirectorySearchResponse> responseListener,
                                         final Response.ErrorListener errorListener) {
        venueModule.postDirectorySearchAsync(responseListener, errorListener, srcLat, srcLong);
    }

    public void postDirectoryTakeoutSearchAsync(List<OrderType.Type> types, final Response.Listener<GetDirectorySearchResponse> responseListener,
                                                final Response.ErrorListener errorListener) {
        if (locationModule != null && locationModule.getCurrentLocation() != null) {
            venueModule.postDirectoryTakeoutSearchAsync(responseListener, errorListener,
                    locationModule.getCurrentLocation().getLatitude(), locationModule.getCurrentLocation().getLongitude(), types);
        } else {
            errorListener.onErrorResponse(new VolleyError());
        }
    }

    public void postDirectoryDineInSearchAsync(List<OrderType.Type> types, final Response.Listener<GetDirectorySearchResponse> responseListener,
                                               final Response.ErrorListener errorListener) {
        if (locationModule != null && locationModule.getCurrentLocation() != null) {
            venueModule.postDirectoryDineInSearchAsync(responseListener, errorListener,
                    locationModule.getCurrentLocation().getLatitude(), locationModule.getCurrentLocation().getLongitude(), types);
        } else {
            errorListener.onErrorResponse(new VolleyError());
        }
    }

    /**
     * Get adjusted location delivery venues based on users current delivery address
     *
     * @param customerLatitude latitude of delivery address
     * @param customerLongitude longitude of delivery address
     * @param responseListener method for parsing response
     * @param errorListener    method for parsing errors
     */
    public void postDeliveryVenues(final Double customerLatitude,
                                   final Double customerLongitude,
                                          final Response.Listener<PostDeliveryVenuesResponse> responseListener,
                                          final Response.ErrorListener errorListener) {
        venueModule.postDeliveryVenues(customerLatitude,
                customerLongitude,
                responseListener,
                errorListener);
    }

    /**
     * Api call for getting delivery time and delivery cost
     *
     * @param deliveryTimeRequestBody body for the request
     * @param responseListener method for parsing response
     * @param errorListener method for parsing errors
     */
    public void postDeliveryTimes(DeliveryTimeRequestBody deliveryTimeRequestBody,
                             final Response.Listener<DeliveryTimeResponse> responseListener,
                             final Response.ErrorListener errorListener) {

        orderModule.postDeliveryTimes(deliveryTimeRequestBody, responseListener, errorListener);
    }

    /**
     * @return cached directory locations
     */
    public List<DirectoryVenue> getDirectoryVenues() {
        return venueModule.postDirectoryVenues().second;
    }

    /**
     * @return cached delivery venues
     */
    public List<DeliveryVenue> getDeliveryVenues() {
        return venueModule.getDeliveryVenues().second;
    }

    /**
     * A method that updates DeliveryVenues DeliveryPromises based on api response
     *
     * @param deliveryPromises
     */
    public void updateDeliveryVenues(List<DeliveryPromise> deliveryPromises) {
        // Every venue whose id matches a promise's store id gets that promise. If several promises
        // share a store id, the last one in the list wins. Venues with no match keep their old
        // promise.
        for (DeliveryVenue deliveryVenue : getDeliveryVenues()) {
            for (DeliveryPromise deliveryPromise : deliveryPromises) {
                if (deliveryVenue.getVenue().getId() == deliveryPromise.getStoreId()) {
                    deliveryVenue.setDeliveryPromise(deliveryPromise);
                }
            }
        }
    }

    /**
     * @return cached takeout directory locations
     */
    public List<DirectoryVenue> getTakeoutVenues() {
        return venueModule.postDirectoryTakeoutVenues().second;
    }

    /**
     * @return cached dineIn directory locations
     */
    public List<DirectoryVenue> getDineInVenues() {
        return venueModule.postDirectoryDineInVenues().second;
    }

    /**
     * To get nearby venue
     *
     * @return nearby venue
     */
    public Venue getNearbyVenue() {
        // Venues are sorted by ascending distance, and the nearest is returned. The comparator
        // never returns 0, so ties are ordered arbitrarily.
        if (CollectionUtils.isEmpty(getDirectoryVenues())) {
            return null;
        }

        List<DirectoryVenue> sortedDirectoryVenueList = getDirectoryVenues().stream()
                .sorted((directoryVenue1, directoryVenue2) -> directoryVenue1.getDistance() < directoryVenue2.getDistance() ? -1 : 1)
                .collect(Collectors.toList());
        return !CollectionUtils.isEmpty(sortedDirectoryVenueList) ?
                sortedDirectoryVenueList.get(0).getVenue() : null;
    }

    public List<DirectoryVenue> getNearbyVenues() {
        // This never returns null. A missing cached list becomes an empty one.
        return venueModule.getNearbyVenues().second != null
                ? venueModule.getNearbyVenues().second : new ArrayList<>();
    }

    /**
     * Gets the foodspot venue based on id argument
     *
     * @param someVenueId
     * @return the available venue
     */
    public Venue getFoodspotVenueById(final long someVenueId) {
        return venueModule.getFoodspotVenueById(someVenueId);
    }

    /**
     * Gets the foodspot venue based on id argument using async way
     *
     * @param someVenueId
     * @param responseListener method for parsing success response
     * @param errorListener method for parsing error
     */
    public void getFoodspotVenueByIdAsync(final long someVenueId, final Response.Listener<GetVenueResponse> responseListener,
                                          final Response.ErrorListener errorListener) {

        venueModule.getFoodspotVenueByIdAsyns(someVenueId, responseListener, errorListener);
    }

    /**
     * Gets the foodspot times based on requestBody argument
     *
     * @param requestBody
     * @param responseListener method for parsing success response
     * @param errorListener method for parsing error
     */
    public void postFoodspotTimes(final FoodspotTimesRequestBody requestBody,
                                  final Response.Listener<FoodspotTimeResponse> responseListener,
                                  final Response.ErrorListener errorListener) {
        orderModule.postFoodspotTimes(requestBody, responseListener, errorListener);
    }

    /**
     * @return last refresh time
     */
    public long lastTimeRefreshed() {
        return venueModule.postDirectoryVenues().first;
    }

    /**
     * A convenience method that return true if should be refreshed
     *
     * @return true if should be refreshed
     */
    public boolean refreshDirectory() {
        // A refresh is due once DIRECTORY_REFRESHING_INTERVAL (5 minutes) has passed since the
        // cached list was stored. For example, a list stored at 10:00:00 is due again from
        // 10:05:00. A list that was never stored has time 0, so a refresh is always due.
        return System.currentTimeMillis() - venueModule.postDirectoryVenues().first >= DIRECTORY_REFRESHING_INTERVAL;
    }

    public boolean refreshTakeoutDirectory() {
        return System.currentTimeMillis() - venueModule.postDirectoryTakeoutVenues().first >= DIRECTORY_REFRESHING_INTERVAL;
    }

    public boolean refreshDineInDirectory() {
        return System.currentTimeMillis() - venueModule.postDirectoryDineInVenues().first >= DIRECTORY_REFRESHING_INTERVAL;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public boolean isShouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdateDineIn(boolean shouldUpdate) {
        this.shouldUpdateDineIn = shouldUpdate;
    }

    public boolean isShouldUpdateDineIn() {
        return shouldUpdateDineIn;
    }

    public void setShouldUpdateTakeout(boolean shouldUpdate) {
        this.shouldUpdateTakeout = shouldUpdate;
    }

    public boolean isShouldUpdateTakeout() {
        return shouldUpdateTakeout;
    }

    /**
     * Disabled venues are dropped. A missing cached list gives an empty list.
     */
    public List<DirectoryVenue> getDirectoryVenuesByType() {
        List<DirectoryVenue> directoryVenues = new ArrayList<>();
        List<DirectoryVenue> allDirectoryVenues = getDirectoryVenues();
        if (allDirectoryVenues == null) {
            return new ArrayList<>();
        }
        for (DirectoryVenue directoryVenue : allDirectoryVenues) {
            if (!directoryVenue.getVenue().isDisabled()) {
                directoryVenues.add(directoryVenue);
            }
        }
        return directoryVenues;
    }

    public List<DirectoryVenue> getDirectoryVenuesTakeout() {
        List<DirectoryVenue> directoryVenues = new ArrayList<>();
        List<DirectoryVenue> allDirectoryVenues = getTakeoutVenues();
        if (allDirectoryVenues == null) {
            return new ArrayList<>();
        }
        for (DirectoryVenue directoryVenue : allDirectoryVenues) {
            if (!directoryVenue.getVenue().isDisabled()) {
                directoryVenues.add(directoryVenue);
            }
        }
        return directoryVenues;
    }

    public List<DirectoryVenue> getDirectoryVenuesDineIn() {
        List<DirectoryVenue> directoryVenues = new ArrayList<>();
        List<DirectoryVenue> allDirectoryVenues = getDineInVenues();
        if (allDirectoryVenues == null) {
            return new ArrayList<>();
        }
        for (DirectoryVenue directoryVenue : allDirectoryVenues) {
            if (!directoryVenue.getVenue().isDisabled()) {
                directoryVenues.add(directoryVenue);
            }
        }
        return directoryVenues;
    }

    /**
     * Registers a listener that is notified when the user location is not found in time
     */
    public void registerCantFindYouListener(CantFindYouListener cantFindYouListener) {
        // A listener is added only once, so repeated registration does not cause repeated notices.
        if (!cantFindYouListeners.contains(cantFindYouListener)) {
            cantFindYouListeners.add(cantFindYouListener);
        }
    }

    public void unregisterCantFindYouListener(CantFindYouListener cantFindYouListener) {
        cantFindYouListeners.remove(cantFindYouListener);
    }

    public void registerNearbyVenuesListener(NearbyVenuesListener nearbyVenuesListener) {
        if (!nearbyVenuesListeners.contains(nearbyVenuesListener)) {
            nearbyVenuesListeners.add(nearbyVenuesListener);
        }
    }

    public void unregisterNearbyVenuesListener(NearbyVenuesListener nearbyVenuesListener) {
        nearbyVenuesListeners.remove(nearbyVenuesListener);
    }

    /**
     * Save the selected delivery address to CustomerModule
     */
    public void setSelectedDeliveryAddress(DeliveryAddress selectedDeliveryAddress) {
        customerModule.setSelectedDeliveryAddress(selectedDeliveryAddress);
    }

    public DeliveryAddress getSelectedDeliveryAddress() {
        return customerModule.getSelectedDeliveryAddress();
    }

    /**
     * Save the customer delivery address to CustomerModule
     */
    public void setCustomerDeliveryAddress(DeliveryAddress customerDeliveryAddress) {
        customerModule.setCustomerDeliveryAddress(customerDeliveryAddress);
    }

    /**
     * Gets the delivery address saved in the CustomerModule
     */
    public DeliveryAddress getCustomerDeliveryAddress() {
        return customerModule.getCustomerDeliveryAddress();
    }

    /**
     * Update CustomerDeliveryAddress based on passed Address
     * @param deliveryAddress
     */
    public void updateCustomerDeliveryAddressById(DeliveryAddress deliveryAddress) {
        customerModule.updateCustomerDeliveryAddressById(deliveryAddress);
    }
    /**
     * Returns customerDeliveryAddress by passed id
     * @param id
     */
    public DeliveryAddress getCustomerDeliveryAddressById(String id) {
        return customerModule.getCustomerDeliveryAddressById(id);
    }

    /**
     * Set in case when there are no venues by input delivery address
     *
     * @param noVenuesDeliveryAddress
     */
    public void setNoVenuesDeliveryAddress(final DeliveryAddress noVenuesDeliveryAddress) {
        customerModule.setDirectoryDeliveryAddress(noVenuesDeliveryAddress);
    }

    /**
     * Get delivery address that has no venues
     *
     * @return customer delivery address
     */
    public DeliveryAddress getNoVenuesDeliveryAddress() {
        return customerModule.getDirectoryDeliveryAddress();
    }

    /**
     * To get customer details
     */
    public void getAccountAsync(final long customerId, final Response.Listener<GetAccountResponse> getAccountResponseListener,
                                final Response.ErrorListener errorListener) {
        customerModule.getAccountAsync(customerId, getAccountResponseListener, errorListener);
    }

    /**
     * To get current logged in user details
     *
     * @return customer account
     */
    public CustomerAccount getAccount() {
        return customerModule.getAccount();
    }

    /**
     * Update customer account
     *
     * @param customerId
     * @param updateAccountRequest
     * @param listener
     * @param errorListener
     */

    public void updateAccount(final long customerId, final UpdateAccountRequestBody updateAccountRequest,
                              final Response.Listener<UpdateAccountResponse> listener,
                              final Response.ErrorListener errorListener) {
        customerModule.updateAccount(customerId, updateAccountRequest, listener, errorListener);
    }

    /**
     * Update device info
     *
     * @param successListener
     * @param errorListener
     */
    public void postDeviceinfoUpdate(Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
        customerModule.postDeviceInfoUpdate(successListener, errorListener);
    }

    /**
     * To delete customer account data
     */
    public void deleteCustomerAccountData() {
        customerModule.clearCustomerDataAfterDeleteAccount();
    }

    /**
     * @return the UUID
     */
    public String getUUID() {
        return customerModule.getUUID();
    }

    /**
     * @param email            the login email
     * @param password         the login password
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void login(final String email, final String password, final Response.Listener<PostLoginResponse> responseListener,
                      final Response.ErrorListener errorListener) {
        customerModule.login(email, password, responseListener, errorListener);
    }

    /**
     * @param loginRequest     a request that includes the login credentials
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void login(LoginRequest loginRequest, final Response.Listener<PostLoginResponse> responseListener,
                      final Response.ErrorListener errorListener) {
        customerModule.login(loginRequest, responseListener, errorListener);
    }

    /**
     * Calls the log out api method, and clears all saved user data
     *
     * @param responseListener the listener to notify a successful log out process
     * @param errorListener    the listener to notify an log out error
     */
    public void logout(final Response.Listener<Void> responseListener, final Response.ErrorListener errorListener) {
        customerModule.logout(responseListener, errorListener);
    }

    public void register(RegisterRequest registerRequest, final Response.Listener<PostRegisterResponse> responseListener,
                         final Response.ErrorListener errorListener) {
        customerModule.register(registerRequest, responseListener, errorListener);
    }

    /**
     *
     * @param request          contains the phone number for the log in process
     * @param responseListener the listener to notify a successful process
     * @param errorListener    the listener to notify an error during the process
     */
    public void passwordlessRequestCode(PasswordlessRequest request, Response.Listener<Void> responseListener,
                                        Response.ErrorListener errorListener) {

        customerModule.passwordlessRequestCode(request, responseListener, errorListener);
    }

    /**
     *
     * @param request          contains phone number and pin code for log in process
     * @param responseListener the listener to notify a successful process
     * @param errorListener    the listener to notify an error during the process
     */
    public void passwordlessAuthorizeCode(PasswordlessRequest request, Response.Listener<Void> responseListener,
                                          Response.ErrorListener errorListener) {

        customerModule.passwordlessAuthorizeCode(request, responseListener, errorListener);
    }

    /**
     * Reset Password
     *
     * @param resetPasswordRequest contains one of two things, either the email the password should be send to
     *                             or the phone number to which a text message should be send.
     * @param listener
     * @param errorListener
     */

    public void resetPassword(final ResetPasswordRequest resetPasswordRequest,
                              final Response.Listener<PostResetPasswordResponse> listener,
                              final Response.ErrorListener errorListener) {
        customerModule.resetPassword(resetPasswordRequest, listener, errorListener);
    }

    /**
     * custom authentications check email
     *
     * @param socialCheckRequest contains social credentials
     * @param listener
     * @param errorListener
     */

    public void socialCheck(SocialCheckRequest socialCheckRequest,
                            final Response.Listener<PostSocialCheckResponse> listener,
                            final Response.ErrorListener errorListener) {
        customerModule.socialCheck(socialCheckRequest, listener, errorListener);
    }

    /**
     * Social authentications , register
     *
     * @param postSocialSignUpRequest contains social credentials and new user credentials
     * @param listener
     * @param errorListener
     */

    public void socialSignUp(RegisterSocialRequest postSocialSignUpRequest,
                             final Response.Listener<PostSocialSignUpResponse> listener,
                             final Response.ErrorListener errorListener) {
        customerModule.socialSignUp(postSocialSignUpRequest, listener, errorListener);
    }

    /**
     * Preselects preferred payment method
     *
     * @param type Payment Method type
     */
    public void addPaymentMethod(PaymentMethod.Type type) {
        customerModule.addPaymentMethod(type);
    }

    /**
     * Adds a credit card as payment method
     *
     * @param context   represents current Activity
     * @param userId    represents current user Id
     * @param creditCard represents credit card info that will be added
     * @param callback  PaymentProcessorsCallback to know whether adding succeeded or failed
     */
    public void addPaymentMethod(Context context, long userId, CreditCard creditCard, PaymentProcessorsCallback callback) {
        customerModule.addPaymentMethod(context, userId, creditCard, callback);
    }

    /**
     * Generate tokens for Network Tokenized Credit Cards
     *
     * @param responseListener
     * @param errorListener
     * @param isCyberSource    regulates the type of credit card tokenization
     */
    public void generateToken(Response.Listener<GetGenerateTokensResponse> responseListener,
                              Response.ErrorListener errorListener, boolean isCyberSource) {
        customerModule.getGenerateTokens(responseListener, errorListener, null, isCyberSource);
    }

    /**
     * For CyberSource authentication after success card details authorization
     *
     * @param userId                     represents current user Id
     * @param latch                      CountDownLatch
     * @param requestBuilder             builder which we use to create AddPaymentMethodRequest
     * @param paymentProcessorsCallback
     */
    public void proceedToFinalizeAddingPaymentMethod(long userId, CountDownLatch latch, AddPaymentMethodRequest.Builder requestBuilder, PaymentProcessorsCallback paymentProcessorsCallback) {
        customerModule.proceedToFinalizeAddingPaymentMethod(userId, latch, requestBuilder, paymentProcessorsCallback);
    }

    /**
     * Deletes payment method
     *
     * @param type Payment Method type
     */
    public void deletePaymentMethod(PaymentMethod.Type type) {
        customerModule.deletePaymentMethod(type);
    }

    /**
     * Remove payment method by customer id and id of payment method
     *
     * @param customerId           customer id that we pass
     * @param storedPaymentMethodId id of payment method that we want to remove
     * @param successListener
     * @param errorListener
     */

    public void deletePaymentMethod(long customerId, long storedPaymentMethodId,
                                    Response.Listener<Void> successListener,
                                    Response.ErrorListener errorListener) {
        customerModule.deletePaymentMethod(customerId, storedPaymentMethodId, successListener, errorListener);
    }

    /**
     * Remove payment method by id of payment method
     *
     * @param storedPaymentMethod
     * @param successListener
     * @param errorListener
     */

    public void deletePaymentMethod(long storedPaymentMethod,
                                    Response.Listener<Void> successListener,
                                    Response.ErrorListener errorListener) {
        customerModule.deletePaymentMethod(storedPaymentMethod, successListener, errorListener);
    }

    /**
     * Get payment methods of the customer
     *
     * @param customerId
     * @param responseListener
     * @param errorListener
     */
    public void getPaymentMethodsAsync(final long customerId,
                                       final Response.Listener<GetPaymentMethodResponse> responseListener,
                                       final Response.ErrorListener errorListener) {
        customerModule.getPaymentMethodsAsync(customerId, responseListener, errorListener);
    }

    /**
     * Gets payment methods from CustomerModule
     */
    public List<PaymentMethod> getPaymentMethods() {
        return customerModule.getPaymentMethods();
    }

    /**
     * @return last added payment method
     */
    public PaymentMethod getLastAddedPaymentMethod() {
        return customerModule.getLastAddedPaymentMethod();
    }

    public void checkAllowedPaymentMethodChanges() {
        // If any allowed method is a non-card type, each stored alternative method that is no
        // longer allowed is deleted from preferences. The deletes are repeated for every non-card
        // entry, but they give the same result each time. If the list has no non-card entries,
        // nothing is deleted. allowedPaymentMethods must have been set by init before this is
        // called.
        for (AllowedPaymentMethod allowedPaymentMethod : allowedPaymentMethods) {
            if (allowedPaymentMethod.isNonCreditCardPaymentMethod(allowedPaymentMethod.getPaymentMethodType())) {
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.PAY_PAL)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.PAY_PAL);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.MERCADO_PAGO)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.MERCADO_PAGO);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.IDEAL)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.IDEAL);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.CASH_PAYMENT)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.CASH_PAYMENT);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.BANK)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.BANK);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.TRANSFER)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.TRANSFER);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.USSD)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.USSD);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.VISAQR)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.VISAQR);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.PAYMAYA)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.PAYMAYA);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.GCASH)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.GCASH);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.GOOGLE_PAY)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.GOOGLE_PAY);
                }
                if (!containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD)) {
                    Preferences.deleteAlternativePaymentMethod(context, PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD);
                }
            }
        }
    }

    private boolean containsPaymentMethodType(AllowedPaymentMethod[] allowedPaymentMethods, PaymentMethod.Type paymentMethodType) {
        for (AllowedPaymentMethod allowedPaymentMethod : allowedPaymentMethods) {
            if (allowedPaymentMethod.getPaymentMethodType() == paymentMethodType) {
                return true;
            }
        }
        return false;
    }

    public boolean hasGiftCardAsPaymentMethod() {
        return containsPaymentMethodType(allowedPaymentMethods, PaymentMethod.Type.GIFT_CARD);
    }

    /**
     * Get preselected payment method
     * @return
     */

    public PaymentMethod getPreselectedPaymentMethod() {
        // The first preselected method wins. A missing list gives null.
        if (getPaymentMethods() == null) {
            return null;
        }

        for (PaymentMethod paymentMethod : getPaymentMethods()) {
            if (paymentMethod.isPreselected()) {
                return paymentMethod;
            }
        }
        return null;
    }

    private boolean isCashPreselected() {
        return getPreselectedPaymentMethod() != null && getPreselectedPaymentMethod().getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT;
    }

    /**
     * A tip is offered only when the current order type has tips in state 1 and cash is not the
     * preselected payment method.
     */
    public boolean isTipAvailable() {
        return getCurrentOrderType() != null
                && getCurrentOrderType().getTips() != null
                && getCurrentOrderType().getTips().getState() == 1
                && !isCashPreselected();
    }

    /**
     * @param approvalRequestBody approval_code
     * @param url                 approval url
     * @param responseListener    listener to get PaymentToken
     * @param errorListener       listener to notify an error
     */
    public void postApprovalUrl(ApprovalRequestBody approvalRequestBody, final String url,
                                final Response.Listener<PaymentToken> responseListener,
                                final Response.ErrorListener errorListener) {
        customerModule.postApprovalUrl(approvalRequestBody, url, responseListener, errorListener);
    }

    public MLocation getCurrentLocation() {
        return locationModule.getCurrentLocation();
    }

    public void setMLocation(MLocation MLocation) {
        locationModule.setMLocation(MLocation);
    }

    public Location getUserLocation() {
        return locationModule.getUserLocation();
    }

    public void stopLocationUpdates() {
        locationModule.stopLocationUpdates();
    }

    public void registerLocationUpdates(MLocationCallback locationCallback) {
        locationModule.registerLocationUpdates(locationCallback);
    }

    public void unregisterLocationUpdates(MLocationCallback locationCallback) {
        locationModule.unregisterLocationUpdates(locationCallback);
    }

    public void startLocationUpdates() {
        locationModule.startLocationUpdates();
    }

    public void checkLocationSettings(LocationSettingsDisable locationSettingsDisable) {
        locationModule.checkLocationSettings(locationSettingsDisable);
    }


    /**
     * Gets info for passed in venueId
     */
    public void getVenueInfoAsync(int venueId, Response.Listener<GetVenueResponse> listener,
                                  Response.ErrorListener errorListener) {
        venueModule.getVenueInfoAsync(venueId, listener, errorListener);
    }

    /**
     * Gets venue for passed in venueId
     *
     * @param venueId
     * @param responseListener
     * @param errorListener
     */
    public void getVenueV2(int venueId, Response.Listener<GetVenueResponse> responseListener,
                           Response.ErrorListener errorListener) {
        venueModule.getVenueV2(venueId, responseListener, errorListener);
    }

    /**
     * Gets list of categories
     */
    public void getCategories(int venueId, int menuId, Response.Listener<CategoriesResponse> listener,
                              Response.ErrorListener errorListener) {
        int orderTypeId = getCurrentOrderTypeId();
        venueModule.getCategories(venueId, menuId, orderTypeId, listener, errorListener);

    }

    /**
     * Gets list of categories
     */
    public void getCategoriesV2(int venueId, int menuId, Response.Listener<CategoriesResponse> listener,
                                Response.ErrorListener errorListener) {
        int orderTypeId = getCurrentOrderTypeId();
        venueModule.getCategoriesV2(venueId, menuId, orderTypeId, listener, errorListener);

    }

    /**
     * Gets list of combo items for specific categoryId, subCategoryId and itemId
     * @param categoryId
     * @param subcategoryId
     * @param itemId
     * @param responseListener
     * @param errorListener
     */

    public void getComboMealsForItem(int categoryId, long subcategoryId, long itemId, Response.Listener<MainComboItemsResponse> responseListener,
                                     Response.ErrorListener errorListener) {
        int orderTypeId = getCurrentOrderTypeId();
        // A current venue must be set before the menu item and combo requests below, because its
        // id is read without a null check.
        venueModule.getComboMealsForItem(venueModule.getCurrentVenue().getId(), categoryId, subcategoryId, itemId, orderTypeId,
                responseListener, errorListener);
    }

    /**
     * Gets list of items for specific subcategory
     */
    public void getSubcategoryById(final int menuId, final int categoryId, final long subcategoryId, Response.Listener<SubcategoryResponse> listener,
                                   Response.ErrorListener errorListener) {
        int orderTypeId = getCurrentOrderTypeId();
        venueModule.getSubcategoryById(venueModule.getCurrentVenue().getId(), menuId, categoryId, subcategoryId,
                orderTypeId, listener, errorListener);
    }

    /**
     * Gets main item info for passed in arguments
     */
    public void getMenuItemById(final int menuId, final int categoryId, final long subcategoryId, final int itemId, boolean onlyPrice,
                                Response.Listener<MenuItemResponse> listener, Response.ErrorListener errorListener) {
        int orderTypeId = getCurrentOrderTypeId();

        venueModule.getMenuItemById(venueModule.getCurrentVenue().getId(), menuId, categoryId, subcategoryId, itemId,
                orderTypeId, onlyPrice, listener, errorListener);
    }

    public void getComboMealById(final int menuId, final int categoryId, final long subcategoryId, final int itemId,
                                 final long mainComboItemId, boolean onlyPrice, Response.Listener<ComboMealResponse> listener, Response.ErrorListener errorListener) {
        int orderTypeId = getCurrentOrderTypeId();
        venueModule.getComboMealById(venueModule.getCurrentVenue().getId(), menuId, categoryId, subcategoryId, itemId,
                mainComboItemId, orderTypeId, onlyPrice, listener, errorListener);
    }

    /**
     * Returns -1 when no order type is selected. The menu requests below pass this value on
     * unchanged.
     */
    private int getCurrentOrderTypeId() {
        return currentOrderType != null ? currentOrderType.getTypeId() : -1;
    }

    /**
     * Refreshes the token
     */
    public void refreshToken(final TokenValidationCallback tokenCallBack) {
        customerModule.refreshToken(tokenCallBack);
    }

    /**
     * Gets calculations
     */
    public void postCalculationsAsync(CalculationsRequest calculationsRequest,
                                      Response.Listener<PostCalculationsResponse> responseListener,
                                      Response.ErrorListener errorListener) {
        orderModule.postCalculations(calculationsRequest, responseListener, errorListener);
    }

    /**
     * @param createOrderRequest the Create Order request body
     * @param responseListener   the listener to notify a response
     * @param errorListener      the listener to notify an error
     */
    public void postCreateOrder(final CreateOrderRequest createOrderRequest,
                                final Response.Listener<PostCreateOrderResponse> responseListener,
                                final Response.ErrorListener errorListener) {
        // The token is checked, and refreshed if needed, before the order is created. A token
        // failure goes to errorListener, and no order request is sent.
        customerModule.checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                orderModule.postCreateOrder(createOrderRequest, responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * Refreshes an order status after a change has been made
     *
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void getOrderStatus(final Response.Listener<PostCreateOrderResponse> responseListener,
                               final Response.ErrorListener errorListener, String orderUuid) {
        customerModule.checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                orderModule.getOrderStatus(responseListener, errorListener, orderUuid);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * Retrieves list of current user orders, which are not completed yet.
     *
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void getPendingOrders(final Response.Listener<GetPendingOrdersResponse> responseListener,
                                 final Response.ErrorListener errorListener) {
        orderModule.getPendingOrders(responseListener, errorListener);
    }

    /**
     * Retrieves an order by its order id
     *
     * @param orderId the unique identifier of the order
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void getOrderAsync(final long orderId,
                              final Response.Listener<PostCreateOrderResponse> responseListener,
                              final Response.ErrorListener errorListener) {
        orderModule.getOrderAsync(orderId, responseListener, errorListener);
    }

    /**
     * To send message to staff that the customer arrived
     *
     * @param orderId the order id
     * @param responseListener   the listener to notify a response
     * @param errorListener      the listener to notify an error
     */
    public void postCustomerArrivedOrder(final long orderId,
                                         final Response.Listener<PostCreateOrderResponse> responseListener,
                                         final Response.ErrorListener errorListener) {
        orderModule.postCustomerArrivedOrder(orderId, responseListener, errorListener);
    }

    /**
     * To cancel order by order UUID
     *
     * @param uuid
     * @param responseListener
     * @param errorListener
     */
    public void postCancelOrder(final String uuid,
                                final Response.Listener<PostCancelOrderResponse> responseListener,
                                final Response.ErrorListener errorListener) {
        orderModule.postCancelOrder(uuid, responseListener, errorListener);
    }

    /**
     * Endpoint for ETA updates
     *
     * @param orderId          the order id
     * @param etaRequestBody   the request body
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void postOrderUpdateETA(final long orderId, final ETARequestBody etaRequestBody,
                                   final Response.Listener<PostCreateOrderResponse> responseListener,
                                   final Response.ErrorListener errorListener) {
        orderModule.postOrderUpdateETA(orderId, etaRequestBody, responseListener, errorListener);
    }

    /**
     * Gets cross-selling items
     *
     * @param requestBody
     * @param venueId
     * @param menuId
     * @param successListener
     * @param errorListener
     */

    public void postCrossSellingItems(CrossSelingRequestBody requestBody, long venueId, long menuId,
                                      Response.Listener<CrossSelingResponse> successListener,
                                      Response.ErrorListener errorListener) {
        orderModule.postCrossSellingItems(requestBody, venueId, menuId, successListener, errorListener);
    }

    public boolean shouldRefreshDiscountsCouponsList() {
        return System.currentTimeMillis() - orderModule.getTimeListOfCouponDiscountsReceived() >= COUPONS_REFRESHING_INTERVAL;
    }

    public boolean shouldRefreshRewardDiscountsList() {
        return System.currentTimeMillis() - orderModule.getTimeListOfRewardDiscountsReceived() >= REWARDS_REFRESHING_INTERVAL;
    }

    public boolean shouldRefreshPromotionsDiscountList() {
        return System.currentTimeMillis() - orderModule.getTimeListOfPromotionsDiscountReceived() >= PROMOTIONS_REFRESHING_INTERVAL;
    }

    public void postCouponDiscounts(Response.Listener<CouponResponse> responseListener, Response.ErrorListener errorListener) {
        orderModule.postCouponDiscounts(responseListener, errorListener);
    }

    public void postRewardDiscounts(Response.Listener<RewardResponse> responseListener, Response.ErrorListener errorListener) {
        // Without a loyalty module, no request is made and neither listener is called.
        if (loyaltyModule != null) {
            loyaltyModule.getListOfRewardDiscounts(responseListener, errorListener);
        }
    }

    public void postPromotionDiscounts(Response.Listener<PromotionResponse> responseListener, Response.ErrorListener errorListener) {
        orderModule.postPromotionDiscounts(responseListener, errorListener);
    }

    public void postPromotion(PromotionRequestBody requestBody, Response.Listener<AddPromotionResponse> responseListener,
                              Response.ErrorListener errorListener) {
        commModule.postPromotion(requestBody, responseListener, errorListener);
    }

    /**
     * Submit feedback about application
     *
     * @param generalFeedbackRequestBody the request body of general feedback
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void postGeneralFeedback(GeneralFeedbackRequestBody generalFeedbackRequestBody,
                                    final Response.Listener<BaseResponse> responseListener,
                                    final Response.ErrorListener errorListener) {
        commModule.postGeneralFeedback(generalFeedbackRequestBody, responseListener, errorListener);
    }

    /**
     * Gets list of news
     *
     * @param responseListener
     * @param errorListener
     */
    public void getNews(final Response.Listener<NewsResponse> responseListener,
                        final Response.ErrorListener errorListener) {
        orderModule.getNews(responseListener, errorListener);
    }

    /**
     * To get ReorderingCart
     *
     * @param orderId
     * @param orderTypeId
     * @param responseListener
     * @param errorListener
     */
    public void getReorderingCart(int orderId, int orderTypeId, final Response.Listener<ReorderingResponse> responseListener,
                                  final Response.ErrorListener errorListener) {
        orderModule.getReorderingCart(orderId, orderTypeId, responseListener, errorListener);
    }

    /**
     * To post delivery promise
     *
     * @param requestBody
     * @param responseListener
     * @param errorListener
     */
    public void postDeliveryPromise(DeliveryPromiseRequestBody requestBody, final Response.Listener<DeliveryPromiseResponse> responseListener,
                                    final Response.ErrorListener errorListener) {
        venueModule.postDeliveryPromise(requestBody, responseListener, errorListener);
    }

    /**
     * Gets announcement
     *
     * @param responseListener
     * @param errorListener
     */
    public void getAnnouncement(final Response.Listener<GetAnnouncementResponse> responseListener,
                                final Response.ErrorListener errorListener) {
        orderModule.getAnnouncement(responseListener, errorListener);
    }

    /**
     * To post discount status
     *
     * @param discountId
     * @param responseListener
     * @param errorListener
     */
    public void postDiscountStatus(long discountId,
                                   Response.Listener<DiscountStatusResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        orderModule.postDiscountStatus(null, discountId, responseListener, errorListener);
    }

    /**
     * To post discount redeem
     *
     * @param discountRedeemBody
     * @param discountId
     * @param responseListener
     * @param errorListener
     */
    public void postDiscountRedeem(DiscountRedeemRequestBody discountRedeemBody, long discountId,
                                   Response.Listener<DiscountRedeemResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        orderModule.postDiscountRedeem(discountRedeemBody, discountId, responseListener, errorListener);
    }

    /**
     * To post discount venues
     *
     * @param discountVenuesRequestBody
     * @param discountId
     * @param responseListener
     * @param errorListener
     */
    public void postDiscountVenues(final DiscountVenuesRequestBody discountVenuesRequestBody, final long discountId,
                                   final Response.Listener<GetDirectorySearchResponse> responseListener,
                                   final Response.ErrorListener errorListener) {
        orderModule.postDiscountVenues(discountVenuesRequestBody, discountId, responseListener, errorListener);
    }

    /**
     * To get discount objects
     *
     * @param discountId
     * @param venueId
     * @param menuId
     * @param onlyPrice
     * @param responseListener
     * @param errorListener
     */
    public void getDiscountObjects(long discountId, long venueId, long menuId, boolean onlyPrice,
                                   Response.Listener<GetDiscountObjectsResponse> responseListener, Response.ErrorListener errorListener) {
        int orderTypeId = getCurrentOrderTypeId();
        orderModule.getDiscountObjects(discountId, venueId, menuId, orderTypeId, onlyPrice, responseListener, errorListener);
    }

    /**
     * To get discounts tag groups
     *
     * @param responseListener
     * @param errorListener
     */
    public void getDiscountsTagGroups(Response.Listener<GetDiscountTagGroupsResponse> responseListener,
                                      Response.ErrorListener errorListener) {
        orderModule.getDiscountTagGroups(responseListener, errorListener);
    }

    /**
     * To get manual locations object
     *
     * @param responseListener
     * @param errorListener
     */
    public void getManualLocationsObject(Response.Listener<GetManualLocationResponse> responseListener,
                                         Response.ErrorListener errorListener) {
        locationModule.getManualLocations(responseListener, errorListener);
    }

    /**
     * Gets loyalty for brand
     * @param brandId
     * @param loyaltyId
     * @param responseListener
     * @param errorListener
     */
    public void getLoyaltiesForBrand(long brandId, int loyaltyId, final Response.Listener<GetLoyaltyForBrandResponse> responseListener,
                                     Response.ErrorListener errorListener) {
        commModule.getLoyaltyForBrand(brandId, loyaltyId,
                new Response.Listener<GetLoyaltyForBrandResponse>() {
                    @Override
                    public void onResponse(GetLoyaltyForBrandResponse response) {
                        if (responseListener != null)
                            responseListener.onResponse(response);
                    }
                }, errorListener);
    }

    /**
     * Gets auto complete addresses
     *
     * @param requestBody
     * @param responseListener
     * @param errorListener
     */
    public void postAutocompleteAddresses(AutocompleteAddressesRequest requestBody,
                                          Response.Listener<PostAutocompleteAddressesResponse> responseListener,
                                          Response.ErrorListener errorListener) {
        commModule.postAutocompleteAddresses(requestBody, responseListener, errorListener);
    }

    /**
     * Gets address details
     *
     * @param addressId
     * @param responseListener
     * @param errorListener
     */
    public void postAutocompleteAddressDetails(String addressId,
                                               Response.Listener<PostAddressDetailsResponse> responseListener,
                                               Response.ErrorListener errorListener) {
        commModule.postAutocompleteAddressDetails(addressId, responseListener, errorListener);
    }

    /**
     * Get address details by latitude and longitude values
     *
     * @param latitude
     * @param longitude
     * @param responseListener
     * @param errorListener
     */
    public void postAutocompleteAddressDetails(double latitude, double longitude,
                                               Response.Listener<PostAddressDetailsResponse> responseListener,
                                               Response.ErrorListener errorListener) {
        commModule.postAutocompleteAddressDetails(latitude, longitude, responseListener, errorListener);
    }

    /**
     * Creates customer delivery address
     *
     * @param customerId
     * @param requestBody
     * @param responseListener
     * @param errorListener
     */
    public void postStoreCustomerDeliveryAddress(long customerId,
                                                 StoreCustomerDeliveryAddressRequest requestBody,
                                                 Response.Listener<PostStoreCustomerDeliveryAddressResponse> responseListener,
                                                 Response.ErrorListener errorListener) {
        customerModule.postStoreCustomerDeliveryAddress(customerId, requestBody, responseListener, errorListener);
    }

    /**
     * Updates customer delivery address
     *
     * @param customerId
     * @param customerAddressId
     * @param requestBody
     * @param responseListener
     * @param errorListener
     */
    public void updateCustomerDeliveryAddress(long customerId, String customerAddressId,
                                              StoreCustomerDeliveryAddressRequest requestBody,
                                              Response.Listener<PostStoreCustomerDeliveryAddressResponse> responseListener,
                                              Response.ErrorListener errorListener) {
        customerModule.updateCustomerDeliveryAddress(customerId, customerAddressId, requestBody, responseListener, errorListener);
    }

    /**
     * Deletes customer delivery address
     *
     * @param customerId
     * @param customerAddressId
     * @param requestBody
     * @param responseListener
     * @param errorListener
     */
    public void deleteCustomerDeliveryAddress(long customerId, String customerAddressId,
                                              StoreCustomerDeliveryAddressRequest requestBody,
                                              Response.Listener<PostStoreCustomerDeliveryAddressResponse> responseListener,
                                              Response.ErrorListener errorListener) {
        customerModule.deleteCustomerDeliveryAddress(customerId, customerAddressId, requestBody, responseListener, errorListener);
    }

    /**
     * Gets customer delivery addresses list
     *
     * @param customerId
     * @param responseListener
     * @param errorListener
     */
    public void getCustomerDeliveryAddressesAsync(long customerId,
                                                  Response.Listener<GetCustomerDeliveryAddressesResponse> responseListener,
                                                  Response.ErrorListener errorListener) {
        customerModule.getCustomerDeliveryAddresses(customerId, responseListener, errorListener);
    }

    /**
     * Gets the customer delivery address that saved in the CustomerModule
     */
    public List<DeliveryAddress> getCustomerDeliveryAddresses() {
        return customerModule.getCustomerDeliveryAddresses();
    }


    /**
     * Gets customer account vehicle
     * @param customerId
     * @param responseListener
     * @param errorListener
     */
    public void getCustomerAccountVehicleAsync(long customerId,
                                               Response.Listener<GetCustomerAccountVehicleResponse> responseListener,
                                               Response.ErrorListener errorListener) {
        customerModule.getCustomerAccountVehicle(customerId, responseListener, errorListener);
    }

    /**
     * Saves customer account vehicle
     * @param customerId
     * @param requestBody
     * @param responseListener
     * @param errorListener
     */
    public void postVehicleDetails(long customerId,
                                   SaveCustomerVehicleRequestBody requestBody,
                                   Response.Listener<SaveCustomerAccountVehicleResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        customerModule.postCustomerAccountVehicle(customerId, requestBody, responseListener, errorListener);
    }

    /**
     * Updates customer account vehicle
     * @param customerId
     * @param vehicleId
     * @param requestBody
     * @param responseListener
     * @param errorListener
     */
    public void updateVehicleDetails(long customerId, long vehicleId,
                                     SaveCustomerVehicleRequestBody requestBody,
                                     Response.Listener<SaveCustomerAccountVehicleResponse> responseListener,
                                     Response.ErrorListener errorListener) {
        customerModule.putCustomerAccountVehicle(customerId, vehicleId, requestBody, responseListener, errorListener);
    }

    public void getFoodspots(Response.Listener<GetFoodspotsResponse> responseListener, Response.ErrorListener errorListener) {
        customerModule.getFoodspots(Preferences.getUserId(context), responseListener, errorListener);
    }

    /**
     * To delete user account
     */
    public void deleteCustomerAccount(Response.Listener<BaseResponse> responseListener, Response.ErrorListener errorListener) {
        customerModule.deleteCustomerAccount(Preferences.getUserId(context), responseListener, errorListener);
    }

    public void verifyEmailUpdate(ConfirmationCodeBody requestBody, Response.Listener<VerifyDataUpdateResponse> responseListener, Response.ErrorListener errorListener) {
        customerModule.verifyEmailUpdate(Preferences.getUserId(context), requestBody, responseListener, errorListener);
    }

    public void verifyPhoneNumberUpdate(ConfirmationCodeBody requestBody, Response.Listener<VerifyDataUpdateResponse> responseListener, Response.ErrorListener errorListener) {
        customerModule.verifyPhoneNumberUpdate(Preferences.getUserId(context), requestBody, responseListener, errorListener);
    }

    /**
     * Gets the saved customer vehicle
     */
    public Vehicle getSavedVehicle(){
        return customerModule.getCustomerAccountVehicle();
    }

    /**
     * Gets the point limit depending on which kind of program is being used (Punch or Menu)
     *
     * @return points limit
     */
    public int getPointsLimit() {
        return loyaltyModule != null ? loyaltyModule.getPointsLimit() : 0;
    }

    /**
     * Checks if the loyalty module has loyalty
     * returns true if exists
     */
    public boolean hasLoyalty() {
        return loyaltyModule != null && loyaltyModule.hasLoyalty();
    }

    public boolean allowForKiosk() {
        return loyaltyModule != null && loyaltyModule.isAllowForKiosk();
    }

    public boolean allowForPos() {
        return loyaltyModule != null && loyaltyModule.isAllowForPos();
    }

    public String getCardCodeType() {
        return loyaltyModule != null ? loyaltyModule.getCardCodeType() : "qrcode";
    }

    public String getScannerCodeType() {
        return loyaltyModule != null ? loyaltyModule.getScannerCodeType() : "barcode";
    }

    public String getFaqLink() {
        return loyaltyModule != null ? loyaltyModule.getFaqLink() : "";
    }

    public String getTosLink() {
        return loyaltyModule != null ? loyaltyModule.getTosLink() : "";
    }

    /**
     * Gets an indicator on whether the reward tiers should be displayed.
     *
     * @return the show reward tiers indicator
     */
    public boolean showRewardTiers() {
        return loyaltyModule != null && loyaltyModule.showRewardTiers();
    }

    /**
     * Gets how reward tiers should be displayed in the UI.
     *
     * @return the reward tiers display technique
     */
    public Loyalty.LoyaltyRewardTierType getRewardTiersTypes() {
        return loyaltyModule != null ? loyaltyModule.getRewardTiersTypes() : Loyalty.LoyaltyRewardTierType.LIST;
    }

    /**
     * Gets an indicator on whether the last reward tier should be highlighted.
     *
     * @return the highlight last reward tier indicator
     */
    public boolean isHighlightLastRewardTier() {
        return loyaltyModule != null && loyaltyModule.isHighlightLastRewardTier();
    }

    public void getCustomerAccountLoyalty(long customerId,
                                          Response.Listener<GetCustomerAccountLoyaltyResponse> responseListener,
                                          Response.ErrorListener errorListener) {
        customerModule.getCustomerAccountLoyaltyAsync(customerId, responseListener, errorListener);
    }

    /**
     * Gets customer account loyalty object
     *
     * @return customer account loyalty
     */
    public CustomerAccountLoyalty getCustomerAccountLoyalty() {
        return loyaltyModule != null ? loyaltyModule.getCustomerAccountLoyalty() : null;
    }

    /**
     * To get the list of discounts
     *
     * @return list of discounts
     */
    public List<Discount> getListOfDiscounts() {
        return orderModule.getListOfDiscount();
    }

    /**
     * To get the list of news
     *
     * @return list of news
     */
    public List<News> getListOfNews() {
        return orderModule.getListOfNews();
    }

    /**
     * @param email            use in the request
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void postCheckEmail(final String email, final Response.Listener<PostCheckEmailResponse> responseListener,
                               final Response.ErrorListener errorListener) {
        customerModule.postCheckEmail(email, responseListener, errorListener);
    }

    /**
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void getRecaptchaKey(final Response.Listener<GetRecaptchaKeyResponse> responseListener,
                                final Response.ErrorListener errorListener) {
        customerModule.getRecaptchaResponse(responseListener, errorListener);
    }

    /**
     * @param phoneNumber      use in the request
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void postCheckPhoneNumber(final String phoneNumber, final Response.Listener<PostCheckEmailResponse> responseListener,
                                     final Response.ErrorListener errorListener) {
        customerModule.postCheckPhoneNumber(phoneNumber, responseListener, errorListener);
    }

    /**
     * @return An array list of items in the cart
     */
    public ArrayList<ItemInterface> getCart() {
        return orderModule.getCart();
    }

    /**
     * Puts an item in the cart
     * Also sets the '{@link #currentOrderTypeInCart currentOrderTypeInCart}' to current OrderType
     *
     * @param itemInterface the Item Interface
     * @return An array list of items currently in the cart
     */
    public ArrayList<ItemInterface> addToCart(ItemInterface itemInterface) {
        // The cart remembers the order type in use when the last item was added, so a later change
        // of order type can be compared against it.
        currentOrderTypeInCart = currentOrderType;
        return orderModule.addToCart(itemInterface);
    }

    /**
     * Removes an item by its item object from the cart
     *
     * @param itemInterface the item to remove from the cart
     * @return An array list of items currently in the cart
     */
    public ArrayList<ItemInterface> removeFromCart(Item itemInterface) {
        return orderModule.removeFromCart(itemInterface);
    }

    /**
     * Updates a cart by placing the item in an specific position or location
     * of the cart
     *
     * @param position      location of item in the cart
     * @param itemInterface the item to update in the cart
     * @return An array list of items currently in the cart
     */
    public ArrayList<ItemInterface> updateCart(int position, ItemInterface itemInterface) {
        return orderModule.updateCart(position, itemInterface);
    }

    /**
     * Get a the cart item in a specific position
     *
     * @param position pos to get the item from
     * @return the item, if its available, null otherwise
     */
    public ItemInterface getCartItem(int position) {
        // The last valid index, or -1 for an empty cart, so any position then returns null. For
        // example, a cart of 3 items accepts positions 0 to 2 only.
        int orderSize = CollectionUtils.isEmpty(orderModule.getCart()) ? -1 : orderModule.getCart().size() - 1;
        return position >= 0 && position <= orderSize ? orderModule.getCart().get(position) : null;
    }

    /**
     * Gets the position of an item by its object
     *
     * @param item object of item
     * @return the position of it
     */
    public int getPositionByCartItem(ItemInterface item) {
        return orderModule.getPositionByCartItem(item);
    }

    /**
     * Gets the total subtotal price for the items in the cart
     *
     * @param shouldReduceValueByDiscountTotalValue sets used or not discount on order level
     * @return the total subtotal of the cart
     */
    public float getCartSubtotalValue(boolean shouldReduceValueByDiscountTotalValue) {
        return orderModule.getCartSubtotalValue(shouldReduceValueByDiscountTotalValue);
    }

    /**
     * Gets the total subtotal price for the items in the cart, doesn't use discounts
     *
     * @return the total subtotal of the cart
     */
    public float getCartSubtotalValue() {
        return orderModule.getCartSubtotalValue(false);
    }

    /**
     * Gets the occurrences of an item
     *
     * @param item item to get the occurrences from
     * @return amount of occurrences of that item in the cart
     */
    public int getItemQuantity(ItemInterface item) {
        return orderModule.getItemQuantity(item);
    }

    /**
     * An indicator to know if there are items in the cart or not
     *
     * @return true if cart is empty
     */
    public boolean isCartEmpty() {
        return orderModule.isCartEmpty();
    }

    /**
     * An indicator to know if used discount is applied at order level
     *
     * @return true if used discount if applied at order level false for item level
     */
    public boolean isItemOrderLevelDiscount() {
        return orderModule.isItemOrderLevelDiscount();
    }

    /**
     * Clearing the cart also resets the cart's order type, the tip, the ordering-in-advance date
     * and any direct promo, so none of these carry into the next order.
     */
    public void clearCart() {
        orderModule.clearCart();
        clearCurrentOrderTypeInCart();
        clearCurrentTipValue();
        setOrderingInAdvanceSelected(null);
        removeDirectPromo();
    }

    public void clearDiscountsOnCard(){
        orderModule.clearDiscountsOnCard();
    }

    /**
     * An indicator to know if a location tracking worker has been started for the order ID passed
     * as parameter
     *
     * @return true if the location tracking worker is started
     */
    public boolean isLocationTrackingStarted(long orderId) {
        // Work is named per order by appending the order id to WORK_ID. The same name is used to
        // schedule, check, cancel and observe it.
        return WorkManagerUtils.isWorkScheduled(context, LocationTrackingWorker.WORK_ID + orderId);
    }

    /**
     * Stops the tracking location work
     *
     * @param orderId used to identify the work to stop
     */
    public void stopLocationTracking(long orderId) {
        WorkManager.getInstance(context).cancelUniqueWork(LocationTrackingWorker.WORK_ID + orderId);
    }

    public void stopAnyLocationTracking(long orderId) {
        if (isLocationTrackingStarted(orderId)) {
            stopLocationTracking(orderId);
        }
        // The saved travel type for the order is removed whether or not tracking work was running.
        TravelTypeModel.TravelType type = Preferences.getSmartOrderTravelTypeById(context, orderId);
        if (type != null) {
            Preferences.removeSmartOrderTravelType(context, orderId, type);
        }
    }

    /**
     * Starts the location tracking worker based on the passed order id and its coordinates
     *
     * @param orderId  used to identify the work to stop
     * @param latVenue equivalent to destination latitude
     * @param lngVenue equivalent to destination longitude
     */
    public void startLocationTracking(long orderId, double latVenue, double lngVenue) {
        Data data = new Data.Builder()
                .putLong(LocationTrackingWorker.EXTRA_ORDER_ID, orderId)
                .putDouble(LocationTrackingWorker.EXTRA_VENUE_LAT, latVenue)
                .putDouble(LocationTrackingWorker.EXTRA_VENUE_LONG, lngVenue)
                .build();

        OneTimeWorkRequest etaRequest = new OneTimeWorkRequest.Builder(LocationTrackingWorker.class).setInputData(data).build();

        // REPLACE cancels any tracking already running for this order and starts the new request
        // in its place, so there is only one tracker per order.
        WorkManager.getInstance(context)
                .beginUniqueWork(LocationTrackingWorker.WORK_ID + orderId, ExistingWorkPolicy.REPLACE, etaRequest)
                .enqueue();
    }

    /**
     * Provides to the caller the LiveData object that returns the current ETA for the work
     * enqueued and related to the order id
     *
     * @param orderId order id of the ETA worker
     * @return LiveData Double representing the current ETA
     */
    public LiveData<Double> getETAForUniqueWorkLiveData(long orderId) {
        // The first work info's progress ETA is returned, or -1 while no ETA has been reported.
        // With no work info at all, the value is 0.0.
        return Transformations.map(WorkManager.getInstance(context)
                        .getWorkInfosForUniqueWorkLiveData(LocationTrackingWorker.WORK_ID + orderId),
                (Function1<List<WorkInfo>, Double>) workInfoList -> {
                    if (!CollectionUtils.isEmpty(workInfoList)) {
                        return workInfoList.get(0).getProgress().getDouble(LocationTrackingWorker.EXTRA_ETA, -1);
                    }
                    return 0.0;
                });
    }

    public DiscountItem getDiscountInCart() {
        List<ItemInterface> items = getCart();
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (ItemInterface item : items) {
            if (item instanceof DiscountItem) {
                return (DiscountItem) item;
            }
        }
        return null;
    }

    /**
     * Gets a page of the orders receipts
     *
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener notify an error
     */
    public void getOrdersReceiptsAsync(int pageNumber,
                                       final Response.Listener<GetReceiptsResponse> responseListener,
                                       final Response.ErrorListener errorListener) {
        orderModule.getOrdersReceiptsAsync(pageNumber, responseListener, errorListener);
    }

    /**
     * To get the list of orders receipts
     * @return list of orders receipts
     */
    public List<Receipt> getOrdersReceipts() {
        return orderModule.getOrdersReceipts();
    }

    /**
     * Gets the order receipt from its id
     *
     * @param orderId id of the order
     * @return the order receipt
     */
    public Receipt getOrderReceiptById(long orderId) {
        return orderModule.getOrderReceiptById(orderId);
    }

    /**
     * Gets the receipt detail from its id
     *
     * @param orderId          id of the order
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void getOrderReceiptAsync(long orderId, final Response.Listener<GetReceiptResponse> responseListener,
                                     final Response.ErrorListener errorListener) {
        orderModule.getOrderReceipt(Preferences.getUserId(context), orderId, responseListener, errorListener);
    }

    public void saveUUID() {
        customerModule.saveUUUID();
    }

    /**
     * Sets the current venue selected
     *
     * @param venue the venue selected
     */
    public void setCurrentVenue(Venue venue) {
        venueModule.setCurrentVenue(venue);
        // The venue's payment methods are cached with the venue. Clearing the venue also clears
        // them.
        setAvailablePaymentMethodsForVenue(venue != null ? venue.getAvailablePaymentMethods(): null);
        SentryLogger.setupVenueTags(venue);
    }

    public void setAvailablePaymentMethodsForVenue(AvailablePaymentMethod[] availablePaymentMethodsForVenue) {
        this.availablePaymentMethodsForVenue = availablePaymentMethodsForVenue;
    }

    public AvailablePaymentMethod[] getAvailablePaymentMethodsForVenue() {
        return availablePaymentMethodsForVenue;
    }

    /**
     * Get the current venue
     *
     * @return the current venue
     */
    public Venue getCurrentVenue() {
        return venueModule.getCurrentVenue();
    }

    public void setCurrentDeliveryVenue(DeliveryVenue deliveryVenue) {
        venueModule.setCurrentDeliveryVenue(deliveryVenue);
    }

    public DeliveryVenue getCurrentDeliveryVenue() {
        return venueModule.getCurrentDeliveryVenue();
    }

    /**
     * Get index of selected delivery venue index in DeliveryVenues array
     *
     * @return
     */
    public int getSelectedDeliveryVenue() {
        return selectedDeliveryVenue;
    }

    /**
     * Set index of selected delivery venue index in DeliveryVenues array
     *
     * @param selectedDeliveryVenue
     */
    public void setSelectedDeliveryVenue(int selectedDeliveryVenue) {
        this.selectedDeliveryVenue = selectedDeliveryVenue;
    }

    /**
     * Sets the current order type selected
     *
     * @param orderType the current order type
     */
    public void setCurrentOrderType(OrderType orderType) {
        currentOrderType = orderType;
    }

    public void setCurrentOrderTypeFromOverlay(OrderType.Type orderType) {
        currentOrderTypeFromOverlay = orderType;
    }

    /**
     * Get the current order type selected
     *
     * @return the current order type
     */
    public OrderType getCurrentOrderType() {
        return currentOrderType;
    }

    public OrderType.Type getCurrentOrderTypeFromOverlay() {
        return currentOrderTypeFromOverlay;
    }

    public OrderType getCurrentOrderTypeInCart() {
        return currentOrderTypeInCart;
    }

    public void updateCurrentOrderTypeInCart(OrderType orderType) {
        currentOrderTypeInCart = orderType;
    }

    public void clearCurrentOrderTypeInCart() {
        currentOrderTypeInCart = null;
    }

    /**
     * Gets the list of order types available for the current venue ordered by its priority
     *
     * @return the list of order type available
     */
    public List<OrderType> getListOfOrderTypesAvailableToChoose() {
        // Only dine-in, quick-service dine-in, takeout and curbside are offered, and only active
        // ones. Order types from every area are collected, so a type found in two areas appears
        // twice.
        List<OrderType> availableOrderTypes = new ArrayList<>();
        List<OrderType.Type> typesAllowedList = new ArrayList<>();
        typesAllowedList.add(OrderType.Type.DINEIN);
        typesAllowedList.add(OrderType.Type.DINEIN_QS);
        typesAllowedList.add(OrderType.Type.TAKEOUT);
        typesAllowedList.add(OrderType.Type.CURBSIDE);

        if (venueModule.getCurrentVenue() != null) {
            for (Area area : venueModule.getCurrentVenue().getAreas()) {
                if (area != null) {
                    for (OrderType ot : area.getOrderTypes()) {
                        if (ot.getState() == com.dorrifen.sdk.models.State.ACTIVE && typesAllowedList.contains(ot.getType())) {
                            availableOrderTypes.add(ot);
                        }
                    }
                }
            }
        }
        // The result is sorted by position in typesAllowedList, so the order written above is the
        // display priority. For example, TAKEOUT (index 2) comes before CURBSIDE (index 3).
        Collections.sort(availableOrderTypes,
                (type1, type2) ->
                        Integer.compare(typesAllowedList.indexOf(type1.getType()), typesAllowedList.indexOf(type2.getType())));

        return availableOrderTypes;
    }

    /**
     * Get the current single point id set depending on which order type is selected
     *
     * @return the selected singular point by default is 0 (null equivalent)
     */
    public int getCurrentSingularPoint() {
        // An explicit id is used when one is set. With none set (0), an area that is not full
        // service gives its own singular point. Otherwise the result stays 0.
        Area area = currentOrderType != null && getCurrentVenue() != null ? getCurrentVenue().getAreaByOrderType(currentOrderType.getType()) : null;
        if (currentSingularPointId == 0 && area != null && area.getAreaType() != Area.Type.FULL_SERVICE) {
            return area.getSingularPointId();
        }
        return currentSingularPointId;
    }

    /**
     * Sets the current single point by it id
     *
     * @param spId id that identifies the singular point
     */
    public void setCurrentSingularPoint(int spId) {
        currentSingularPointId = spId;
    }

    /**
     * Sets the current single point by number
     *
     * @param spNumber number of the singular point
     */
    public void setCurrentSingularPoint(String spNumber) {
        Area area = getCurrentArea();
        if (area != null) {
            // Nothing changes when there is no current area.
            this.currentSingularPointId = area.getSingularPointByNumber(spNumber);
        }
    }

    /**
     * Clears the current single point
     */
    public void clearCurrentSingularPoint() {
        currentSingularPointId = 0;
    }

    /**
     * Returns the current area depending on the current order type
     *
     * @return the current area, null in case order type or venue loaded is null
     */
    public Area getCurrentArea() {
        Venue currentVenue = venueModule.getCurrentVenue();
        return currentVenue != null ? currentVenue.getAreaByOrderTypeId(currentOrderType) : null;
    }

    /**
     * Returns the current area depending on the current order type
     *
     * @param orderType order type to search for the area
     * @return the current area, null in case order type or venue loaded is null, if area is not found for that type
     */
    public Area getAreaByOrderType(OrderType orderType) {
        Venue currentVenue = venueModule.getCurrentVenue();
        return currentVenue != null ? currentVenue.getAreaByOrderTypeId(orderType) : null;
    }

    /**
     * Gets pickup times from Api
     *
     * @param requestBody      PickupTimeRequestBody containing order type
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void postPickupTimes(PickupTimeRequestBody requestBody,
                                final Response.Listener<PostPickupTimeResponse> responseListener,
                                final Response.ErrorListener errorListener) {
        orderModule.postPickupTimes(requestBody,
                responseListener,
                errorListener);
    }

    /**
     * Gets pickup times available for the current venue
     *
     * @return the list of date-times available for a pick-up time
     */
    public List<Date> getPickupTimes() {
        return orderModule.getPickupTimesList();
    }

    /**
     * Removes pickup times available for the current venue
     */
    public void removePickupTimes() {
        orderModule.removePickupTimes();
    }

    /**
     * Sets pickup time selected by th user
     *
     * @param pickupTime selected time
     */
    public void setPickupTimeSelected(PickupTime pickupTime) {
        orderModule.setSelectedPickupTime(pickupTime);
    }

    /**
     * Gets the pickup selected by the user
     *
     * @return the selected pickup time
     */
    public PickupTime getPickupTimeSelected() {
        return orderModule.getSelectedPickupTime();
    }

    /**
     * Getting delivery times available for the current venue
     *
     * @return the list of date-times available for a delivery time
     */
    public List<Date> getDeliveryTimes() {
        return orderModule.getDeliveryTimesList();
    }

    /**
     * Sets delivery time selected by the user
     *
     * @param pickupTime selected time
     */
    public void setDeliveryTimeSelected(PickupTime pickupTime) {
        orderModule.setSelectedDeliveryTime(pickupTime);
    }

    /**
     * Gets the delivery selected by the user
     *
     * @return the selected delivery time
     */
    public PickupTime getSelectedDeliveryTime() {
        return orderModule.getSelectedDeliveryTime();
    }

    /**
     * Gets the foodspot time selected by the user
     *
     * @return the selected foodspot time
     */
    public FoodspotTime getSelectedFoodspotTime() {
        return orderModule.getSelectedFoodspotTime();
    }

    /**
     * Sets foodspot time selected by the user
     *
     * @param foodspotTime selected time
     */
    public void setSelectedFoodspotTime(FoodspotTime foodspotTime) {
        orderModule.setSelectedFoodspotTime(foodspotTime);
        // A foodspot time also sets the pickup time to its finish time and the delivery time to
        // its delivery time. Passing null clears all three.
        setPickupTimeSelected(foodspotTime != null
                ? new PickupTime(foodspotTime.getFinishAt(), OrderType.Type.FOODSPOT, false) : null);
        setDeliveryTimeSelected(foodspotTime != null
                ? new PickupTime(foodspotTime.getDeliveryAt(), OrderType.Type.FOODSPOT, false) : null);
    }

    /**
     * Gets foodspot times available
     *
     * @return the list of foodspot times
     */
    public List<FoodspotTime> getFoodspotTimes() {
        return orderModule.getFoodspotTimesList();
    }

    /**
     * Clears foodspot times
     */
    public void clearFoodspotTimes() {
        orderModule.clearFoodspotTimes();
    }

    /**
     * To check whether current foodspot is opened
     *
     * @return Return whether current foodspot is opened
     */
    public boolean isFoodspotOpen() {
        return getCurrentFoodspot() != null && !isFoodspotClosed();
    }

    /**
     * To check whether current foodspot is closed
     *
     * @return Return whether current foodspot is closed
     */
    public boolean isFoodspotClosed() {
        // Closed means the times were loaded and the list is empty. Times that were never loaded
        // (null) do not count as closed.
        return getFoodspotTimes() != null && getFoodspotTimes().isEmpty();
    }

    /**
     * Register the notification listener to be consumed in getNotificationListener() when a notification is received
     *
     * @param listener Any specific activity listener to be executed when a push notification is received
     * @see #getNotificationListener()
     * @see #removeNotificationReceivedListener()
     */
    public void registerNotificationReceivedListener(NotificationCallback listener) {
        this.notificationListener = listener;
    }

    /**
     * Removes the notification listener to avoid being consumed
     *
     * @see #registerNotificationReceivedListener(NotificationCallback)
     */
    public void removeNotificationReceivedListener() {
        this.notificationListener = null;
    }

    /**
     * Gets the notification listener
     *
     * @see #removeNotificationReceivedListener()
     */
    public NotificationCallback getNotificationListener() {
        return notificationListener;
    }

    /**
     * Sets the incoming message coming from a push notification to current attribute
     *
     * @param custom information object related to the current push notification
     * @see #getNotificationMessage()
     */
    public void setNotificationMessage(Custom custom) {
        this.custom = custom;
    }

    /**
     * To consume the current push notification incoming message
     *
     * @return the current push notification information
     */
    public Custom getNotificationMessage() {
        return custom;
    }


    /**
     * Send payment init request
     *
     * @param responseListener response listener
     * @param requestBody requestBody for init payment
     * @param errorListener error listener
     *
     */
    public void postInitPaymentRequest(Response.Listener<PostInitPaymentResponse> responseListener,
                                       PaymentInitRequestBody requestBody, Response.ErrorListener errorListener) {
        orderModule.postInitPaymentRequest(responseListener, requestBody, errorListener);
    }

    /**
     * Get Init Payment request result
     *
     * @param responseListener response listener
     * @param errorListener error listener
     * @param initPaymentHash payment hash
     *
     */
    public void getInitPaymentStatusRequest(Response.Listener<GetInitPaymentStatusResponse> responseListener,
                                            Response.ErrorListener errorListener, String initPaymentHash) {
        orderModule.getInitPaymentStatusRequest(responseListener, errorListener, initPaymentHash);
    }

    /**
     * Send request with auth data
     *
     * @param responseListener response listener
     * @param requestBody Auth info
     * @param errorListener error listener
     *
     */
    public void postAuthPayment(Response.Listener<PostInitPaymentResponse> responseListener,
                                AuthPaymentRequestBody requestBody, Response.ErrorListener errorListener) {
        orderModule.postAuthPaymentRequest(responseListener, requestBody, errorListener);

    }

    /**
     * Send authentication tokenization data
     *
     * @param responseListener response listener
     * @param requestBody Auth info
     * @param errorListener  error listener
     *
     */
    public void postAuthTokenizationRequest(Response.Listener<AuthTokenizationResponse> responseListener,
                                            AuthTokenizationRequestBody requestBody, Response.ErrorListener errorListener) {
        orderModule.postAuthTokenizationRequest(responseListener, requestBody, errorListener);
    }

    /**
     * @return the delivery venue associated with current venue id
     */
    public DeliveryVenue getDeliveryVenue() {
        // The delivery entry whose venue id equals the current venue id is returned. If there is
        // no list or no current venue, the result is null.
        if (CollectionUtils.isEmpty(getDeliveryVenues())) {
            return null;
        }

        if (getCurrentVenue() == null) {
            return null;
        }

        for (DeliveryVenue deliveryVenue : getDeliveryVenues()) {
            if (deliveryVenue.getVenue().getId() == getCurrentVenue().getId()) {
                return deliveryVenue;
            }
        }

        return null;
    }

    /**
     * Gets the active delivery venue from Delivery venues list
     *
     * @return delivery venue which is enabled
     */
    public DeliveryVenue getActiveDeliveryVenue() {
        List<DeliveryVenue> deliveryVenuesList = getDeliveryVenues();

        if (!CollectionUtils.isEmpty(deliveryVenuesList)) {
            // The first delivery venue that is both enabled and open, or will open, is returned,
            // in list order.
            return deliveryVenuesList.stream()
                    .filter(MenuCoreModule::isDeliveryVenueEnabled)
                    .filter(MenuCoreModule::isDeliveryVenueOpen)
                    .findFirst()
                    .orElse(null);
        }

        return null;
    }
    static boolean isDeliveryVenueEnabled(DeliveryVenue deliveryVenue) {
        return !deliveryVenue.getVenue().isDisabled();
    }

    static boolean isDeliveryVenueOpen(DeliveryVenue deliveryVenue) {
        return deliveryVenue.getVenue().isOpenOrWillBeOpen();
    }

    public List<OnVolleyError> getErrorListeners(){
        return commModule.getErrorListeners();
    }

    public boolean isCurrentVenueClosingSoon() {
        // Closing soon means pickup times were loaded and none remain. An unloaded list (null)
        // gives false.
        return getPickupTimes() != null && getPickupTimes().size() == 0;
    }

    public Order[] getOrders() {
        return venueModule.getOrders();
    }

    public void setOrders(Order[] orders) {
        venueModule.setOrders(orders);
    }

    public void addOrder(Order order) {
        venueModule.addOrder(order);
    }

    public Order getOrderById(long orderId) {
        return venueModule.getOrderById(orderId);
    }

    public void registerOrderObserver(long orderId, OrderObserver orderObserver) {
        venueModule.registerOrderObserver(orderId, orderObserver);
    }

    public void removeOrderObserver(long orderId) {
        venueModule.removeOrderObserver(orderId);
    }

    public MenuLanguage getSelectedMenulanguage() {
        return selectedMenulanguage;
    }

    public void setSelectedMenulanguage(MenuLanguage selectedMenulanguage) {
        this.selectedMenulanguage = selectedMenulanguage;
    }

    /**
     *
     * @param paymentProcessorId Id of payment processor
     * @param responseListener  response listener
     * @param errorListener error listener
     *
     */
    public void getPaymentProcessorStatus(int paymentProcessorId,Response.Listener<PostPaymentProcessorStatusResponse> responseListener,
                                          Response.ErrorListener errorListener){
        commModule.postPaymentProcessorStatus(paymentProcessorId, responseListener, errorListener);
    }

    public List<PaymentProcessor> getPaymentProcessorTypes() {
        return customerModule.getPaymentProcessorTypes();
    }

    public void setPayPalDefault(Context context, boolean isDefault) {
        Preferences.setPayPalDefault(context, isDefault);
    }

    public void enableMercadoPagoPaymentMethod(Context context, boolean isEnabled){
        Preferences.enableMercadoPago(context, isEnabled);
    }

    public void setMercadoPagoDefault(Context context, boolean isDefault) {
        Preferences.setMercadoPagoDefault(context, isDefault);
    }


    public void setIdealDefault(Context context, boolean isDefault) {
        Preferences.setIdealDefault(context, isDefault);
    }

    public void setCashDefault(Context context, boolean isDefault){
        Preferences.setCashDefault(context, isDefault);
    }

    public void setBankDefault(Context context, boolean isDefault){
        Preferences.setBankDefault(context, isDefault);
    }

    public void setTransferDefault(Context context, boolean isDefault){
        Preferences.setTransferDefault(context, isDefault);
    }

    public void setUSSDDefault(Context context, boolean isDefault){
        Preferences.setUSSDDefault(context, isDefault);
    }

    public void setVisaQRDefault(Context context, boolean isDefault){
        Preferences.setVisaQRDefault(context, isDefault);
    }

    public void setPayMayaDefault(Context context, boolean isDefault){
        Preferences.setPayMayaDefault(context, isDefault);
    }

    public void setGCashDefault(Context context, boolean isDefault){
        Preferences.setGcashDefault(context, isDefault);
    }

    public void setGooglePayDefault(Context context, boolean isDefault){
        Preferences.setGooglePayDefault(context, isDefault);
    }

    public void setCreditCardDefault(Context context, boolean isDefault){
        Preferences.setCreditCardDefault(context, isDefault);
    }

    public void setGiftCardDefault(Context context, boolean isDefault){
        Preferences.setGiftCardDefault(context, isDefault);
    }

    public void setMobilePaymentP2CDefault(Context context, boolean isDefault){
        Preferences.setMobilePaymentP2CDefault(context, isDefault);
    }

    public void setMobilePaymentC2PDefault(Context context, boolean isDefault){
        Preferences.setMobilePaymentC2PDefault(context, isDefault);
    }

    public void setZelleDefault(Context context, boolean isDefault){
        Preferences.setZelleDefault(context, isDefault);
    }

    public void setImmediateCreditDefault(Context context, boolean isDefault){
        Preferences.setImmediateCreditDefault(context, isDefault);
    }

    public void setBanPlusPayDefault(Context context, boolean isDefault){
        Preferences.setBanPlusPayDefault(context, isDefault);
    }

    public void setDepositDefault(Context context, boolean isDefault){
        Preferences.setDepositDefault(context, isDefault);
    }

    public boolean shouldAddPhoneNumber() {
        // A phone number is asked for only from a logged-in user with no phone number stored, and
        // only when the brand uses phone login, or uses passwordless login with phone required.
        return isLoggedIn()
                && getAccount() != null
                && TextUtils.isEmpty(getAccount().getPhoneNumber())
                && (isPhoneNumberAuthentication() || isPasswordlessLogin() && isPhoneNumberRequired());
    }

    /**
     * To get the list of enabled on platform demographic fields
     *
     * @return list of enabled demographics
     */
    private List<Demographic> getEnabledDemographics() {
        // Only enabled demographics of a known type count. The brand must be set before this is
        // called.
        List<Demographic> demographics = getBrand().getDemographics();
        List<Demographic> enabledDemographics = new ArrayList<>();
        if (demographics == null || demographics.isEmpty()) {
            return enabledDemographics;
        }

        for (Demographic demographic : demographics) {
            if (demographic.isEnabled() && Demographic.DemographicType.getType(demographic.getTypeId())
                    != Demographic.DemographicType.UNKNOWN) {
                enabledDemographics.add(demographic);
            }
        }
        return enabledDemographics;
    }

    /**
     * To get count of enabled fields on platform
     *
     * @return count of enabled demographic fields
     */
    public int getEnabledDemographicFieldsCount() {
        return getEnabledDemographics().size();
    }

    /**
     * Checks whether the demographics should be started
     *
     * @return true if demographics should be shown, else return false
     */
    public boolean shouldStartDemographic() {
        List<Demographic> enabledDemographics = getEnabledDemographics();
        if (enabledDemographics.isEmpty()) {
            return false;
        }

        CustomerAccount account = getAccount();
        if (account == null) {
            return false;
        }

        List<Demographic> demographics = account.getDemographics();
        // An account with no stored demographics must fill them in whenever any are enabled.
        if (demographics == null || demographics.isEmpty()) {
            return true;
        }

        for (Demographic enabledDemographic : enabledDemographics) {
            Demographic currentDemographic = null;
            for (Demographic demographic : demographics) {
                if (enabledDemographic.getId() == demographic.getDemographicId()) {
                    currentDemographic = demographic;
                    break;
                }
            }
            boolean isKnownType = Demographic.DemographicType.getType(enabledDemographic.getTypeId())
                    != Demographic.DemographicType.UNKNOWN;
            // The form starts when an enabled field has no answer, or when a required field has an
            // empty value. Optional fields that are present but empty do not trigger it.
            if (currentDemographic == null && enabledDemographic.isEnabled() && isKnownType) {
                return true;
            }

            if (currentDemographic != null
                    && enabledDemographic.isEnabled()
                    && isKnownType
                    && enabledDemographic.isRequired()
                    && TextUtils.isEmpty(currentDemographic.getDemographicValue())) {
                return true;
            }
        }
        return false;
    }

    public boolean isPayPalDefault(Context context){
        return Preferences.isPayPalDefault(context);
    }

    public boolean isMercadoPagoDefault(Context context){
        return Preferences.isMercadoPagoDefault(context);
    }

    public boolean isMercadoPagoEnabled(Context context){
        return Preferences.isMercadoPagoEnabled(context);
    }

    /**
     * Getting image loader
     *
     * @return ImageLoader
     */
    public ImageLoader getImageLoader() {
        return commModule.getImageLoader();
    }

    /**
     * Gets the current tip value the user has selected
     *
     * @return the amount selected
     */
    public double getCurrentTipValue() {
        return currentTipValue;
    }

    /**
     * Sets the new current tip value the user is selecting
     *
     * @param currentTipValue
     */
    public void setCurrentTipValue(double currentTipValue) {
        this.currentTipValue = currentTipValue;
    }

    /**
     * Clears current tip value
     */
    public void clearCurrentTipValue() {
        // Clearing the tip amount also makes percentage the default tip mode again.
        currentTipValue = -1;
        isTipPercentage = true;
    }

    /**
     * Sets current tip percent
     *
     * @param currentTipPercent current tip percent
     */
    public void setCurrentTipPercent(int currentTipPercent) {
        this.currentTipPercent = currentTipPercent;
    }

    /**
     * Clears current tip percent
     */
    public void clearCurrentTipPercent() {
        currentTipPercent = -1;
    }

    /**
     * Removes cookies from app
     */
    public void removeCookies() {
        customerModule.removeCookies();
    }

    /**
     * Gets current tip percent
     *
     * @return
     */
    public int getCurrentTipPercent() {
        return currentTipPercent;
    }

    /**
     * To get from your location to the venue location with All the supported types
     *
     * @param srcLat
     * @param srcLng
     * @param destLat
     * @param destLng
     * @param responseListener
     * @param errorListener
     */
    public void getAllTypesETA(double srcLat,
                               double srcLng,
                               double destLat,
                               double destLng,
                               Response.Listener<List<TravelTypeModel>> responseListener,
                               Response.ErrorListener errorListener) {
        locationModule.getAllTypesETA(srcLat,
                srcLng,
                destLat,
                destLng,
                responseListener,
                errorListener);
    }

    /**
     * Gets reward tiers
     *
     * @param rewardResponseListener
     * @param errorListener
     */
    public void getRewardTiersRequest(Response.Listener<RewardTiersResponse> rewardResponseListener, Response.ErrorListener errorListener) {
        customerModule.getRewardTiersRequest(rewardResponseListener, errorListener);
    }

    /**
     * To get ETA for one type
     *
     * @param srcLat
     * @param srcLng
     * @param destLat
     * @param destLng
     * @param responseListener
     * @param errorListener
     */
    public void getETA(TravelTypeModel.TravelType travelType,
                       double srcLat,
                       double srcLng,
                       double destLat,
                       double destLng,
                       Response.Listener<TravelTypeModel> responseListener,
                       Response.ErrorListener errorListener) {
        locationModule.getETA(travelType,
                srcLat,
                srcLng,
                destLat,
                destLng,
                responseListener,
                errorListener);
    }

    public void clearCurrentVenue() {
        // Order type, times, singular point, tip percent and menu id are reset together. Keeping
        // any of them would carry state into the next venue. The cart is left as it is.
        setCurrentOrderType(null);
        removePickupTimes();
        clearFoodspotTimes();
        setPickupTimeSelected(null);
        setDeliveryTimeSelected(null);
        setSelectedFoodspotTime(null);
        clearCurrentSingularPoint();
        clearCurrentTipPercent();
        venueModule.clearMenuId();
    }

    /**
     * To get the foodspot by its code
     *
     * @param code             the code foodspot
     * @param responseListener the listener to notify a response
     * @param errorListener    the listener to notify an error
     */
    public void findFoodspotByCode(String code,
                                   final Response.Listener<PostFoodspotCodeResponse> responseListener,
                                   final Response.ErrorListener errorListener) {
        venueModule.findFoodspotByCode(code,
                responseListener,
                errorListener);
    }

    /**
     * To set current foodspot
     *
     * @param foodspot
     */
    public void setCurrentFoodspot(Foodspot foodspot) {
        venueModule.setCurrentFoodspot(foodspot);
    }

    public Foodspot getCurrentFoodspot() {
        return venueModule.getCurrentFoodspot();
    }

    public interface NearbyVenuesListener {
        void onNearbyVenuesUpdated();
    }

    public interface CantFindYouListener {
        void cantFindYou();
    }

    /**
     * To get referral code
     *
     * @param customerId
     * @param responseListener
     * @param errorListener
     */
    public void getReferralCode(long customerId,
                                Response.Listener<GetReferralCodeResponse> responseListener,
                                Response.ErrorListener errorListener) {
        customerModule.getReferralCode(customerId, responseListener, errorListener);
    }

    public void setListOfPromotionsAndCoupons(List<Discount> listOfPromotionsAndCoupons) {
        this.listOfPromotionsAndCoupons = listOfPromotionsAndCoupons;
    }

    public List<Discount> getListOfPromotionsAndCoupons() {
        return listOfPromotionsAndCoupons == null ? new ArrayList<>() : listOfPromotionsAndCoupons;
    }

    /**
     * To filter promotions and coupon list by discount tags
     *
     * @param listOfDiscountTags
     * @return
     */
    public List<Discount> filterListOfPromotionsAndCoupons(List<DiscountTag> listOfDiscountTags) {
        List<Discount> tmpListOfPromotionsAndCoupons = new ArrayList<>();

        // The stored filtered list is replaced only when both lists are non-empty. If either is
        // empty, an empty result is returned and the stored filter stays as it was.
        if (!CollectionUtils.isEmpty(listOfPromotionsAndCoupons)
                && !CollectionUtils.isEmpty(listOfDiscountTags)) {

            for (Discount discountObj : listOfPromotionsAndCoupons) {
                // The labelled break moves on to the next discount after the first matching tag,
                // so each discount is added at most once.
                outerLoop:
                for (DiscountTag discountTagObj : discountObj.getDiscountTags()) {
                    for (DiscountTag discountTag : listOfDiscountTags) {
                        if (discountTagObj.getId() == discountTag.getId()) {
                            tmpListOfPromotionsAndCoupons.add(discountObj);
                            break outerLoop;
                        }
                    }
                }
            }

            listOfFilteredPromotionsAndCoupons = tmpListOfPromotionsAndCoupons;
        }
        return tmpListOfPromotionsAndCoupons;
    }

    public List<DiscountTag> getListOfSelectedFilters() {
        return listOfSelectedFilters;
    }

    public void removeFromListOfSelectedFilters(int id) {
        // Every selected filter with this id is removed, not just the first.
        Iterator<DiscountTag> i = listOfSelectedFilters.iterator();
        while (i.hasNext()) {
            DiscountTag obj = i.next();
            if (obj.getId() == id) {
                i.remove();
            }
        }
    }

    public void clearListOfSelectedFilters() {
        // Clears the list in place when it exists, so callers holding the list see the change.
        // Otherwise a new list is created.
        if (listOfSelectedFilters != null) {
            listOfSelectedFilters.clear();
        } else {
            listOfSelectedFilters = new ArrayList<>();
        }
    }

    public void setRewardTierList(List<Integer> rewardTierList) {
        this.rewardTierList = rewardTierList;
    }

    public List<Integer> getRewardTierList() {
        return rewardTierList;
    }

    public List<Integer> getRewardTierList(List<Reward> rewardList,
                                           boolean filterForOrdering) {

        List<Integer> pointIds = new ArrayList<>();

        if (CollectionUtils.isEmpty(rewardList)) {
            return pointIds;
        }

        for (Reward rObj : rewardList) {
            // When filtering for ordering, every reward's cost is kept. Otherwise, rewards shown
            // only in ordering are skipped. Duplicate costs are removed while first-seen order is
            // kept. For example, costs 100, 50, 100 become 100, 50.
            if (filterForOrdering) {
                pointIds.add(rObj.getPointCost());
            } else {
                if (!rObj.shouldShowOnlyInOrderingFlow()) {
                    pointIds.add(rObj.getPointCost());
                }
            }
        }

        return pointIds.stream().distinct().collect(Collectors.toList());
    }

    private void tryLoadStringResources(final CountDownLatch countDownLatch, Brand brand) {
        StringResourceManager stringResourceManager = StringResourceManager.get();

        // This fixed set id is used when the brand has none.
        String customizationSetId = brand != null && !TextUtils.isEmpty(brand.getCustomizationSetId()) ?
                brand.getCustomizationSetId() : "4JSfOdgjmH5xXv";

        // When strings are already cached, init counts down at once and the refresh runs without
        // blocking. Otherwise init waits for the load to succeed or fail.
        if (stringResourceManager.isStringsExist()) {
            countDownLatch.countDown();
            stringResourceManager.loadResourcesByTime(customizationSetId, null, null);
        } else {
            stringResourceManager.loadResourcesByTime(customizationSetId, response ->
                    countDownLatch.countDown(), error -> countDownLatch.countDown());
        }
    }

    public boolean isReferralsExists() {
        // These referral accessors read the loyalty module with no null check, so they are valid
        // only after the DLC integration has loaded.
        return loyaltyModule.getReferralsExists();
    }

    public void setReferralsExists(boolean isReferralsExists) {
        loyaltyModule.setReferralsExists(isReferralsExists);
    }

    public boolean isReferralsEnabled() {
        return loyaltyModule.getReferralsEnabled();
    }

    public boolean sendReferralCodeOnRegistration() {
        return loyaltyModule.getSendReferralCodeOnRegistration();
    }

    public void setSendReferralCodeOnRegistration(boolean isSendCodeOnRegistration) {
        loyaltyModule.setSendReferralCodeOnRegistration(isSendCodeOnRegistration);
    }

    public void setReferralsEnabled(boolean isReferralsEnabled) {
        loyaltyModule.setReferralsEnabled(isReferralsEnabled);
    }

    public String getReferralBenefitProgramTypeForReferee() {
        return referralBenefitProgramTypeForReferee;
    }

    public void setReferralBenefitProgramTypeForReferee(String referralBenefitProgramTypeForReferee) {
        this.referralBenefitProgramTypeForReferee = referralBenefitProgramTypeForReferee;
    }

    public long getReferralBenefitIdForReferee() {
        return referralBenefitIdForReferee;
    }

    public void setReferralBenefitIdForReferee(long referralBenefitIdForReferee) {
        this.referralBenefitIdForReferee = referralBenefitIdForReferee;
    }

    public long getReferralBenefitIdForReferer() {
        return referralBenefitIdForReferer;
    }

    public void setReferralBenefitIdForReferer(long referralBenefitIdForReferer) {
        this.referralBenefitIdForReferer = referralBenefitIdForReferer;
    }

    public String getReferralBenefitProgramTypeForReferer() {
        return referralBenefitProgramTypeForReferer;
    }

    public void setReferralBenefitProgramTypeForReferer(String referralBenefitProgramTypeForReferer) {
        this.referralBenefitProgramTypeForReferer = referralBenefitProgramTypeForReferer;
    }


    public int getReferralBenefitAmount() {
        return referralBenefitAmount;
    }

    public String getReferralBenefitAmountString() {
        return String.valueOf(referralBenefitAmount);
    }

    public void setReferralBenefitAmount(int referralBenefitAmount) {
        this.referralBenefitAmount = referralBenefitAmount;
    }


    public void getOrderCount(Response.Listener<GetOrderCountResponse> responseListener,
                              Response.ErrorListener errorListener) {
        commModule.getOrdersCount(responseListener, errorListener);
    }

    /**
     * To get referral history
     *
     * @param responseListener
     * @param errorListener
     */
    public void getReferralsHistory(final Response.Listener<ReferralsHistoryResponse> responseListener,
                                    final Response.ErrorListener errorListener) {
        commModule.getReferralsHistory(responseListener, errorListener);
    }

    /**
     * Post referral code
     *
     * @param requestBody
     * @param responseListener
     * @param errorListener
     */
    public void postReferralCode(PostReferralCodeBody requestBody,
                                 final Response.Listener<PostReferralCodeResponse> responseListener,
                                 final Response.ErrorListener errorListener) {
        commModule.postReferralCode(requestBody, responseListener, errorListener);
    }

    /**
     * Get referral status
     *
     * @param responseListener
     * @param errorListener
     */
    public void getReferralStatus(final Response.Listener<GetReferralStatusResponse> responseListener,
                                  final Response.ErrorListener errorListener) {
        commModule.getReferralStatus(responseListener, errorListener);
    }

    /**
     * Checks if terms are updated
     *
     * @param responseListener
     * @param errorListener
     */
    public void checkTermsUpdate(final Response.Listener<BaseResponse> responseListener,
                                 final Response.ErrorListener errorListener) {
        commModule.checkTermsUpdate(responseListener, errorListener);
    }

    /**
     * Gets working days
     * @param requestBody
     * @param id
     * @param orderTypeId
     * @param responseListener
     * @param errorListener
     */

    public void getWorkingDays(FoodspotTimesRequestBody requestBody,
                               int id,
                               int orderTypeId,
                               final Response.Listener<WorkingDaysResponse> responseListener,
                               final Response.ErrorListener errorListener) {
        commModule.getWorkingDays(requestBody, id, orderTypeId, responseListener, errorListener);
    }

    /**
     * Accept term updates by customer
     *
     * @param responseListener
     * @param errorListener
     */
    public void acceptTermsUpdate(final Response.Listener<BaseResponse> responseListener,
                                  final Response.ErrorListener errorListener) {
        commModule.acceptTermsUpdate(responseListener, errorListener);
    }

    /**
     * Checks the recollected CVV
     *
     * @param responseListener    payment processor response
     * @param errorListener       volley error
     * @param approvalUrl         approval link
     * @param authPaymentBody     represents body that we send to backend
     */
    public void checkRecollectedCvv(final Response.Listener<PostInitPaymentResponse> responseListener,
                                    Response.ErrorListener errorListener,
                                    String approvalUrl, AuthPaymentRequestBody authPaymentBody) {
        commModule.postCheckRecollectedCvv(responseListener, errorListener, approvalUrl, authPaymentBody);
    }

    public LoyaltyModule getLoyaltyModule() {
        return loyaltyModule;
    }

    /**
     * Gets the points or stars balance of the customer in the brand
     */
    public int getPointsBalance() {
        return loyaltyModule != null ? loyaltyModule.getPointsBalance() : 0;
    }

    /**
     * To get list of active discount cards
     *
     * @return list of active discount cards
     */
    public List<DiscountCardType> getActiveDiscountCardTypes() {
        return discountCardTypes != null ? discountCardTypes.stream()
                .filter(MenuCoreModule::isDiscountCardTypeActive)
                .collect(Collectors.toList()) : null;
    }

    static boolean isDiscountCardTypeActive(DiscountCardType obj) {
        return obj.getState() == com.dorrifen.sdk.models.State.ACTIVE;
    }

    /**
     * Saving discount card into customer model
     *
     * @param discountCard discount card object
     */
    public void addDiscountCard(DiscountCardType discountCard) {
        customerModule.addDiscountCard(discountCard);
    }

    /**
     * Remove discount card from customer model
     *
     * @param discountCard discount card object
     */
    public void deleteDiscountCard(DiscountCardType discountCard) {
        customerModule.deleteDiscountCard(discountCard);
    }

    /**
     * To get user discount cards
     *
     * @return list of available discount cards
     */
    public List<DiscountCardType> getDiscountCards() {
        return customerModule.getDiscountCards();
    }

    public List<DiscountCardType> getDiscountCardsSorted(){
        return customerModule.getDiscountCardsSorted();
    }

    /**
     * To check whether the user has discount cards
     *
     * @return true if there are discount cards
     */
    public boolean hasDiscountCards() {
        return !CollectionUtils.isEmpty(customerModule.getDiscountCards());
    }

    public void clearDiscountCards() {
        customerModule.clearDiscountCards();
    }

    /**
     * Get selected discount card by brand
     *
     * @return discount card by brand
     */
    public DiscountCardType getSelectedDiscountCardType() {
        return customerModule.getSelectedDiscountCardType();
    }

    /**
     * Saving selected discount card by user
     *
     * @param discountCardType DiscountCardType object
     */
    public void setSelectedDiscountCardType(DiscountCardType discountCardType) {
        customerModule.setSelectedDiscountCardType(discountCardType);
    }

    /**
     * Get discount card by id
     *
     * @param discountCardId discount card id
     * @return DiscountCardType object
     */
    public DiscountCardType getDiscountCard(int discountCardId) {
        return customerModule.getDiscountCard(discountCardId);
    }

    /**
     * Gets the loyalty program type
     */
    public ProgramType getProgramType() {
        return loyaltyModule != null ? loyaltyModule.getProgramType() : ProgramType.UNKNOWN;
    }

    /**
     * To apply coupon for customer account loyalty
     *
     * @param couponCode
     * @param responseListener
     * @param errorListener
     */
    public void applyCoupon(String couponCode,
                            Response.Listener<AddPromotionResponse> responseListener,
                            Response.ErrorListener errorListener) {
        if (loyaltyModule != null) {
            loyaltyModule.applyCoupon(couponCode, responseListener, errorListener);
        }
    }

    public boolean isCardTokenizationSupported() {
        // Tokenization is assumed supported unless a MENUPAY processor says otherwise.
        for (PaymentProcessor paymentProcessor : getPaymentProcessorTypes()) {
            if (paymentProcessor.getType() == PaymentProcessorType.MENUPAY) {
                return paymentProcessor.getProperties().getSupportCardTokenization();
            }
        }
        return true;
    }

    public boolean isPaymentProcessorAvailable(PaymentProcessorType paymentProcessorType) {
        List<PaymentProcessor> paymentProcessors = getPaymentProcessorTypes();
        if (!CollectionUtils.isEmpty(paymentProcessors)) {
            for (PaymentProcessor item : paymentProcessors) {
                if (item.getType() == paymentProcessorType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * To get customer account code
     *
     * @param responseListener
     * @param errorListener
     */
    public void getIdentificationCode(final Response.Listener<GetIdentificationCodeResponse> responseListener,
                                      final Response.ErrorListener errorListener) {

        customerModule.checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                commModule.getIdentificationCode(Preferences.getUserId(context),
                        responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });

    }

    /**
     * To get customer account banked currency (credits)
     *
     * @return customer account banked currency (credits)
     */
    public double getBankedCurrencyBalance() {
        return getCustomerAccountLoyalty() != null
                ? getCustomerAccountLoyalty().getBankedCurrency() : 0;
    }

    /**
     * To get the amount of currency that will be earned
     *
     * @return the amount of currency that will be earned
     */
    public double getCurrencyWillEarned() {
        return loyaltyModule != null ? loyaltyModule.getCurrencyWillEarned() : 0;
    }

    /**
     * To get points conversion threshold
     *
     * @return points conversion
     */
    public long getPointsConversionThreshold() {
        return loyaltyModule != null ? loyaltyModule.getPointsConversionThreshold() : 0;
    }

    /**
     * To redeem punch card promotion
     *
     * @param postRedemptionPunchPromotionBody
     * @param responseListener
     * @param errorListener
     */
    public void postRedeemPunchPromotion(PostRedemptionPunchPromotionBody postRedemptionPunchPromotionBody,
                                         Response.Listener<DiscountRedeemResponse> responseListener, Response.ErrorListener errorListener) {
        CustomerModule.getInstance(context).checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                commModule.postRedeemPunchPromotion(postRedemptionPunchPromotionBody, responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * To check in with a receipt code
     *
     * @param checkInBody
     * @param responseListener
     * @param errorListener
     */
    public void loyaltyCheckIn(LoyaltyCheckInRequestBody checkInBody,
                               Response.Listener<LoyaltyCheckInResponse> responseListener, Response.ErrorListener errorListener) {
        CustomerModule.getInstance(context).checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                commModule.loyaltyCheckIn(checkInBody, responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * To get feedback url
     *
     * @param responseListener
     * @param errorListener
     */
    public void getFeedbackUrl(Response.Listener<FeedbackResponse> responseListener, Response.ErrorListener errorListener) {
        CustomerModule.getInstance(context).checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                commModule.getFeedbackUrl(responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    public void setUseCreditAmount() {
        if (getCustomerAccountLoyalty() != null) {
            // Credit is capped at the cart subtotal. For example, a balance of 12.5 on an 8.0 cart
            // uses 8.0. It is applied only for the Punch program.
            double usableAmount = getCustomerAccountLoyalty().getBankedCurrency();
            if (usableAmount > getCartSubtotalValue()) {
                usableAmount = getCartSubtotalValue();
            }
            if (getLoyaltyModule() instanceof PunchLoyaltyModule) {
                ((PunchLoyaltyModule) getLoyaltyModule()).setCreditToBeUsed(usableAmount);
            }
        }
    }

    public void setDirectPromo(String promoCode) {
        if (loyaltyModule != null && loyaltyModule instanceof PunchLoyaltyModule) {
            ((PunchLoyaltyModule) loyaltyModule).setDirectPromo(promoCode);
        }
    }

    public void removeDirectPromo() {
        if (loyaltyModule != null && loyaltyModule instanceof PunchLoyaltyModule) {
            ((PunchLoyaltyModule) loyaltyModule).removeDirectPromo();
        }
    }

    public boolean hasDirectPromo() {
        return loyaltyModule != null && loyaltyModule instanceof PunchLoyaltyModule
                && ((PunchLoyaltyModule) loyaltyModule).hasDirectPromo();
    }

    public String getDirectPromo() {
        return loyaltyModule != null && loyaltyModule instanceof PunchLoyaltyModule ? ((PunchLoyaltyModule) loyaltyModule).getDirectPromo() : null;
    }

    public Discount getDirectPromoAsDiscount() {
        Discount promoCode = new Promotion();
        promoCode.setName(StringResourceManager.get().getString("promo_code"));
        promoCode.setDescription(StringResourceManager.get().getString("promo_code_desc"));
        promoCode.setType(DiscountType.PROMO_CODE);
        promoCode.setDiscountTags(new ArrayList<>());
        promoCode.setTrackingCode(getDirectPromo());
        promoCode.setDiscountConditions(new ArrayList<>());
        return promoCode;
    }

    public void removeCreditsToBeUsed() {
        if (loyaltyModule != null && loyaltyModule instanceof PunchLoyaltyModule) {
            ((PunchLoyaltyModule) loyaltyModule).removeCreditsToBeUsed();
        }
    }

    public boolean isRewardTierEnabled() {
        return loyaltyModule != null && loyaltyModule.isRewardTierEnabled();
    }

    public String getDiscountViewInfoTitle() {
        // Currency-conversion programs show "offers and credits". Menu programs with rewards, and
        // redeemable-points programs, show "rewards and offers". Everything else shows "offers".
        if (getProgramType() == ProgramType.CONVERT_TO_CURRENCY) {
            return StringResourceManager.get().getString("offers_and_credits");
        } else {
            if ((isMenuLoyaltyProgram() && hasRewards())
                    || getProgramType() == ProgramType.POINTS_UNLOCK_REDEEMABLE) {
                return StringResourceManager.get().getString("rewards_and_offers");

            } else {
                return StringResourceManager.get().getString("offers");

            }
        }
    }

    public String getClientAuthenticationKey() {
        // The key comes from the first ADYEN processor. An empty string means there is none.
        for (PaymentProcessor paymentProcessorType : getPaymentProcessorTypes()) {
            if (paymentProcessorType.getType() == PaymentProcessorType.ADYEN) {
                return paymentProcessorType.getProperties().getClientAuthenticationPublicKey();
            }
        }
        return "";
    }

    public void setShouldUpdateVenue(boolean shouldUpdate){
        venueModule.setShouldUpdateVenue(shouldUpdate);
    }

    public boolean shouldUpdateVenue(){
        return venueModule.shouldUpdateVenue();
    }

    public String getEnvironmentForAdyenConfiguration() {
        List<PaymentProcessor> paymentProcessors = getPaymentProcessorTypes();
        if (!CollectionUtils.isEmpty(paymentProcessors)) {
            for (PaymentProcessor paymentProcessorType : paymentProcessors) {
                if (paymentProcessorType.getType() == PaymentProcessorType.ADYEN) {
                    return paymentProcessorType.getProperties().getEnvironment();
                }
            }
        }
        return "";
    }

    public int getPaymentProcessorId(PaymentProcessorType type) {
        // Returns -1 when no processor of the type is configured.
        if (CollectionUtils.isEmpty(getPaymentProcessorTypes())) {
            return -1;
        }
        for (PaymentProcessor processor : getPaymentProcessorTypes()) {
            if (processor.getType() == type) {
                return processor.getId();
            }
        }
        return -1;
    }

    public PPProperties getPaymentProcessorProperties(List<PaymentProcessor> paymentProcessorTypes, PaymentProcessorType type) {
        if (CollectionUtils.isEmpty(paymentProcessorTypes)) {
            return null;
        }
        for (PaymentProcessor processor : paymentProcessorTypes) {
            if (processor.getType() == type) {
                return processor.getProperties();
            }
        }
        return null;
    }

    public String getBaseRedeemableImageUrl() {
        return loyaltyModule.getBaseRedeemableImageUrl();
    }

    public String getBaseRedeemableName() {
        return loyaltyModule.getBaseRedeemableName();
    }

    public void getRichMessages(Response.Listener<GetRichMessagesResponse> responseListener,
                                Response.ErrorListener errorListener){
        CustomerModule.getInstance(context).checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                commModule.getRichMessages(responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    public void deleteRichMessage(Long messageId, Response.Listener<BaseResponse<?>> responseListener,
                                  Response.ErrorListener errorListener) {
        commModule.deleteRichMessage(messageId, responseListener, errorListener);
    }

    public void markRichMessagesAsRead(MarkRichMessageAsReadBody body, Response.Listener<BaseResponse<?>> responseListener,
                                       Response.ErrorListener errorListener) {
        commModule.markRichMessageAsRead(body, responseListener, errorListener);
    }

    /**
     * Returns is true if there is a recently active Reward/Cash code waiting for a redemption
     *
     * @return true if there is active reward/cash redemption code
     */
    public boolean hasActiveRewardOrCashRedemptionCode() {
        Date currentDate = DateUtils.getCurrentUTCTimeInMillis();

        DiscountRedeemResponse activeCashOrReward = Preferences.getActiveCreditRedemptionCode(context);
        if (activeCashOrReward != null && activeCashOrReward.getExpiringAt() != null) {
            // A saved redemption code counts as active only until its expiry time, compared
            // against the current UTC time.
            return currentDate.before(Preferences.getActiveCreditRedemptionCode(context).getExpiringAt());
        }

        return false;
    }

    /**
     * Gets all giftCard
     *
     * @param responseListener
     * @param errorListener
     */
    public void getAllGiftCards(final Response.Listener<GetAllGiftCardResponse> responseListener,
                                final Response.ErrorListener errorListener) {
        customerModule.checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                // The account must be loaded here, because its id is read after the token check.
                customerModule.getAllGiftCards(getAccount().getId(),
                        responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * Get one giftCard by id
     *
     * @param giftCardId
     * @param responseListener
     * @param errorListener
     */
    public void getOneGiftCard(final long giftCardId, final Response.Listener<GetOneGiftCardResponse> responseListener,
                               final Response.ErrorListener errorListener) {
        customerModule.checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                customerModule.getOneGiftCard(getAccount().getId(), giftCardId,
                        responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    public String getCrossSellType() {
        return crossSellType;
    }

    public void setCrossSellType(String crossSellType) {
        // Null is treated as the empty string, so it maps to "Core". Only "punchh" maps to "ML".
        if (crossSellType == null) {
            crossSellType = "";
        }
        switch (crossSellType){
            case "punchh":
                this.crossSellType = "ML";
                break;
            case "menu":
                this.crossSellType = "Core";
                break;
            default:
                this.crossSellType = "Core";
        }
    }

    /**
     * Get challenges
     */

    public void getChallenges(final Response.Listener<GetChallengesResponse> responseListener, final Response.ErrorListener errorListener) {
        customerModule.checkToken(new TokenValidationCallback() {
            @Override
            public void tokenValidationValid() {
                customerModule.getChallenges(responseListener, errorListener);
            }

            @Override
            public void tokenValidationError(VolleyError error) {
                // The error listener is reached only for a non-null error.
                if (error != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
    }

}
