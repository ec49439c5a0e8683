/*
 * Drives the order summary screen, where the cart, its calculations and totals, the payment
 * method, tips, discounts, loyalty points, referrals, the order type and an optional venue map are
 * shown before an order is placed. onCreate builds the order, payment, loyalty and referrals view
 * models, all scoped to this fragment, and the order, payment and loyalty ones share one
 * OrderHelper. onViewCreated attaches every LiveData observer before setupData runs, so the first
 * emissions already find their views. The view models decide what to show and push it through
 * LiveData; the observers here render it and hand navigation to orderCoordinator. Screens opened
 * from here report back through activity-result launchers or onActivityResult, which pass results
 * to the view models and trigger recalculation, while coreModule holds shared state read and
 * written here as well, such as the tip value, the selected pickup time and the cart.
 */
package com.dorrifen.menuwhite.fragments.orderfragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coil.request.ImageRequest;

import com.solretix.cardinalmobilesdk.Cardinal;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.activities.OrderActivity;
import com.dorrifen.menuwhite.activities.PermissionsActivity;
import com.dorrifen.menuwhite.activities.PopupActivity;
import com.dorrifen.menuwhite.adapters.data.OrderSummaryAdapterItem;
import com.dorrifen.menuwhite.adapters.ordersummary.CrossSellingAdapter;
import com.dorrifen.menuwhite.adapters.ordersummary.DiscountCardsSummaryAdapter;
import com.dorrifen.menuwhite.adapters.ordersummary.ListItem;
import com.dorrifen.menuwhite.adapters.ordersummary.OrderSummaryAdapter;
import com.dorrifen.menuwhite.adapters.ordersummary.PaymentSummaryAdapter;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.callbacks.ThreeDRedirectCallback;
import com.dorrifen.menuwhite.data.BillErrorData;
import com.dorrifen.menuwhite.data.ConfigureOrderType;
import com.dorrifen.menuwhite.data.DemographicData;
import com.dorrifen.menuwhite.data.DialogData;
import com.dorrifen.menuwhite.data.DiscountInfo;
import com.dorrifen.menuwhite.data.HeadingData;
import com.dorrifen.menuwhite.data.NotificationLinkData;
import com.dorrifen.menuwhite.data.PlaceOrderButtonData;
import com.dorrifen.menuwhite.data.VehicleData;
import com.dorrifen.menuwhite.flows.PopupFlow;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.tips.ITipsHandler;
import com.dorrifen.menuwhite.helper.OrderHelper;
import com.dorrifen.menuwhite.mapproviders.BaseMapFragment;
import com.dorrifen.menuwhite.mapproviders.MapKit;
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.LinkLocations;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.type.OrderType;
import com.dorrifen.menuwhite.models.map.BitmapDescriptor;
import com.dorrifen.menuwhite.models.map.LatLng;
import com.dorrifen.menuwhite.models.map.LatLngBounds;
import com.dorrifen.menuwhite.models.map.MapClient;
import com.dorrifen.menuwhite.repositories.mapping.MenuController;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.CurrencyUtils;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.GooglePayPaymentUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.TypefaceProvider;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.viewmodels.OrderSummaryViewModel;
import com.dorrifen.menuwhite.viewmodels.OrderSummaryViewModelFactory;
import com.dorrifen.menuwhite.viewmodels.PaymentViewModel;
import com.dorrifen.menuwhite.viewmodels.PaymentViewModelFactory;
import com.dorrifen.menuwhite.viewmodels.branding.AssetsHelper;
import com.dorrifen.menuwhite.viewmodels.loyalty.LoyaltyViewModel;
import com.dorrifen.menuwhite.viewmodels.loyalty.LoyaltyViewModelFactory;
import com.dorrifen.menuwhite.viewmodels.referrals.ReferralsViewModel;
import com.dorrifen.menuwhite.viewmodels.referrals.ReferralsViewModelFactory;
import com.dorrifen.menuwhite.views.CustomTypefaceSpan;
import com.dorrifen.menuwhite.views.Font;
import com.dorrifen.menuwhite.views.components.DemographicDataComponent;
import com.dorrifen.menuwhite.views.components.PointsBarComponent;
import com.dorrifen.menuwhite.views.custom.MenuScrollView;
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.configure.ConfigureView;
import com.dorrifen.menuwhite.views.molecules.discount.ConvertToCurrencySectionView;
import com.dorrifen.menuwhite.views.molecules.discount.DiscountConditionSectionView;
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView;
import com.dorrifen.menuwhite.views.molecules.headingviews.HeadingView;
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardType;
import com.dorrifen.menuwhite.views.molecules.loyalty.LoyaltySubtotalItem;
import com.dorrifen.menuwhite.views.molecules.notification.NotificationItemView;
import com.dorrifen.menuwhite.views.molecules.notification.NotificationLinkView;
import com.dorrifen.menuwhite.views.molecules.paragraphview.ParagraphView;
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView;
import com.dorrifen.menuwhite.views.molecules.selectviews.IconSelectView;
import com.dorrifen.menuwhite.views.molecules.simpleitemviews.SimpleItemView;
import com.dorrifen.menuwhite.views.molecules.summaryView.SummaryView;
import com.dorrifen.menuwhite.views.molecules.tips.AddTipsView;
import com.dorrifen.menuwhite.views.molecules.tips.BottomAddTipsSheetDialog;
import com.dorrifen.menuwhite.views.molecules.tracking.ExpandedItemView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.models.Calculations;
import com.dorrifen.sdk.models.Demographic;
import com.dorrifen.sdk.models.DiscountType;
import com.dorrifen.sdk.models.InitAditionalInfo;
import com.dorrifen.sdk.models.MainComboItem;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.ProgramType;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.discountcards.DiscountCardType;
import com.dorrifen.sdk.models.items.DiscountItem;
import com.dorrifen.sdk.models.items.Item;
import com.dorrifen.sdk.models.items.ItemInterface;
import com.dorrifen.sdk.modules.PunchLoyaltyModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.Optional;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment registers itself as the three-D redirect and deep-link callback on its activity in
 * onAttach, as the tips listener of the tips view and of the tips bottom sheet, and as the
 * unpaid-item listener of the payment summary adapter. The overrides further down are those
 * callbacks.
 */
public class OrderSummaryFragment extends BaseFragment
        implements PaymentSummaryAdapter.OnUnpaidItemChanged,
        BaseActivity.DeepLinkCallback,
        ThreeDRedirectCallback,
        ITipsHandler {

    public final static String TAG = "OrderSummaryFragment";

    /**
     * Used only to time the keyboard hide after a tip is entered: 200 + 100 gives a 300 ms delay.
     */
    private static final int FADE_IN_DURATION = 200;

    private RecyclerView recyclerView;
    private RelativeLayout buttonLayoutWrapper;
    private IconSelectView viewCutlery;
    private IconSelectView viewPaymentMethod;
    private SummaryView viewCalculations;
    private SummaryView viewTotal;
    private SummaryView viewSubsidyCalculations;
    private SummaryView viewSubsidyTotal;
    private IconSelectView viewVehicleDetails;
    private MenuButton buttonPlaceOrder;
    private DefaultHeadingView viewHeader;
    private DefaultHeadingView viewBillError;
    private ParagraphView viewItemsStatus;
    private ViewGroup mapLayout;
    private ConfigureView viewOrderType;
    private RecyclerView crossSellingRecycler;
    private RecyclerView discountCardsRecycler;
    private SectionView crossSellingSection;
    private NotificationLinkView notificationLinkView;
    private NotificationItemView notificationView;
    private ConstraintLayout layoutWrapper;
    private LinearLayout baseRootWrapper;
    private ExpandedItemView expandedItemView;
    private SimpleItemView viewCashAmount;
    private LoyaltySubtotalItem loyaltySubtotalItem;
    private IconSelectView referralsView;
    private RelativeLayout layoutBarContainerWide;
    private DemographicDataComponent companyNameDemographicView;
    private DemographicDataComponent identificationNumberDemographicView;
    private View discountCardsSection;
    private IconSelectView discountCardsButton;
    private IconSelectView addDiscountView;
    private AddTipsView addTipsView;
    private DividerView discountCardsDivider;
    private View pointsOverlayWide;
    private PointsBarComponent pointsBarComponent;
    private MenuImageView rewardIconWide;
    private MenuTextView numberOfPointsTextWide;
    private MenuTextView pointsUsedTextWide;
    private MenuScrollView nestedScrollView;
    private OrderSummaryAdapter orderSummaryAdapter;
    private PaymentSummaryAdapter paymentSummaryAdapter;
    private CrossSellingAdapter crossSelingAdapter;
    private OrderHelper orderHelper;
    private PaymentsClient paymentsClient;
    private OrderSummaryViewModel orderViewModel;
    private PaymentViewModel paymentViewModel;
    private LoyaltyViewModel loyaltyViewModel;
    private ReferralsViewModel referralsViewModel;
    private ViewTreeObserver.OnScrollChangedListener scrollObserver;
    private DividerItemDecoration crossSellingDividerDecoration;
    /**
     * Last value pushed by paymentViewModel.shouldShowLoader; it is handed back to the payment
     * view model on every onResume.
     */
    private boolean shouldShowLoader;
    /**
     * Singleton taken in onCreate. The same instance goes into the payment view model factory and
     * is used directly in callCardinalContinue, so both work on one session.
     */
    private Cardinal cardinal;
    private LinearLayout layoutNoTickets;

    /**
     * Guards the redirect component observers, which are bound to the fragment rather than to its
     * view and so must be attached only once per fragment instance, even though
     * observeThreeDComponent runs on every onViewCreated.
     */
    private boolean redirectThreeDObserved = false;
    private long mLastClickOnTravelTypeOverlay = 0;
    private long mLastClickOnSmartIntroOverlay = 0;
    /**
     * Filled with the venue currency symbol each time the tips bottom sheet is opened.
     */
    private String currency = "";

    /**
     * Supplies the Coil image loader used to fetch the map marker icons.
     */
    private AssetsHelper assetsHelper;

    /**
     * The context is cast to both OrderActivity and BaseActivity, so this fragment can only be
     * hosted by an OrderActivity; any other host fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((OrderActivity) context).setThreeDRedirectCallback(this);
        ((BaseActivity) context).setDeepLinkCallback(this);
    }

    /**
     * Builds the view models before any view exists. Each provider is scoped to this fragment, so
     * the same view model instances survive configuration changes while the fragment does, and the
     * OrderHelper created first is shared by the order, payment and loyalty view models.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One helper for all view models; its processing flag and pickup times are read by several
        // of them and by this fragment, so it must exist before any factory is built.
        orderHelper = new OrderHelper(coreModule);

        final StringResourceManager stringResourceManager = StringResourceManager.get();
        final AnalyticsCallback analyticsCallback = (AnalyticsCallback) getApplicationContext();

        final ViewModelProvider orderViewModelProvider = new ViewModelProvider(
                this,
                new OrderSummaryViewModelFactory(requireActivity().getApplication(), coreModule, orderHelper, new MenuController(coreModule), stringResourceManager, analyticsCallback, FirebaseRemoteConfig.getInstance())
        );
        orderViewModel = orderViewModelProvider.get(OrderSummaryViewModel.class);

        initiateAdyenSDK();
        // Taken after the order view model and before the payment view model factory, which needs
        // it as a constructor argument.
        cardinal = Cardinal.getInstance();

        final ViewModelProvider paymentViewModelProvider = new ViewModelProvider(
                this,
                new PaymentViewModelFactory(
                        requireActivity().getApplication(),
                        coreModule,
                        orderHelper,
                        cardinal,
                        stringResourceManager,
                        analyticsCallback
                )
        );
        paymentViewModel = paymentViewModelProvider.get(PaymentViewModel.class);

        final ViewModelProvider loyaltyViewModelProvider = new ViewModelProvider(
                this,
                new LoyaltyViewModelFactory(
                        requireActivity().getApplication(),
                        coreModule,
                        orderHelper,
                        stringResourceManager,
                        analyticsCallback
                )
        );
        loyaltyViewModel = loyaltyViewModelProvider.get(LoyaltyViewModel.class);

        final ViewModelProvider referralsViewModelProvider = new ViewModelProvider(
                this,
                new ReferralsViewModelFactory(
                        requireActivity().getApplication(),
                        coreModule
                )
        );
        referralsViewModel = referralsViewModelProvider.get(ReferralsViewModel.class);

        assetsHelper = new AssetsHelper();
        // Called last, once every view model and the assets helper exist.
        paymentViewModel.onCreate();
    }

    @Override
    public int getScreenName() {
        return R.string.analytics_order_summary;
    }

    /**
     * Analytics attributes come from the current venue when one is set; with no venue the base
     * fragment's attributes are used.
     */
    @Override
    public Map<String, String> getAnalyticsCustomAttributes() {
        final Venue venue = coreModule.getCurrentVenue();

        return (venue != null) ? Utils.getAnalyticsAttributesForVenue(getApplicationContext(), venue) : super.getAnalyticsCustomAttributes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_summary, container, false);
        return initViews(view);
    }

    /**
     * Looks up every view into its field and applies fixed styling. All observers write into these
     * fields, so this must finish before onViewCreated wires them; it also starts the loyalty view
     * model at view creation.
     */
    private View initViews(View view) {
        layoutWrapper = view.findViewById(R.id.layout_wrapper);
        mapLayout = view.findViewById(R.id.map_layout);
        viewHeader = view.findViewById(R.id.view_heading_title);
        viewOrderType = view.findViewById(R.id.view_order_type);
        viewItemsStatus = view.findViewById(R.id.view_paragraph_error);
        recyclerView = view.findViewById(R.id.recycler_view);
        viewCutlery = view.findViewById(R.id.cutlery_view);
        viewPaymentMethod = view.findViewById(R.id.view_payment_method);
        addDiscountView = view.findViewById(R.id.view_add_discount_order_summary);
        viewVehicleDetails = view.findViewById(R.id.view_vehicle_details);
        viewCalculations = view.findViewById(R.id.view_calculations);
        viewTotal = view.findViewById(R.id.view_total);
        viewSubsidyCalculations = view.findViewById(R.id.view_subsidy_calculations);
        viewSubsidyTotal = view.findViewById(R.id.view_subsidy_total);
        buttonPlaceOrder = view.findViewById(R.id.button_place_order);
        nestedScrollView = view.findViewById(R.id.nested_scroll_order_summary);
        crossSellingRecycler = view.findViewById(R.id.suggestion_recycler);
        crossSellingSection = view.findViewById(R.id.section_view_cross_selling);
        notificationLinkView = view.findViewById(R.id.config_notification_bar);
        notificationView = view.findViewById(R.id.notification_view);
        buttonLayoutWrapper = view.findViewById(R.id.button_layout_wraper);
        baseRootWrapper = view.findViewById(R.id.summary_base_root);
        this.expandedItemView = view.findViewById(R.id.view_smart_orders);
        this.viewCashAmount = view.findViewById(R.id.view_cash_amount);
        referralsView = view.findViewById(R.id.view_referrals);
        this.addTipsView = view.findViewById(R.id.add_tips_section);
        // The tips view calls back into onTipsSelected and onTipUpdate on this fragment.
        this.addTipsView.setTipsListener(this);
        discountCardsSection = view.findViewById(R.id.discount_cards_section);
        discountCardsButton = view.findViewById(R.id.discount_cards_button);
        discountCardsDivider = view.findViewById(R.id.discount_cards_divider);
        discountCardsRecycler = view.findViewById(R.id.discount_cards_recycler);
        loyaltySubtotalItem = view.findViewById(R.id.loyalty_subtotal_item);
        referralsView.setBackground(ResourceManager.getBackgroundDefaultToColorPressed(getContext()));
        layoutNoTickets = view.findViewById(R.id.layout_no_tickets_on_table);
        viewBillError = view.findViewById(R.id.view_bill_error_state);

        // The order type card gets the minus_margin_8 dimension on both sides, which widens it
        // beyond its parent's content area, while the image start and link end margins below pull
        // its content back inward.
        final LinearLayout.LayoutParams orderTypeLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        orderTypeLayoutParams.setMargins(
                requireContext().getResources().getDimensionPixelSize(R.dimen.minus_margin_8),
                0,
                requireContext().getResources().getDimensionPixelSize(R.dimen.minus_margin_8),
                0
        );

        viewOrderType.setLayoutParams(orderTypeLayoutParams);
        viewOrderType.setImageMarginStart(requireContext().getResources().getDimensionPixelSize(R.dimen.margin_22));
        viewOrderType.setLinkTextMarginEnd(requireContext().getResources().getDimensionPixelSize(R.dimen.margin_22));
        // The item list sits inside the nested scroll view; turning off its own nested scrolling
        // lets the outer view do all the scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        pointsBarComponent = view.findViewById(R.id.pointsBarContainer);
        layoutBarContainerWide = view.findViewById(R.id.layout_bar_container_wide);
        rewardIconWide = view.findViewById(R.id.reward_icon_wide);
        numberOfPointsTextWide = view.findViewById(R.id.number_of_points_text_wide);
        pointsUsedTextWide = view.findViewById(R.id.points_used_text_wide);
        pointsOverlayWide = view.findViewById(R.id.points_overlay_wide);

        // Accessibility labels come from the shared AccessibilityHandler callback rather than from
        // local strings, as everywhere else in this fragment.
        expandedItemView.setContentDescription(AccessibilityHandler.get().getCallback().getSummarySmartOrdersCell());
        expandedItemView.setSwitchContentDescription(AccessibilityHandler.get().getCallback().getSummarySmartOrdersSwitch());

        identificationNumberDemographicView = view.findViewById(R.id.identification_number_demographic_data);
        companyNameDemographicView = view.findViewById(R.id.company_name_demographic_data);

        // Runs while the view is created, before onViewCreated attaches the loyalty observers.
        loyaltyViewModel.init();
        view.findViewById(R.id.order_summary_layout).setBackgroundColor(ResourceManager.getBackgroundPoop(getContext()));
        view.findViewById(R.id.cross_selling_layout).setBackgroundColor(ResourceManager.getBackgroundPoop(getContext()));

        setBackground();
        return view;
    }

    /**
     * Called both by the tips view and by the bottom sheet. A parsed value becomes the current
     * fixed tip in coreModule, the view switches to its custom option showing that text, and the
     * keyboard is hidden after FADE_IN_DURATION + 100, that is 300 ms, letting the sheet close
     * first.
     */
    @Override
    public void onTipsSelected(String tipValue) {
        // The tip text is read as the tips view reads it; a text that is no amount, such as a lone
        // separator, changes nothing.
        double tip;
        try {
            tip = addTipsView.parseTipsAmount(tipValue);
        } catch (NumberFormatException e) {
            return;
        }
        coreModule.setCurrentTipValue(tip);
        addTipsView.selectOtherOption();
        // getTips() on the current order type is dereferenced without a check, so this path
        // expects an order type that has tips configured.
        addTipsView.setSelectedTips(tipValue, coreModule.getCurrentOrderType().getTips().getProperties());
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    Utils.hideKeyboard(getActivity());
                }, FADE_IN_DURATION + 100);
    }

    /**
     * A fixed tip stored in coreModule is cleared once an update arrives with isTracking false;
     * updates with isTracking true keep it. Both kinds go on to the order view model, which
     * recalculates from the new amount.
     */
    @Override
    public void onTipUpdate(double newTipAmount, boolean isTracking) {
        if (!isTracking) {
            coreModule.clearCurrentTipValue();
        }
        orderViewModel.onTipSliderProgressChanged(newTipAmount,isTracking);
    }

    /**
     * Rows get the getBackgroundPoopDrawable drawable while summary blocks and the heading get the
     * plain default background colour.
     */
    private void setBackground() {
        viewHeader.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        addDiscountView.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext()));
        viewPaymentMethod.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext()));
        viewCashAmount.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext()));
        viewVehicleDetails.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext()));
        expandedItemView.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext()));
        loyaltySubtotalItem.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext()));
        viewCalculations.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        viewTotal.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        viewSubsidyTotal.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        viewSubsidyCalculations.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        referralsView.setBackground(ResourceManager.getBackgroundPoopDrawable(getContext()));
    }

    /**
     * Order matters: every observer is attached first, then setupData starts the data load from
     * saved state and arguments, and only after that the reorder flag is copied into the payment
     * view model, because isReordering is known once setupData has read the arguments.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        observeOrderChanges();
        observePaymentChanges();
        observeLoyaltyChanges();
        observeThreeDComponent();
        observeDemographicData();

        orderViewModel.setupData(savedInstanceState, getArguments());
        paymentViewModel.setUpReorderFlag(orderViewModel.isReordering());
    }

    /**
     * Both view models refresh on each return to the screen; the payment one also gets the loader
     * flag it last pushed.
     */
    @Override
    public void onResume() {
        super.onResume();
        orderViewModel.onResume();
        paymentViewModel.onResume(shouldShowLoader);
    }

    /**
     * The footer button of the activity is hidden on this screen, since the place-order button
     * here takes its place.
     */
    @Override
    public void onUpdateView() {
        super.onUpdateView();
        orderCoordinator.setFooterButtonVisibility(View.GONE);
        orderViewModel.onUpdateView();
        paymentViewModel.onUpdateView();
        loyaltyViewModel.onUpdateView();
    }

    /**
     * The scroll listener is removed and nulled so initScrollObserver can install a fresh one on
     * the next view; the progress overlay is cleared so it does not stay over other screens.
     */
    @Override
    public void onStop() {
        if (scrollObserver != null) {
            nestedScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollObserver);
            scrollObserver = null;
        }

        if (getActiveCoordinator() != null) {
            getActiveCoordinator().showProgressOverlay(false);
        }

        super.onStop();
    }

    /**
     * Groups the order view model observers; the payment, loyalty, three-D and demographic groups
     * are attached separately from onViewCreated.
     */
    private void observeOrderChanges() {
        observeRouterChanges();

        observeCartItemsChanges();
        observeCalculationChanges();
        observeOrderTypeChanges();
        observePlaceOrderChanges();
        observeDialogMessages();
        observeSmartOrderChanges();
        observeDiscountChanges();
        observeNotificationChanges();
        observeOrderingInAdvanceNotificationChanges();
        observeOtherChanges();
        observeReferrals();
        observeDiscountCards();
        observeGiftCard();
    }

    /**
     * Gift card description updates go into the payment method row, and the two insufficient-fund
     * events open different dialogs depending on whether adding funds is offered.
     */
    private void observeGiftCard() {
        orderViewModel.giftCardInfo.observe(getViewLifecycleOwner(), this::updateViewPayment);
        paymentViewModel.showInsufficientFundWithAddFunds.observe(getViewLifecycleOwner(), this::showInsufficientFundDialog);
        paymentViewModel.showInsufficientFundWithoutAddFunds.observe(getViewLifecycleOwner(), aVoid -> showInsufficientFundDialogWithoutAddFunds());
    }

    /**
     * Two buttons: choosing a payment method reopens the payment method screen, cancel only
     * closes.
     */
    private void showInsufficientFundDialogWithoutAddFunds() {
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                requireContext(),
                getString("insufficient_funds_dialog_title"),
                getString("insufficient_funds_dialog_desc"),
                getString("choose_payment_method"),
                getString("cancel"),
                v -> orderCoordinator.onPaymentMethodChange(this)
        );
    }

    /**
     * Three buttons: add funds sends the missing amount to the gift card top-up screen, choose
     * payment method opens the payment method screen, cancel closes.
     */
    private void showInsufficientFundDialog(String insufficientAmount) {
        AlertDialogUtils.THREE_BUTTONS.showAlertDialogThree(
                requireContext(),
                getString("insufficient_funds_dialog_title"),
                getString("insufficient_funds_dialog_desc"),
                getString("add_funds"),
                getString("choose_payment_method"),
                getString("cancel"),
                v -> orderCoordinator.goToGiftCardAddFund(insufficientAmount),
                v -> orderCoordinator.onPaymentMethodChange(this)
        );
    }

    private void updateViewPayment(String giftCardDescription) {
        this.viewPaymentMethod.setDescriptionText(giftCardDescription);
    }

    /**
     * The first list builds the adapter; later lists and single positions update it; an empty cart
     * is handed to the coordinator.
     */
    private void observeCartItemsChanges() {
        orderViewModel.onCartItemsInitialized.observe(getViewLifecycleOwner(), this::initOrderItemsAdapter);
        orderViewModel.refreshCartItems.observe(getViewLifecycleOwner(), this::updateCartItems);
        orderViewModel.refreshCartItem.observe(getViewLifecycleOwner(), this::updateCartItem);
        orderViewModel.onCartEmpty.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.onCartEmpty());
    }

    /**
     * Navigation events from both view models. Each one is translated into a coordinator or
     * activity call, so the view models never touch navigation directly.
     */
    private void observeRouterChanges() {
        orderViewModel.goToMenuScreen.observe(getViewLifecycleOwner(), aVoid -> goToMenuScreen());
        orderViewModel.goToHomeScreen.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.returnToHome());
        orderViewModel.goToLocationPermissionScreen.observe(getViewLifecycleOwner(), aVoid -> getActiveCoordinator().onGoToTurnOnLocationSmartOrdersScreen());
        orderViewModel.closeScreen.observe(getViewLifecycleOwner(), aVoid -> requireActivity().finish());

        paymentViewModel.toThreeDSecureOverlay.observe(getViewLifecycleOwner(), orderIdDetails -> orderCoordinator.startThreeDSecureOverlay(orderIdDetails));
        paymentViewModel.toWebPaymentMethod.observe(getViewLifecycleOwner(), data ->
                orderCoordinator.onGoToWebPaymentMethod(
                        data.getRequestCode(),
                        data.getPaymentMethod(),
                        data.getApprovalUrl(),
                        this,
                        data.isThreeDSecure(),
                        data.getTotal(),
                        data.getParams(),
                        data.getPaymentProcessorTypeId()
                )
        );
        paymentViewModel.toCustomChromeTabsPaymentMethod.observe(getViewLifecycleOwner(), this::launchCustomChromeTabs);
        paymentViewModel.toCyberSourceCVVOverlay.observe(getViewLifecycleOwner(), cybersourceCvvTranscationReferenceId -> orderCoordinator.startCyberSourceCVVOverlay(cybersourceCvvTranscationReferenceId));
        paymentViewModel.goToMenuScreen.observe(getViewLifecycleOwner(), aVoid -> goToMenuScreen());
        paymentViewModel.goToAuthProcess.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.startAuthProcess(this, true));
        paymentViewModel.goToEnterCashAmount.observe(getViewLifecycleOwner(), amountRequested -> orderCoordinator.openEnterCashAmount(amountRequested));
        paymentViewModel.goToVehicleDetails.observe(getViewLifecycleOwner(), aVoid -> getActiveCoordinator().onGoToVehicleDetails());
        paymentViewModel.goToTableEnter.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.onTableEnterStarted(this, -1));
        paymentViewModel.notificationDisabled.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.onNotificationsDisabled());
        // The phone input screen reports back through addPhoneScreenLauncher, which repeats the
        // place-order click on success.
        paymentViewModel.goToPhoneInput.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.onGoToPhoneInput(addPhoneScreenLauncher));
    }

    /**
     * The action bar is reset to its plain style first, so the menu screen does not inherit the
     * transparent map style.
     */
    public void goToMenuScreen() {
        resetActionBar();
        orderCoordinator.onGoBackToMenu();
    }

    /**
     * Visibility, labels and enabled state are driven separately, so a hidden button can still be
     * updated.
     */
    private void observePlaceOrderChanges() {
        orderViewModel.placeOrderButtonVisibility.observe(getViewLifecycleOwner(), show -> {
            buttonPlaceOrder.setVisibility(show ? View.VISIBLE : View.GONE);
        });
        orderViewModel.placeOrderButtonUpdate.observe(getViewLifecycleOwner(), this::updatePlaceOrderButton);
        orderViewModel.isPlaceOrderButtonEnabled.observe(getViewLifecycleOwner(), this::enablePlaceOrderButton);
    }

    /**
     * Dialogs about changed preparation or closing times, tips, calculations and totals, plus the
     * subsidy variants.
     */
    private void observeCalculationChanges() {
        orderViewModel.showNonAsapDynamicPreparationTimeDialog.observe(getViewLifecycleOwner(), this::showNonAsapDynamicPreparationTimeDialog);
        orderViewModel.showAsapDynamicPreparationTimeDialog.observe(getViewLifecycleOwner(), this::showAsapDynamicPreparationTimeDialog);
        orderViewModel.showClosingTimeMessage.observe(getViewLifecycleOwner(), aVoid -> showClosingTimeDialog());
        orderViewModel.showOrderInAdvanceClosingTimeMessage.observe(getViewLifecycleOwner(), aVoid -> showOrderInAdvanceClosingTimeDialog());
        orderViewModel.onCalculationsReady.observe(getViewLifecycleOwner(), this::onCalculationsReady);
        // A fixed tip amount is copied into coreModule; with percentage tips it is left to the
        // percentage logic. The click on the custom option opens the tips bottom sheet and is set
        // again with every emission.
        orderViewModel.viewCalculationsTips.observe(getViewLifecycleOwner(), tipsData -> {
            if (!coreModule.isTipPercentage()) {
                coreModule.setCurrentTipValue(tipsData);
            }
            addTipsView.setTipsAmountData(tipsData);
            addTipsView.getOtherLayout().setOnClickListener(view -> setTips());
        });

        // When the loyalty subtotal row is hidden, the calculations view gets fresh
        // ConstraintLayout params carrying a margin_8 top margin.
        orderViewModel.viewCalculationsUpdate.observe(getViewLifecycleOwner(), data -> {
            viewCalculations.setNameAndValue(data);
            viewCalculations.setVisibility(View.VISIBLE);

            if (loyaltySubtotalItem.getVisibility() == View.GONE) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, getApplicationContext().getResources().getDimensionPixelSize(R.dimen.margin_8), 0, 0);
                viewCalculations.setLayoutParams(layoutParams);
            }
        });

        // The payment row is shown for the preselected method, except when the payment view model
        // reports a zero amount, where null hides it together with the cash amount row.
        orderViewModel.viewTotalUpdate.observe(getViewLifecycleOwner(), pair -> {
            viewTotal.setNameAndValue(pair.getPairs());

            viewTotal.setVisibility(View.VISIBLE);
            final PaymentMethod selectedPaymentMethod = paymentViewModel.isZeroAmountPayment() ? null : coreModule.getPreselectedPaymentMethod();
            handlePaymentViewVisibility(selectedPaymentMethod);
        });

        // Same handling as the plain calculations block, with divider style 3.
        orderViewModel.subsidyCalculationData.observe(getViewLifecycleOwner(), data -> {
            viewSubsidyCalculations.setNameAndValue(data);
            viewSubsidyCalculations.setVisibility(View.VISIBLE);

            if (loyaltySubtotalItem.getVisibility() == View.GONE) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, getApplicationContext().getResources().getDimensionPixelSize(R.dimen.margin_8), 0, 0);
                viewSubsidyCalculations.setLayoutParams(layoutParams);
            }
            viewSubsidyCalculations.setDividerStyle(3);
        });

        // With subsidy lines, the subsidy total is shown and the bottom padding is measured
        // against it; with none, the padding is measured against the plain total and the subsidy
        // total is hidden. The padding is set from a one-shot global layout listener, so it uses
        // the heights after the next layout pass.
        orderViewModel.subsidyTotalData.observe(getViewLifecycleOwner(), data -> {
            if (!CollectionUtils.isEmpty(data)) {
                viewSubsidyTotal.setNameAndValue(data);
                viewSubsidyTotal.setVisibility(View.VISIBLE);
                final PaymentMethod selectedPaymentMethod = paymentViewModel.isZeroAmountPayment() ? null : coreModule.getPreselectedPaymentMethod();
                handlePaymentViewVisibility(selectedPaymentMethod);
                buttonLayoutWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        addPaddingBottom(viewSubsidyTotal, this);
                    }
                });
                viewSubsidyTotal.setDividerStyle(2);
            } else {
                buttonLayoutWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        addPaddingBottom(viewTotal, this);
                    }
                });

                viewTotal.setDividerStyle(2);
                viewSubsidyTotal.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The sheet receives the default tip computed from the current subtotal, the venue currency
     * symbol and the whole tip amount from the tips view; this fragment is its handler, so the
     * result comes back through onTipsSelected or onTipUpdate. The current venue is read without a
     * null check.
     */
    private void setTips() {
        currency = coreModule.getCurrentVenue().getCurrency().getSymbol();
        final BottomAddTipsSheetDialog mBottomSheetDialog =
                new BottomAddTipsSheetDialog(addTipsView.getDefaultTipAmount(orderHelper.getSubtotal()), currency, addTipsView.getWholeTipAmount());
        mBottomSheetDialog.setITipsHandler(this);
        mBottomSheetDialog.show(getChildFragmentManager(), "BottomAddTipsSheetDialog");
    }

    /**
     * Runs once per layout request because the listener removes itself first. The padding keeps
     * the last content clear of the place-order button and the visible notification bar. Example:
     * a visible bar 120 px high, a 150 px button and margin_12 of 36 px give 306 px; with the bar
     * hidden, only the 150 px of the button remain.
     */
    private void addPaddingBottom(View view, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        buttonLayoutWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        int notificationViewHeight = 0;
        final View notification;

        // Only one notification is considered: the ordering-in-advance one when the view model
        // says it is shown, otherwise the link bar.
        if (orderViewModel.isOrderingAdvanceNotificationShown()) {
            notification = notificationView;
        } else {
            notification = notificationLinkView;
        }

        if (notification.getVisibility() == View.VISIBLE) {
            notificationViewHeight = notification.getHeight();
        }

        int topMargin = 0;
        if (notification.getVisibility() == View.VISIBLE) {
            topMargin = getResources().getDimensionPixelSize(R.dimen.margin_12);
        }

        baseRootWrapper.setPadding(0, 0, 0, notificationViewHeight + buttonPlaceOrder.getHeight() + topMargin);
        view.requestLayout();
    }

    /**
     * Visibility and content of the link bar come from separate events; the payment view model
     * also feeds the same content update.
     */
    private void observeNotificationChanges() {
        orderViewModel.notificationLinkVisibility.observe(getViewLifecycleOwner(), isVisible -> {
            notificationLinkView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        });

        orderViewModel.notificationLinkData.observe(getViewLifecycleOwner(), this::notificationLinkUpdate);
    }

    /**
     * The advance notice and the link bar are never shown together: showing the advance notice
     * hides the link bar, and its content is refreshed on each emission.
     */
    private void observeOrderingInAdvanceNotificationChanges() {
        orderViewModel.notificationAdvanceVisibility.observe(getViewLifecycleOwner(), isVisible -> {
            notificationView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {
                notificationLinkView.setVisibility(View.GONE);
            }

            notificationAdvanceUpdate();
        });
    }

    /**
     * The order type card is made visible once, on the init event, and then filled by each update
     * event.
     */
    private void observeOrderTypeChanges() {
        orderViewModel.configureOrderTypeInit.observe(getViewLifecycleOwner(), aVoid -> {
            viewOrderType.setVisibility(View.VISIBLE);
        });
        orderViewModel.configureOrderTypeUpdate.observe(getViewLifecycleOwner(), this::updateConfigureOrderType);
        orderViewModel.shouldShowCutlerySection.observe(getViewLifecycleOwner(), shouldShow -> {
            viewCutlery.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Error dialogs from both view models; response errors go through ErrorHelper, others use
     * fixed strings.
     */
    private void observeDialogMessages() {
        orderViewModel.showResponseErrorMessage.observe(getViewLifecycleOwner(), responseError -> ErrorHelper.handleError(getContext(), responseError));
        orderViewModel.crossSellingError.observe(getViewLifecycleOwner(), aVoid -> crossSellingError());
        orderViewModel.showErrorMessage.observe(getViewLifecycleOwner(), aVoid -> showGenericErrorClearCart());
        orderViewModel.showFoodspotClosedMessage.observe(getViewLifecycleOwner(), aVoid -> showFoodspotClosedError());
        orderViewModel.showDeliveryClosedMessage.observe(getViewLifecycleOwner(), aVoid -> showDeliveryClosedError());
        orderViewModel.viewBillErrorUpdate.observe(getViewLifecycleOwner(), this::updateViewBillError);

        paymentViewModel.showResponseErrorMessage.observe(getViewLifecycleOwner(), responseError -> ErrorHelper.handleError(getContext(), responseError));
        paymentViewModel.showGenericErrorMessage.observe(getViewLifecycleOwner(), aVoid -> showGenericError());
        paymentViewModel.showGenericPaymentMethodErrorMessage.observe(getViewLifecycleOwner(), aVoid -> showGenericPaymentMethodError());
        // The dialog passes the error code and id through, and the button reports back so the
        // payment view model can continue its flow.
        paymentViewModel.showDialogErrorMessage.observe(getViewLifecycleOwner(), errorData ->
                AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                        getContext(),
                        errorData.getTitle(),
                        errorData.getMessage(),
                        errorData.getErrorCode(),
                        errorData.getErrorId(),
                        null,
                        v -> paymentViewModel.confirmErrorDialog()
                )
        );
        paymentViewModel.showClosingTimeErrorMessage.observe(getViewLifecycleOwner(), aVoid -> showClosingTimeDialog());
        // The change button in both dialogs opens the payment method screen.
        paymentViewModel.paymentMethodNotAvailable.observe(getViewLifecycleOwner(), dialogData ->
                AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                        getContext(),
                        dialogData.getTitle(),
                        dialogData.getMessage(),
                        getString("change"),
                        v -> orderCoordinator.onPaymentMethodChange(this)
                )
        );
        paymentViewModel.paymentMethodExpired.observe(getViewLifecycleOwner(), aVoid ->
                AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                        getContext(),
                        getString("payment_method_expired_dialog_title"),
                        getString("payment_method_expired_dialog_message"),
                        getString("change"),
                        v -> orderCoordinator.onPaymentMethodChange(this)
                )
        );
        paymentViewModel.showFoodspotClosedMessage.observe(getViewLifecycleOwner(), aVoid -> showFoodspotClosedError());
        // Errors that carry this listener clear the cart and go back to the menu when confirmed.
        paymentViewModel.showResponseErrorMessageWithListener.observe(getViewLifecycleOwner(),
                responseError -> ErrorHelper.handleError(getContext(), responseError, onVenueClosingSoonOkButtonClick)
        );
        // The new order time is handed back on confirmation, so the view model applies the time
        // the user saw.
        paymentViewModel.showOrderTimeChangedDialog.observe(getViewLifecycleOwner(),
                orderTime -> AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                        getContext(),
                        getString("order_time_changed"),
                        getString("order_time_changed_description"),
                        v -> paymentViewModel.confirmOrderTimeChangedDialog(orderTime))
        );
        paymentViewModel.paymentMethodNotAccepted.observe(getViewLifecycleOwner(), this::showDialog);
        paymentViewModel.showDeliveryTimeChangedDialog.observe(getViewLifecycleOwner(), this::showDeliveryPromiseTimeChangedDialog);
        paymentViewModel.showDeliveryPromiseChangedDialog.observe(getViewLifecycleOwner(), aVoid -> showDeliveryPromiseDriversChangedDialog());
    }

    /**
     * Smart order events toggle and fill the expandable travel type row and open the traveling
     * type overlay.
     */
    private void observeSmartOrderChanges() {
        orderViewModel.showUserNearVenueDialog.observe(getViewLifecycleOwner(), aVoid -> showUserNearVenueDialog());
        orderViewModel.showETALessMinPreparationTimeDialog.observe(getViewLifecycleOwner(), aVoid -> showETALessMinPreparationTimeDialog());
        orderViewModel.goToTravelingTypeOverlay.observe(getViewLifecycleOwner(), this::goToTravelingTypeOverlay);
        orderViewModel.hideTravelTypeExpandView.observe(getViewLifecycleOwner(), aVoid -> this.expandedItemView.setVisibility(View.GONE));
        orderViewModel.travelTypeTitleUpdate.observe(getViewLifecycleOwner(), this.expandedItemView::setExpandedTitle);
        orderViewModel.smartOrderExpandSectionStateUpdate.observe(getViewLifecycleOwner(), checked -> this.expandedItemView.getSwitchCompat().setChecked(checked));
        orderViewModel.smartOrderExpandSectionViewUpdate.observe(getViewLifecycleOwner(), this::smartOrderExpandViewUpdate);
        orderViewModel.initTravelType.observe(getViewLifecycleOwner(), aVoid -> initTravelTypeView());
        orderViewModel.clearTravelTypeListener.observe(getViewLifecycleOwner(), aVoid -> clearTravelTypeViewListener());
        orderViewModel.addTravelTypeListener.observe(getViewLifecycleOwner(), this::addTravelTypeViewListener);
    }

    /**
     * Discount row state, add and remove dialogs, details screens and condition display.
     */
    private void observeDiscountChanges() {
        orderViewModel.discountClickable.observe(getViewLifecycleOwner(), addDiscountView::setClickable);
        orderViewModel.discountVisibility.observe(getViewLifecycleOwner(), show -> addDiscountView.setVisibility(show ? View.VISIBLE : View.GONE));
        orderViewModel.discountViewInfo.observe(getViewLifecycleOwner(), this::updateDiscountView);
        // The discount flow runs in PopupActivity; addDiscountLauncher calls onDiscountAdded
        // whatever the result code, so the view model recalculates after any return.
        orderViewModel.addDiscount.observe(getViewLifecycleOwner(), aVoid -> {
            final Intent intent = new Intent(getActivity(), PopupActivity.class);
            PopupFlow.ADD_DISCOUNT_FLOW.attachTo(intent);
            addDiscountLauncher.launch(intent);
        });
        orderViewModel.showRemoveRewardDialog.observe(getViewLifecycleOwner(), aVoid -> {
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                    getActivity(),
                    getString("remove_reward"),
                    null,
                    getString("remove"),
                    getString("cancel"),
                    v -> orderViewModel.removeDiscountConfirm(),
                    v -> orderViewModel.removeDiscountDiscard()
            );
        });
        orderViewModel.showDiscountDetails.observe(getViewLifecycleOwner(), discountItem -> {
            // The item is reopened for editing at its position in the cart, found with indexOf.
            orderCoordinator.onUpdateItem(this, discountItem, coreModule.getCart().indexOf(discountItem));
        });
        orderViewModel.showDiscountDetailsPunch.observe(getViewLifecycleOwner(), discountItem -> {
            orderCoordinator.onGoToDiscountPreviewScreen(discountItem.toDiscount());
        });
        orderViewModel.showRemoveOfferDialog.observe(getViewLifecycleOwner(), aVoid -> {
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                    getActivity(),
                    getString("remove_offer"),
                    null,
                    getString("remove"),
                    getString("cancel"),
                    v -> orderViewModel.removeDiscountConfirm(),
                    v -> orderViewModel.removeDiscountDiscard()
            );
        });
        // With Java precedence, the left side reads (no item and program not CONVERT_TO_CURRENCY)
        // or (program not CONVERT_TO_CURRENCY and a punch loyalty module without credits to use);
        // either case removes the conditions view. Otherwise a non-null item shows its conditions.
        // Example: CONVERT_TO_CURRENCY with a null item matches neither branch and leaves the view
        // as it is.
        orderViewModel.discountConditionsUpdate.observe(getViewLifecycleOwner(), discountItem -> {
            if (discountItem == null && coreModule.getProgramType() != ProgramType.CONVERT_TO_CURRENCY||
                    ((coreModule.getProgramType() != ProgramType.CONVERT_TO_CURRENCY) && coreModule.getLoyaltyModule() instanceof PunchLoyaltyModule && !((PunchLoyaltyModule) coreModule.getLoyaltyModule()).hasCreditsToBeUsed())) {
                removeDiscountConditionView();
            } else if (discountItem != null) {
                setupDiscountConditionView(discountItem);

            }
        });
        // Confirming removes the credit in the view model and takes the condition block out of the
        // discount row at once; cancel does nothing.
        orderViewModel.showRemoveCredit.observe(getViewLifecycleOwner(), aVoid -> {
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                    getActivity(),
                    getString("remove_credits_dialog_title"),
                    getString("remove_credits_dialog_desc"),
                    getString("remove"),
                    getString("cancel"),
                    v -> {
                        orderViewModel.removeCredit();
                        removeDiscountConditionView();
                    },
                    v -> {
                    }
            );
        });
        orderViewModel.discountConditionMessage.observe(getViewLifecycleOwner(), this::showWarningMessageForConvertToCurrency);
        // The pair holds the dialog title first and its message second; closing it discards the
        // pending removal.
        orderViewModel.activeDiscountAlertDialog.observe(getViewLifecycleOwner(), discountAlertDialog -> {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                    getContext(),
                    discountAlertDialog.first,
                    discountAlertDialog.second,
                    v -> orderViewModel.removeDiscountDiscard()
            );
        });
        orderViewModel.showDiscountDetailsForPromoCode.observe(getViewLifecycleOwner(), discount -> {
            orderCoordinator.onGoToDiscountPreviewScreen(discount);
        });
    }

    /**
     * A non-null message becomes the warning text under the discount row; null hides the warning.
     */
    private void showWarningMessageForConvertToCurrency(String discountConditionMessage) {
        if (discountConditionMessage != null) {
            final DiscountConditionSectionView discountConditionSectionView = new DiscountConditionSectionView(getContext());
            discountConditionSectionView.setStartPadding((int) getResources().getDimension(R.dimen.margin_60));
            discountConditionSectionView.update();

            addDiscountView.setAdditionalInfo(discountConditionMessage);
            addDiscountView.showWarningMessage();
        } else {
            addDiscountView.hideWarningMessage();
        }
    }

    /**
     * Remaining order events: vehicle, heading and map, progress, initial setup, cross-selling,
     * unavailable items, location permission, promotions and CVV recollection.
     */
    private void observeOtherChanges() {
        orderViewModel.vehicleUpdate.observe(getViewLifecycleOwner(), this::updateVehicleView);
        orderViewModel.headingUpdate.observe(getViewLifecycleOwner(), this::handleHeadingData);
        orderViewModel.progressVisibility.observe(getViewLifecycleOwner(), show -> orderCoordinator.showProgressOverlay(show));
        orderViewModel.layoutWrapperVisibility.observe(getViewLifecycleOwner(), show -> layoutWrapper.setVisibility(show ? View.VISIBLE : View.GONE));
        orderViewModel.updateUI.observe(getViewLifecycleOwner(), updateUI -> {
            buttonPlaceOrder.setVisibility(updateUI ? View.VISIBLE : View.GONE);
            viewCalculations.setDividerStyle(3);
        });
        // The initial data event builds the adapters and views in init; the adapter-creation
        // events must arrive before it, since init attaches whichever adapter exists by then.
        orderViewModel.onDataInitialized.observe(getViewLifecycleOwner(), aVoid -> init());
        orderViewModel.onPaymentItemsInitialized.observe(getViewLifecycleOwner(), this::initPaymentAdapter);
        orderViewModel.crossSellingUpdate.observe(getViewLifecycleOwner(), this::crossSellingUpdate);
        // The removed-items paragraph is restyled on every emission and shown only while some
        // items are unavailable.
        orderViewModel.viewItemsStatusUpdate.observe(getViewLifecycleOwner(), areUnavailable -> {
            viewItemsStatus.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryItemRemovedLabel());
            viewItemsStatus.setLayoutContentDescription(AccessibilityHandler.get().getCallback().getSummaryItemRemovedCell());
            viewItemsStatus.setError();
            viewItemsStatus.setTitle(getString("items_removed_from_order"));
            viewItemsStatus.setVisibility(areUnavailable ? View.VISIBLE : View.GONE);
        });
        orderViewModel.checkPermission.observe(getViewLifecycleOwner(), aVoid -> checkPermission());
        // Same discount flow as addDiscount, with an extra that asks the popup to open on its
        // rewards tab.
        orderViewModel.addPromotion.observe(getViewLifecycleOwner(), aVoid -> {
            final Intent intent = new Intent(getActivity(), PopupActivity.class);
            intent.putExtra("rewards_tab_select", true);
            PopupFlow.ADD_DISCOUNT_FLOW.attachTo(intent);
            addDiscountLauncher.launch(intent);
        });
        // A failed CVV recollection ends the waiting state: overlay hidden and place-order button
        // restored.
        orderViewModel.errorCvvRecollection.observe(getViewLifecycleOwner(), aVoid -> {
            orderCoordinator.showProgressOverlay(false);
            setBackgroundProcessing(false);
        });
        orderViewModel.successCvvRecollection.observe(getViewLifecycleOwner(), cvv -> {
            paymentViewModel.onEnteredCvvRecollection(cvv);
        });
        // While the progress bar is up, the place-order listener is removed so a second order
        // cannot be started; hiding it puts the listener back.
        orderViewModel.showProgressBar.observe(getViewLifecycleOwner(), aVoid -> {
            getActiveCoordinator().showProgressOverlay(true);
            buttonPlaceOrder.setOnClickListener(null);
        });
        orderViewModel.hideProgressBar.observe(getViewLifecycleOwner(), aVoid -> {
            getActiveCoordinator().showProgressOverlay(false);
            buttonPlaceOrder.setOnClickListener(view -> {
                paymentViewModel.handlePlaceOrder();
            });
        });
    }

    /**
     * Payment events: progress, processing state, three-D actions, pickup times, payment method
     * changes, order placement and external payment screens.
     */
    private void observePaymentChanges() {
        paymentViewModel.progressVisibility.observe(getViewLifecycleOwner(), show -> orderCoordinator.showProgressOverlay(show));
        paymentViewModel.backgroundProcessing.observe(getViewLifecycleOwner(), this::setBackgroundProcessing);
        // Actions are handled against the activity; results come back through the observers in
        // observeThreeDComponent.
        paymentViewModel.handleActionThreeDComponent.observe(getViewLifecycleOwner(), action -> {
            threeDComponent.handleAction(requireActivity(), action);
        });
        paymentViewModel.handleActionRedirectThreeDComponent.observe(getViewLifecycleOwner(), action -> {
            redirectThreeDComponent.handleAction(requireActivity(), action);
        });
        paymentViewModel.continueCardinal.observe(getViewLifecycleOwner(), this::callCardinalContinue);
        paymentViewModel.notificationLinkData.observe(getViewLifecycleOwner(), this::notificationLinkUpdate);
        // With pickup times and a non-delivery order type, the times are refreshed and the order
        // type description updated; for delivery only the times are refreshed. The link bar text
        // is then rebuilt from the order type name and the selected pickup time, so
        // getCurrentOrderType must not be null here.
        paymentViewModel.pickupTimeUpdate.observe(getViewLifecycleOwner(), data -> {
            if (data.getPickTimes() != null && coreModule.getCurrentOrderType() != null && coreModule.getCurrentOrderType().getType() != com.dorrifen.sdk.models.OrderType.Type.DELIVERY) {
                update(data.getPickTimes());
                viewOrderType.setDescription(data.getOrderTypeDescription());
            } else if (data.getPickTimes() != null) {
                update(data.getPickTimes());
            }
            final String typeName = OrderTypeEnum.getTypeByEnum(coreModule.getCurrentOrderType().getType()).getName();
            String message = paymentViewModel.prepareNotificationText(typeName, coreModule.getPickupTimeSelected());

            notificationLinkView.setNotificationBodyText(message);
        });
        paymentViewModel.paymentMethodChanged.observe(getViewLifecycleOwner(), aVoid -> {
            orderCoordinator.onPaymentMethodChange(this);
        });
        paymentViewModel.paymentMethodUpdate.observe(getViewLifecycleOwner(), this::paymentMethodUpdate);
        paymentViewModel.orderTypeDescription.observe(getViewLifecycleOwner(), description -> viewOrderType.setDescription(description));
        paymentViewModel.orderPlaced.observe(getViewLifecycleOwner(), order -> orderCoordinator.onOrderPlaced(order));
        paymentViewModel.goToCvvRecollection.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.onCvvRecollection(this));
        // Restores the place-order click after the payment view model has finished a step that
        // required it off.
        paymentViewModel.enablePlaceOrderListener.observe(getViewLifecycleOwner(), aVoid -> {
            buttonPlaceOrder.setOnClickListener(view -> {
                paymentViewModel.handlePlaceOrder();
            });
        });
        paymentViewModel.toGooglePayPaymentMethod.observe(getViewLifecycleOwner(), paymentDataRequest -> {
            // The Google Pay result comes back under LOAD_GOOGLE_PAY_PAYMENT_DATA_REQUEST_CODE.
            // AutoResolveHelper delivers it to the activity, which then forwards it into
            // onActivityResult here.
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(paymentDataRequest), requireActivity(), GooglePayPaymentUtils.LOAD_GOOGLE_PAY_PAYMENT_DATA_REQUEST_CODE);
        });
        // Set back to true once the custom tab is reported closed; launchCustomChromeTabs sets it
        // to false when it opens one.
        paymentViewModel.chromeCustomTabClosed.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.setCustomTabsClosed(true));
        paymentViewModel.shouldShowLoader.observe(getViewLifecycleOwner(), this::setShouldShowLoader);
    }

    /**
     * Launchers are registered as field initializers, which the activity-result API needs to
     * happen before the fragment is created. The order type screen only reports whether the user
     * confirmed.
     */
    ActivityResultLauncher<Intent> orderTypeScreenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        orderViewModel.onOrderTypeSelected(result.getResultCode() == Activity.RESULT_OK);
    });

    /**
     * A successful phone entry replays the place-order click, so the user does not have to tap
     * again.
     */
    ActivityResultLauncher<Intent> addPhoneScreenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            buttonPlaceOrder.performClick();
        }
    });

    /**
     * Both the confirmation and the returned data go to the view model, which reads the chosen
     * travel type from it.
     */
    ActivityResultLauncher<Intent> travelTypeOverlayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        orderViewModel.onTravelTypeSelected(result.getResultCode() == Activity.RESULT_OK, result.getData());
    });

    /**
     * Results of item screens opened from cross-selling are routed through onActivityResult under
     * code 106, whose branch recalculates on RESULT_OK.
     */
    private ActivityResultLauncher<Intent> updateViewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onActivityResult(106, result.getResultCode(), result.getData());
    });

    private ActivityResultLauncher<Intent> addDiscountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        orderViewModel.onDiscountAdded();
    });

    /**
     * Called whatever the result code, so the discount card state is refreshed after any return.
     */
    private ActivityResultLauncher<Intent> addDiscountCardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        orderViewModel.onDiscountCardAdded();
    });

    /**
     * Lets callers outside this fragment refresh the order type card text from the payment view
     * model.
     */
    public void updateOrderTypeConfigurationCard() {
        viewOrderType.setDescription(paymentViewModel.getOrderTypeDescription());
    }

    /**
     * Loyalty events drive two points displays, the compact points bar and the wide bar that fades
     * in over the map, plus the subtotal row.
     */
    private void observeLoyaltyChanges() {
        loyaltyViewModel.shouldShowLayoutBarContainerWide.observe(getViewLifecycleOwner(), visible -> {
            this.layoutBarContainerWide.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
        loyaltyViewModel.shouldShowPointsBarComponent.observe(getViewLifecycleOwner(), visible -> {
            this.pointsBarComponent.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
        // Init styles both displays; update only resizes the wide bar for the current map state.
        loyaltyViewModel.initPointsBarComponent.observe(getViewLifecycleOwner(), this::initPointsBar);
        loyaltyViewModel.updatePointsBarComponent.observe(getViewLifecycleOwner(), this::updatePointsBar);
        loyaltyViewModel.initScrollObserver.observe(getViewLifecycleOwner(), this::initScrollObserver);
        loyaltyViewModel.updateBarContainerWide.observe(getViewLifecycleOwner(), this.layoutBarContainerWide::setAlpha);
        // The balance text goes to both displays so they stay in step.
        loyaltyViewModel.updatePointsBalance.observe(getViewLifecycleOwner(), balance -> {
            this.numberOfPointsTextWide.setText(balance);
            this.pointsBarComponent.setNumberOfPointsText(balance);
            this.pointsBarComponent.setTitleContentDescription(AccessibilityHandler.get().getCallback().getCheckoutHeaderPointsLabel());
        });
        loyaltyViewModel.updatePointsText.observe(getViewLifecycleOwner(), text -> {
            this.pointsUsedTextWide.setText(text);
            this.pointsBarComponent.setPointsUsedText(text);
            this.pointsBarComponent.setPointsUsedTextContentDescription(AccessibilityHandler.get().getCallback().getCheckoutHeaderUsedPointsLabel());
        });
        loyaltyViewModel.initSubtotalItem.observe(getViewLifecycleOwner(), this::initLoyaltySubtotalItem);
        loyaltyViewModel.showPointsReached.observe(getViewLifecycleOwner(), this::showLoyaltyPointsReached);
        loyaltyViewModel.hidePointsReached.observe(getViewLifecycleOwner(), aVoid -> {
            this.loyaltySubtotalItem.hideMaximumPointsReached();
        });
        loyaltyViewModel.updateNumberOfPoints.observe(getViewLifecycleOwner(), earnedPoints -> {
            this.loyaltySubtotalItem.setNumberOfPoints(earnedPoints);
        });
        // The loyalty message for cash payments is toggled and filled by separate events; its text
        // style is set on each message.
        loyaltyViewModel.showCashPaymentLoyaltyMessage.observe(getViewLifecycleOwner(), shouldShowTextCashPaymentLoyaltyMessage -> {
            this.loyaltySubtotalItem.showTextCashPaymentLoyaltyMessage(shouldShowTextCashPaymentLoyaltyMessage);
        });
        loyaltyViewModel.loyaltyMessage.observe(getViewLifecycleOwner(), loyaltyMessage -> {
            this.loyaltySubtotalItem.setCashPaymentLoyaltyMessageTextStyle(6);
            this.loyaltySubtotalItem.setTextCashPaymentLoyaltyMessage(loyaltyMessage);
        });
    }

    /**
     * Nothing is observed unless both components exist. The three-D component observers are tied
     * to the view lifecycle and are attached again with each new view.
     */
    private void observeThreeDComponent() {
        if (threeDComponent != null && redirectThreeDComponent != null) {
            threeDComponent.observe(getViewLifecycleOwner(), actionComponentData -> {
                paymentViewModel.handleActionComponentData(actionComponentData);
            });

            threeDComponent.observeErrors(getViewLifecycleOwner(), componentError -> {
                paymentViewModel.handleActionComponentError();
            });

            // The redirect component is observed with the fragment itself as owner, not the view
            // lifecycle owner. Its results can therefore still be delivered while the view is
            // being recreated, for example on return from the browser.
            // These observers are attached only once per fragment instance.
            if (!redirectThreeDObserved) {
                redirectThreeDObserved = true;
                redirectThreeDComponent.observe(this, actionComponentData -> {
                    paymentViewModel.handleActionRedirectComponentData(actionComponentData);
                });

                redirectThreeDComponent.observeErrors(this, componentError -> {
                    paymentViewModel.handleActionRedirectComponentError();
                });
            }
        }
    }

    /**
     * The referral row is rebuilt on each info emission; the click handler is set only when the
     * info enables it, otherwise it is cleared.
     */
    private void observeReferrals() {
        referralsViewModel.referralsViewInfo.observe(getViewLifecycleOwner(), info -> {
            referralsView.setClickable(true);
            referralsView.setTitle(info.getTitle());
            referralsView.setIconDrawable(
                    brandResourceManager.getAsset(getContext(), "promo_code"),
                    DrawablesUtil.getDrawableByAttrs(getContext(), info.getIconRes())
            );
            referralsView.setInfoText(info.getInfoText());
            referralsView.setTitleMaxLines(info.getTitleMaxLines());
            referralsView.setBackground(
                    ResourceManager.getBackgroundDefaultToColorPressed(getContext())
            );
            referralsView.setOnClickListener(info.isEnabledClickListener() ? v -> referralsViewModel.addReferralCode() : null);
        });
        referralsViewModel.referralsViewInfoVisible.observe(getViewLifecycleOwner(), isVisible -> {
            referralsView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        });
        referralsViewModel.goToSingIn.observe(getViewLifecycleOwner(), aVoid -> orderCoordinator.startAuthProcessFromAddReferrals(this,false));
        referralsViewModel.addReferralCode.observe(getViewLifecycleOwner(), aVoid -> {
            final Intent intent = new Intent(getActivity(), PopupActivity.class);
            PopupFlow.REFERRAL_CODE.attachTo(intent);
            // Result arrives in onActivityResult under request code 140.
            startActivityForResult(intent, 140);
        });
        referralsViewModel.showDialogReferralCodeUsed.observe(getViewLifecycleOwner(), aVoid -> {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                    requireContext(),
                    getString("not_eligible_referral_dialogue_heading"),
                    getString("not_eligible_referral_dialogue_paragraph")
            );
        });
        // Both referral dialogs lead to the promotion picker when confirmed.
        referralsViewModel.showDialogChoosePromotion.observe(getViewLifecycleOwner(), aVoid -> {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                    requireContext(),
                    getString("already_have_referral_dialogue_title"),
                    getString("already_have_referral_dialogue_paragraph"),
                    v -> orderViewModel.showAddPromotin()
            );
        });
        referralsViewModel.showDialogGoToOffersScreen.observe(getViewLifecycleOwner(), aVoid -> {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                    requireContext(),
                    getString("got_refrerral_dilogue_title"),
                    getString("got_refrerral_dilogue_paragraph"),
                    getString("go_to_offers"),
                    v -> orderViewModel.showAddPromotin()
            );
        });
        referralsViewModel.showDialogDiscountSwitched.observe(getViewLifecycleOwner(), aVoid -> {
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                    requireContext(),
                    getString("refferal_replacing_offer_dialogue_heading"),
                    getString("offer_or_reward_already_added_dialog_message")
            );
        });
        referralsViewModel.showDiscountCardsActiveError.observe(getViewLifecycleOwner(), aVoid -> showDiscountCardActiveError());
        // First fill of the referral row, with the same arguments as after a plain sign-in result.
        referralsViewModel.handleReferralsViewInfo(false, false);
    }

    /**
     * Each demographic field has its own event, plus one for the divider under the identification
     * number.
     */
    private void observeDemographicData() {
        orderViewModel.identificationNumberDemographicData.observe(getViewLifecycleOwner(), this::showIdentificationNumberDemographic);
        orderViewModel.companyNameDemographicData.observe(getViewLifecycleOwner(), this::showCompanyNameDemographic);
        orderViewModel.demographicDividerVisible.observe(getViewLifecycleOwner(), this::showDemographicDivider);
    }

    /**
     * Discount card section content; the discount cards screen reports back through
     * addDiscountCardLauncher.
     */
    private void observeDiscountCards() {
        orderViewModel.discountCardsVisible.observe(getViewLifecycleOwner(), this::showDiscountCardsSection);
        orderViewModel.discountCardsButtonLabel.observe(getViewLifecycleOwner(), s -> discountCardsButton.setInfoText(s));
        orderViewModel.discountCardsButtonDescription.observe(getViewLifecycleOwner(), s -> discountCardsButton.setDescriptionText(s));
        orderViewModel.discountCardsDividerVisible.observe(getViewLifecycleOwner(), visible -> discountCardsDivider.setVisibility(visible ? View.VISIBLE : View.GONE));
        orderViewModel.discountCardList.observe(getViewLifecycleOwner(), this::showDiscountCardList);
        orderViewModel.goToDiscountCards.observe(getViewLifecycleOwner(), aVoid -> getActiveCoordinator().onGoToDiscountCards(addDiscountCardLauncher));
        orderViewModel.showDiscountActiveError.observe(getViewLifecycleOwner(), aVoid -> showDiscountActiveError());
        orderViewModel.showDiscountCardsActiveError.observe(getViewLifecycleOwner(), aVoid -> showDiscountCardActiveError());
    }

    /**
     * The row appears only when the brand demographic exists and is enabled. An account value that
     * is missing or empty shows the placeholder string instead; clicking opens the popup for the
     * brand demographic id.
     */
    private void showIdentificationNumberDemographic(DemographicData data) {
        final Demographic brandDemographic = data.getBrandDemographic();
        final Demographic accountDemographic = data.getAccountDemographic();
        final boolean shouldShowDemographicView = (brandDemographic != null) && brandDemographic.isEnabled();

        identificationNumberDemographicView.setVisibility(shouldShowDemographicView ? View.VISIBLE : View.GONE);

        if (shouldShowDemographicView) {
            identificationNumberDemographicView.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
            identificationNumberDemographicView.setTitle(getString("demographic_data_identification_number"));

            final String demographicValue = (accountDemographic != null) ? accountDemographic.getDemographicValue() : "";

            identificationNumberDemographicView.setValue(TextUtils.isEmpty(demographicValue) ? getString("demographic_data_identification_number_empty") : demographicValue);
            identificationNumberDemographicView.setOnClickListener(v -> getActiveCoordinator().onGoToDemographicPopup(brandDemographic.getId()));
            identificationNumberDemographicView.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryDemographicIdNumberCell());
            identificationNumberDemographicView.setLabelContentDescription(AccessibilityHandler.get().getCallback().getSummaryDemographicIdNumber());
            identificationNumberDemographicView.setValueContentDescription(AccessibilityHandler.get().getCallback().getSummaryDemographicIdNumberValue());
        }
    }

    /**
     * Same rules as the identification number row, with the company name strings and labels.
     */
    private void showCompanyNameDemographic(DemographicData data) {
        final Demographic brandDemographic = data.getBrandDemographic();
        final Demographic accountDemographic = data.getAccountDemographic();
        final boolean shouldShowDemographicView = (brandDemographic != null) && brandDemographic.isEnabled();

        companyNameDemographicView.setVisibility(shouldShowDemographicView ? View.VISIBLE : View.GONE);

        if (shouldShowDemographicView) {
            companyNameDemographicView.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
            companyNameDemographicView.setTitle(getString("demographic_data_company_name"));

            final String demographicValue = (accountDemographic != null) ? accountDemographic.getDemographicValue() : "";

            companyNameDemographicView.setValue(TextUtils.isEmpty(demographicValue) ? getString("demographic_data_company_name_empty") : demographicValue);
            companyNameDemographicView.setOnClickListener(v -> getActiveCoordinator().onGoToDemographicPopup(brandDemographic.getId()));
            companyNameDemographicView.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryDemographicCompanyNameCell());
            companyNameDemographicView.setLabelContentDescription(AccessibilityHandler.get().getCallback().getSummaryDemographicCompanyName());
            companyNameDemographicView.setValueContentDescription(AccessibilityHandler.get().getCallback().getSummaryDemographicCompanyNameValue());
        }
    }

    /**
     * True removes the bottom margin and uses divider style 0; false gives margin_8 and divider
     * style 3. The cast expects the row to sit in a ConstraintLayout.
     */
    private void showDemographicDivider(boolean emptyBottomMargin) {
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) identificationNumberDemographicView.getLayoutParams();

        params.bottomMargin = emptyBottomMargin ? 0 : getResources().getDimensionPixelSize(R.dimen.margin_8);

        identificationNumberDemographicView.setLayoutParams(params);

        identificationNumberDemographicView.setDividerViewStyle(emptyBottomMargin ? 0 : 3);
    }

    /**
     * Text, visibility and accessibility label of the maximum-points notice are set together.
     */
    private void showLoyaltyPointsReached(String message) {
        loyaltySubtotalItem.setMaximumPointsReachedText(message);
        loyaltySubtotalItem.showMaximumPointsReached();
        loyaltySubtotalItem.setMaximumPointsReachedTextContentDescription(AccessibilityHandler.get().getCallback().getCheckoutLoyaltySubtotalMaxPointsReachedLabel());
    }

    /**
     * Hiding only collapses the section; showing also refreshes title, icon, click handler and
     * labels.
     */
    private void showDiscountCardsSection(boolean show) {
        if (show) {
            discountCardsButton.setTitle(getString("discount_cards"));
            discountCardsButton.setIconDrawable(
                    brandResourceManager.getAsset(getContext(), "discount_card"),
                    DrawablesUtil.getDrawableByAttrs(getContext(), R.attr.iconDiscountCard)
            );
            discountCardsButton.setClickable(true);
            discountCardsButton.setOnClickListener(v -> orderViewModel.onDiscountCardsButtonClicked());
            discountCardsSection.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));

            discountCardsButton.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryDiscountCardsHeaderCell());
            discountCardsButton.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryDiscountCardsHeaderTitle());
            discountCardsButton.setInfoContentDescription(AccessibilityHandler.get().getCallback().getSummaryDiscountCardsHeaderButton());
            discountCardsButton.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getSummaryDiscountCardsHeaderDescription());

            discountCardsSection.setVisibility(View.VISIBLE);
        } else {
            discountCardsSection.setVisibility(View.GONE);
        }
    }

    /**
     * The remove button removes the active reward or offer so discount cards can be used.
     */
    private void showDiscountActiveError() {
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                requireContext(),
                getString("rewardoffer_active_modal_title"),
                getString("rewardoffer_active_modal_description"),
                getString("remove"),
                v -> orderViewModel.removeDiscountConfirm()
        );
    }

    private void showDiscountCardActiveError() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                requireContext(),
                getString("cards_active_modal_title"),
                getString("cards_active_modal_description")
        );
    }

    /**
     * A new adapter is created for every list, so no state from the previous list is kept.
     */
    private void showDiscountCardList(List<DiscountCardType> list) {
        final DiscountCardsSummaryAdapter adapter = new DiscountCardsSummaryAdapter();
        discountCardsRecycler.setAdapter(adapter);
        adapter.setDiscountCards(list);
    }

    /**
     * The cell description is always set, then replaced by the checkout one when the row is shown;
     * the remaining styling is applied only when shown.
     */
    private void initLoyaltySubtotalItem(boolean shouldShowLoyaltySubtotalItem) {
        loyaltySubtotalItem.setVisibility(shouldShowLoyaltySubtotalItem ? View.VISIBLE : View.GONE);
        loyaltySubtotalItem.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryLoyaltySubtotalCell());
        loyaltySubtotalItem.setNumberOfPointsContentDescription(AccessibilityHandler.get().getCallback().getCheckoutLoyaltySubtotalPointsLabel());

        if (shouldShowLoyaltySubtotalItem) {
            loyaltySubtotalItem.setContentDescription(AccessibilityHandler.get().getCallback().getCheckoutLoyaltySubtotalCell());
            loyaltySubtotalItem.setTitle(getString("points_you_will_earn", new StringResourceParameter(
                            "points",
                            getString("points_plural")
                    )
            ));
            loyaltySubtotalItem.setTitleContentDescription(AccessibilityHandler.get().getCallback().getCheckoutLoyaltySubtotalTitleLabel());
            loyaltySubtotalItem.setImageViewIcon(
                    brandResourceManager.getAsset(getContext(), "coin"),
                    DrawablesUtil.iconCoin16ResId(getContext())
            );
            loyaltySubtotalItem.setTextColor(ResourceManager.getFontDefaultColor(requireContext()));
            loyaltySubtotalItem.setTextColorMaximumPoints(ResourceManager.getFontDefaultColor60(requireContext()));
            loyaltySubtotalItem.setTextColorCashPaymentLoyaltyMessage(ResourceManager.getFontDefaultColor60(requireContext()));
            loyaltySubtotalItem.setDividerViewStyle(1);
            loyaltySubtotalItem.setMaximumPointsReachedTextStyle(6);
        }
    }

    /**
     * Three cases: with the map and no listener yet, the current alpha is pushed and a scroll
     * listener installed; with the map and a listener already there, the view model only
     * recomputes the alpha; without the map, any listener is removed and the wide bar is fully
     * opaque at alpha 1.
     */
    private void initScrollObserver(boolean showMap) {
        if (scrollObserver == null && showMap) {
            loyaltyViewModel.updateLoyaltyContainerWide(layoutBarContainerWide.getAlpha());
            scrollObserver = () -> {
                // The scroll view is expected to hold a LinearLayout; its first child, when a
                // HeadingView or LinearLayout, is the container whose rows are measured, otherwise
                // the outer layout is used.
                LinearLayout child = (LinearLayout) nestedScrollView.getChildAt(0);
                LinearLayout containerView;

                if (child.getChildAt(0) instanceof HeadingView) {
                    containerView = (HeadingView) child.getChildAt(0);
                } else if (child.getChildAt(0) instanceof LinearLayout) {
                    containerView = (LinearLayout) child.getChildAt(0);
                } else {
                    containerView = null;
                }

                int startPosition = 0;

                // Sum the heights of the views above the first heading
                for (int i = 0; i < (containerView != null ? containerView.getChildCount() : child.getChildCount()); i++) {
                    View currentView = (containerView != null ? containerView.getChildAt(i) : child.getChildAt(i));

                    if (currentView instanceof HeadingView) {
                        break;
                    } else {
                        startPosition = startPosition + currentView.getMeasuredHeight();
                    }
                }

                int padding = ((BaseActivity) requireActivity()).actionBarSize + ((BaseActivity) requireActivity()).statusBarHeight;
                // Distance scrolled past the heading, shifted by the bars above it. Example:
                // scrollY 500, rows above the heading 600 px, action bar 168 px plus status bar 72
                // px give 500 − 600 + 240 = 140 px for the alpha calculation.
                int scrolledDistance = nestedScrollView.getScrollY() - startPosition + padding;
                loyaltyViewModel.calculateAlphaValue(scrolledDistance);
            };
            nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollObserver);
        } else if (showMap) {
            loyaltyViewModel.updateAlpha();
        } else {
            if (scrollObserver != null) {
                nestedScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollObserver);
                scrollObserver = null;
            }
            layoutBarContainerWide.setAlpha(1.0f);
        }
    }

    /**
     * Styles both points displays once; the compact bar is placed below the status bar with an
     * extra margin_9.
     */
    private void initPointsBar(boolean showMap) {
        layoutBarContainerWide.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        rewardIconWide.setImage(brandResourceManager.getAsset(getContext(), "coin"), DrawablesUtil.iconCoin(getContext()));
        pointsBarComponent.setRewardIcon(brandResourceManager.getAsset(getContext(), "coin"), DrawablesUtil.iconCoin(getContext()));
        pointsBarComponent.setComponentDefaultBackground();
        pointsBarComponent.setPointsUsedTextColor(ResourceManager.getFontDefaultColor80(getContext()));
        pointsBarComponent.setNumberOfPointsTextColor(ResourceManager.getFontDefaultColor(requireContext()));
        pointsBarComponent.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryAccrualCell());
        pointsBarComponent.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryAccrualLabel());
        numberOfPointsTextWide.setTextColor(ResourceManager.getFontDefaultColor(requireContext()));
        pointsUsedTextWide.setTextColor(ResourceManager.getFontDefaultColor80(getContext()));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(
                0,
                ((BaseActivity) requireActivity()).statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.margin_9),
                0,
                0
        );
        pointsBarComponent.setLayoutParams(params);

        updateBarContainerWideParams(showMap);
    }

    private void updatePointsBar(boolean showMap) {
        updateBarContainerWideParams(showMap);
    }

    /**
     * With the map the wide bar covers action bar, status bar and margin_40; without it only
     * status bar and margin_20.
     */
    private void updateBarContainerWideParams(boolean showMap) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        if (showMap) {
            params.height = ((BaseActivity) requireActivity()).actionBarSize + ((BaseActivity) requireActivity()).statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.margin_40);
        } else {
            params.height = ((BaseActivity) requireActivity()).statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.margin_20);
        }
        layoutBarContainerWide.setLayoutParams(params);
    }

    /**
     * Runs on the initial data event. Cross-selling taps log analytics with the item's list
     * position, then open the item through updateViewLauncher so its result recalculates the
     * order.
     */
    private void init() {
        crossSelingAdapter = new CrossSellingAdapter((item, position) -> {
            analyticsCallback.logEventData(
                    new EventData.Builder(OrderType.SELECT_ITEM_FROM_CROSS_SELLING)
                            .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName()))
                            .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.CROSS_SELLING_LIST_ITEM.value(getApplicationContext()))
                            .addCustomAttributes(Utils.getAnalyticsAttributesForItem(getApplicationContext(), item))
                            .addCustomAttribute(Attributes.POSITION_IN_LIST.value(getApplicationContext()), String.valueOf(position))
                            .build()
            );

            orderCoordinator.onMenuItemSelected(item, updateViewLauncher);
        });

        initCrossSellingDecoration();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        crossSellingRecycler.setLayoutManager(layoutManager);
        crossSellingRecycler.setAdapter(crossSelingAdapter);

        initCutleryView();
        crossSellingSection.setTitle(getString("people_often_also_order"));
        crossSellingSection.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummarySuggestionSectionTitle());
        crossSellingSection.setBackgroundColor(ResourceManager.getBackgroundPoop(getContext()));
        crossSellingSection.setDividerStyle(2);
        notificationLinkView.setButtonLinkText(getString("change"));
        notificationLinkView.setOnClickListener(v -> {
            analyticsCallback.logEventData(
                    new EventData.Builder(OrderType.CHANGE_ORDER_CONFIGURATION)
                            .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName()))
                            .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.BOTTOM_SNACK_BAR.value(getApplicationContext()))
                            .build()
            );

            orderCoordinator.onGoToOrderTypeSelection(orderTypeScreenLauncher);
        });
        notificationLinkView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryNotificationBoxText());
        notificationLinkView.setButtonLinkContentDescription(AccessibilityHandler.get().getCallback().getSummaryNotificationBoxButton());
        // The order items adapter wins when both exist; a screen with only payment items gets the
        // payment adapter.
        recyclerView.setAdapter(
                (orderSummaryAdapter == null) ? paymentSummaryAdapter : orderSummaryAdapter
        );
        // Swipe-to-remove is attached only to order items, since the touch callback casts every
        // holder to OrderSummaryAdapter.Holder.
        final ItemTouchHelper helper = new ItemTouchHelper(touchCallback);
        if (orderSummaryAdapter != null) {
            helper.attachToRecyclerView(recyclerView);
        }

        // The payment view model starts only after the list and cross-selling views are ready.
        paymentViewModel.init();

        // Google Pay readiness is checked here so the payment view model knows whether it can
        // offer it.
        handleGooglePayButtonAccessability();
    }

    /**
     * Created once and kept in the field, so repeated init calls do not stack decorations. The
     * transparent drawable means it only adds spacing.
     */
    private void initCrossSellingDecoration() {
        if (crossSellingDividerDecoration == null) {
            crossSellingDividerDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL) {
                // In left-to-right layouts only the first item gets margin_24 on the left; in
                // right-to-left the last item gets it, because that one sits at the left edge.
                private int getLeftOffsetMargin(int currentPosition, int itemCount) {
                    return isRTL() ? (currentPosition == itemCount - 1 ? getResources().getDimensionPixelSize(R.dimen.margin_24) : 0) : (currentPosition == 0 ? getResources().getDimensionPixelSize(R.dimen.margin_24) : 0);
                }

                // Items are separated by margin_12 on the right, except the item at the right
                // edge, which gets margin_24. Example with three items left to right: 24/12, 0/12
                // and 0/24 in dimension names for left/right.
                private int getRightOffsetMargin(int currentPosition, int itemCount) {
                    return isRTL() ? getResources().getDimensionPixelSize(currentPosition == 0 ? R.dimen.margin_24 : R.dimen.margin_12) : getResources().getDimensionPixelSize(currentPosition == itemCount - 1 ? R.dimen.margin_24 : R.dimen.margin_12);
                }

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.setEmpty();
                    // Without an adapter the count is 0.
                    final int itemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
                    final int currentPosition = parent.getChildAdapterPosition(view);
                    outRect.left = getLeftOffsetMargin(currentPosition, itemCount);
                    outRect.right = getRightOffsetMargin(currentPosition, itemCount);
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.margin_16);
                }
            };
            crossSellingDividerDecoration.setDrawable(new ColorDrawable(Color.TRANSPARENT));
            crossSellingRecycler.addItemDecoration(crossSellingDividerDecoration);
        }
    }

    /**
     * Only stores the adapter; init attaches it.
     */
    private void initPaymentAdapter(List<ListItem> listEntities) {
        paymentSummaryAdapter = new PaymentSummaryAdapter(getContext(), listEntities, this);
    }

    private void initOrderItemsAdapter(List<OrderSummaryAdapterItem> orderSummaryAdapterItems) {
        orderSummaryAdapter = new OrderSummaryAdapter(
                getActivity(),
                orderSummaryAdapterItems,
                onUpdateItemClicked
        );
    }

    /**
     * Events that arrive before the adapter exists are dropped.
     */
    private void updateCartItems(List<OrderSummaryAdapterItem> orderSummaryAdapterItemList) {
        if (orderSummaryAdapter != null) {
            orderSummaryAdapter.notifyCustomDataChanged(orderSummaryAdapterItemList);
        }
    }

    private void updateCartItem(int position) {
        if (orderSummaryAdapter != null) {
            orderSummaryAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Each calculation result updates the loyalty points display.
     */
    private void onCalculationsReady(Calculations calculations) {
        loyaltyViewModel.updateLoyalty(calculations);
    }

    /**
     * An empty list hides the section and its list; the adapter from init must exist by now.
     */
    private void crossSellingUpdate(List<Item> items) {
        this.crossSellingSection.setVisibility(CollectionUtils.isEmpty(items) ? View.GONE : View.VISIBLE);
        this.crossSellingRecycler.setVisibility(CollectionUtils.isEmpty(items) ? View.GONE : View.VISIBLE);
        this.crossSelingAdapter.setListOfSuggestedItems(items);
    }

    private void crossSellingError() {
        this.crossSellingSection.setVisibility(View.GONE);
        this.crossSellingRecycler.setVisibility(View.GONE);
    }

    /**
     * The no-tickets layout is shown whenever the bill's ticket is not valid.
     */
    private void updateViewBillError(BillErrorData billErrorData) {
        viewBillError.setDividerStyle(2);
        viewBillError.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        viewBillError.setTitle(billErrorData.getTitle());
        viewBillError.setDescription(billErrorData.getDescription());
        layoutNoTickets.setVisibility(billErrorData.isTicketValid() ? View.GONE : View.VISIBLE);
    }

    private void updatePlaceOrderButton(PlaceOrderButtonData data) {
        buttonPlaceOrder.setOnClickListener(
                view -> paymentViewModel.handlePlaceOrder()
        );
        buttonPlaceOrder.setTitle(data.getTitle());
        buttonPlaceOrder.setInfo(data.getInfo());
        buttonPlaceOrder.setButtonContentDescription(AccessibilityHandler.get().getCallback().getSummaryPlaceOrderButton());
    }

    private void enablePlaceOrderButton(boolean enable) {
        buttonPlaceOrder.setEnabled(enable);
    }

    /**
     * Fixed content for the ordering-in-advance notice: disclosure icon, closed-order text, flat
     * background and margin_13 on both sides.
     */
    private void notificationAdvanceUpdate() {
        notificationView.setNotificationIconVisibility(true);
        notificationView.getNotificationIcon().setImage(
                BrandResourceManager.get().getAsset(getContext(), "disclosure"),
                DrawablesUtil.iconDisclosure(getContext())
        );
        notificationView.setNotificationBodyText(getString("closed_order_in_advance"));
        notificationView.setBackgroundGradiented(false);
        notificationView.setBottomMargin(0);
        notificationView.setSideMargins(
                getResources().getDimensionPixelSize(R.dimen.margin_13),
                getResources().getDimensionPixelSize(R.dimen.margin_13)
        );
    }

    /**
     * Null body or link text keeps the previous text. With shouldSetClickListener false the bar is
     * hidden; otherwise existClickListener decides whether a click handler is set or cleared.
     */
    private void notificationLinkUpdate(NotificationLinkData data) {
        if (data.getBodyText() != null) {
            this.notificationLinkView.setNotificationBodyText(data.getBodyText());
        }
        if (data.getLinkText() != null) {
            this.notificationLinkView.setButtonLinkText(data.getLinkText());
        }

        if (data.isShouldSetClickListener()) {
            // The click opens order type selection only when the current order type can change its
            // pickup; otherwise the bar just hides itself.
            this.notificationLinkView.setOnClickListener(data.isExistClickListener() ? v -> {
                if (orderViewModel.isChangeablePickupType(coreModule.getCurrentOrderType())) {
                    analyticsCallback.logEventData(
                            new EventData.Builder(OrderType.CHANGE_ORDER_CONFIGURATION)
                                    .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName()))
                                    .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.BOTTOM_SNACK_BAR.value(getApplicationContext()))
                                    .build()
                    );

                    orderCoordinator.onGoToOrderTypeSelection(orderTypeScreenLauncher);
                } else {
                    this.notificationLinkView.setVisibility(View.GONE);
                }
            } : null);
        } else {
            this.notificationLinkView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the discount row from the info. The info label is set twice: the second call picks
     * the remove or add label by comparing the info text with the remove string.
     */
    private void updateDiscountView(DiscountInfo discountInfo) {
        this.addDiscountView.setTitleMaxLines(discountInfo.getTitleMaxLines());
        this.addDiscountView.setBackground(ResourceManager.getBackgroundDefaultToColorPressed(getContext()));
        this.addDiscountView.setDividerStyle(discountInfo.getDividerStyle());
        this.addDiscountView.setTitle(discountInfo.getTitle());
        this.addDiscountView.setIconDrawable(
                brandResourceManager.getAsset(getContext(), "discount"),
                DrawablesUtil.getDrawableByAttrs(getContext(), discountInfo.getIconRes())
        );
        this.addDiscountView.setInfoText(discountInfo.getInfoText());
        this.addDiscountView.setDescriptionText(discountInfo.getDescriptionText());
        this.addDiscountView.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryDiscountCell());
        this.addDiscountView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryDiscountTitle());
        this.addDiscountView.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getSummaryDiscountDescription());
        this.addDiscountView.setInfoContentDescription(AccessibilityHandler.get().getCallback().getSummaryDiscountInfo());
        this.addDiscountView.setInfoContentDescription(this.addDiscountView.getInfoText().equals(getString("remove")) ? AccessibilityHandler.get().getCallback().getSummaryDiscountRemove() : AccessibilityHandler.get().getCallback().getSummaryDiscountAdd());
        this.addDiscountView.setOnClickListener(discountInfo.isEnabledClickListener() ? v -> orderViewModel.startAddDiscount() : null);
        // A colour of 0 keeps the pressed-state background set above.
        if (discountInfo.getBackgroundColor() != 0) {
            this.addDiscountView.setBackgroundColor(ResourceManager.getColorResource(requireContext(), discountInfo.getBackgroundColor()));
        }
        // When credits are to be used, the credits section replaces the additional info, the
        // warning is hidden and the info text becomes remove; tapping the section opens the credit
        // amount screen.
        if (discountInfo.getCreditsToBeUsed() != null && discountInfo.getCreditsToBeUsed().getShowCreditsToBeUsed()) {
            final ConvertToCurrencySectionView convertToCurrencySectionView = new ConvertToCurrencySectionView(requireContext());
            convertToCurrencySectionView.setTvCreditsUsedText(discountInfo.getCreditsToBeUsed().getCreditsToBeUsedTitle());
            convertToCurrencySectionView.setTvCreditsUsedValue(discountInfo.getCreditsToBeUsed().getCreditsToBeUsedAmount());
            convertToCurrencySectionView.setOnClickListener(view -> getActiveCoordinator().goToChangeCreditAmount());
            addDiscountView.setAdditionalInfo(convertToCurrencySectionView, "");
            addDiscountView.hideWarningMessage();
            addDiscountView.setInfoText(getString("remove"));
        }
    }

    /**
     * The row is restyled on each update and shown only when the data says so. The analytics link
     * location is the change button when a vehicle is saved and the add button otherwise.
     */
    private void updateVehicleView(VehicleData vehicleData) {
        viewVehicleDetails.setVisibility(vehicleData.isVisible() ? View.VISIBLE : View.GONE);
        viewVehicleDetails.setDividerStyle(2);
        viewVehicleDetails.setIconDrawable(
                brandResourceManager.getAsset(getContext(), "car"),
                DrawablesUtil.getIconVehicle(getContext())
        );
        viewVehicleDetails.setNumberOfLines(1);
        viewVehicleDetails.setEllipsize();
        viewVehicleDetails.setTitle(vehicleData.getTitle());
        viewVehicleDetails.setInfoText(vehicleData.getInfoText());
        viewVehicleDetails.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryVehicleCell());
        viewVehicleDetails.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryVehicleTitle());
        viewVehicleDetails.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getSummaryVehicleDescription());
        viewVehicleDetails.setInfoContentDescription(AccessibilityHandler.get().getCallback().getSummaryVehicleInfo());
        viewVehicleDetails.setOnClickListener(v -> {
            analyticsCallback.logEventData(
                    new EventData.Builder(OrderType.ADD_OR_CHANGE_VEHICLE)
                            .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), (coreModule.getSavedVehicle() != null ? LinkLocations.CHANGE_VEHICLE_BUTTON : LinkLocations.ADD_VEHICLE_BUTTON).value(getApplicationContext()))
                            .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName()))
                            .build()
            );

            orderCoordinator.onGoToVehicleDetails();
        });
    }

    /**
     * Shared handler for the closing-time dialogs and response errors with a listener: the cart is
     * cleared before returning to the menu.
     */
    View.OnClickListener onVenueClosingSoonOkButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            orderViewModel.clearCart();
            goToMenuScreen();
        }
    };

    /**
     * Drops clicks that come within 700 ms of the last accepted one. Example: clicks at 1000, 1500
     * and 1800 ms; the second is ignored (500 < 700), the third accepted (800), and only accepted
     * clicks move lastTimeClicked.
     */
    private final View.OnClickListener venueInfoListener = new View.OnClickListener() {
        long lastTimeClicked = 0;

        @Override
        public void onClick(View v) {
            final long actualTime = SystemClock.elapsedRealtime();
            if (actualTime - lastTimeClicked < 700L) {
                return;
            }
            lastTimeClicked = SystemClock.elapsedRealtime();

            final Venue venue = coreModule.getCurrentVenue();

            analyticsCallback.logEventData(
                    new EventData.Builder(OrderType.VIEW_STORE_INFO)
                            .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName()))
                            .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.NAVIGATION_INFO_BUTTON.value(getApplicationContext()))
                            .addCustomAttributes(Utils.getAnalyticsAttributesForVenue(getApplicationContext(), venue))
                            .build()
            );

            // The current venue is read without a null check; this listener is only installed when
            // the map heading is shown.
            orderCoordinator.onGoToVenueInfoScreen(venue.getId(), VenueInfoFragment.InitialState.ORDER_SUMMARY);
        }
    };

    /**
     * Does nothing while the fragment is not visible. With the map the bar is transparent, has no
     * title and carries the info icon; without it the bar takes the default background and the
     * venue name, or an empty title when no venue is set.
     */
    private void setCustomActionBar(boolean showMap) {
        if (isVisible()) {
            orderCoordinator.setToolbarTitle(showMap || coreModule.getCurrentVenue() == null ? "" : coreModule.getCurrentVenue().getName());
            orderCoordinator.setActionbarStyle(showMap ? 0 : 1);
            orderCoordinator.setActionbarColor(showMap ? 0 : ResourceManager.getBackgroundDefault(requireContext()));
            orderCoordinator.setToolbarDividerVisibility(View.INVISIBLE);
            orderCoordinator.setStatusbarColor(showMap ? Color.TRANSPARENT : ResourceManager.getBackgroundDefault(requireContext()));
            orderCoordinator.setActionbarButtonsBackground(showMap);

            if (showMap) {
                orderCoordinator.setActionbarIconRight(
                        DrawablesUtil.iconInfoResId(requireContext()),
                        brandResourceManager.getAsset(requireContext(), "info"),
                        venueInfoListener
                );
            }
            else {
                orderCoordinator.setActionbarIconRight(0, "", null);
            }
        }
    }

    /**
     * Plain style without the map, used before leaving for the menu.
     */
    public void resetActionBar() {
        setCustomActionBar(false);
    }

    /**
     * Map and heading are shown or hidden together. With the map, the heading animation into the
     * action bar starts 400 ms later; without it, any running animation is stopped and the card
     * gets the data's top padding. The action bar style follows 200 ms after that.
     */
    private void handleHeadingData(HeadingData headingData) {
        mapLayout.setVisibility(headingData.shouldShowMap() ? View.VISIBLE : View.GONE);
        viewHeader.setVisibility(headingData.shouldShowMap() ? View.VISIBLE : View.GONE);
        viewHeader.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryVenueName());

        if (headingData.shouldShowMap()) {
            handleMapData(headingData.getUserLatLng(), headingData.getVenueLatLng(), headingData.getTitle());
            viewHeader.setTitle(headingData.getTitle());
            viewOrderType.setPadding(
                    viewOrderType.getPaddingLeft(),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.minus_margin_8),
                    viewOrderType.getPaddingRight(),
                    viewOrderType.getPaddingBottom()
            );

            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                        nestedScrollView.animateHeadingViewToActionbarFullscreen(((BaseActivity) getActivity()), orderCoordinator, true, false, false);
                        nestedScrollView.updateHeadingViewToActionbar();
                    }, 400L);

        } else {
            nestedScrollView.stopAnimateHeadingViewToActionbarFullscreen();
            viewOrderType.setPadding(
                    viewOrderType.getPaddingLeft(),
                    headingData.getTopPadding(),
                    viewOrderType.getPaddingRight(),
                    viewOrderType.getPaddingBottom()
            );

        }
        viewHeader.setDividerStyle(1);
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> setCustomActionBar(headingData.shouldShowMap()), 200);
    }

    /**
     * Does nothing when the map fragment is missing. The map is two thirds of the screen width
     * high, e.g. 720 px on a 1080 px wide screen, and its top padding keeps markers clear of the
     * status and action bars.
     */
    private void handleMapData(LatLng userLatLng, LatLng venueLatLng, String venueName) {
        final BaseMapFragment mapFragment = (BaseMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);

        if (mapFragment != null) {
            if (mapFragment.getView() != null) {
                mapFragment.getView().setBackgroundColor(ResourceManager.getBackgroundPoop(getContext()));
            }

            mapLayout.getLayoutParams().height = Utils.getScreenWidth() * 2 / 3;
            // The map is cleared on each call, so markers from earlier headings do not pile up;
            // the user marker is added only with a known location.
            mapFragment.getMapAsync(mapClient -> {
                mapClient.clear();
                mapClient.setPadding(0, statusBarSize + actionBarSize, 0, 0);
                final LatLngBounds.Builder builder = MapKit.newLatLngBoundsBuilder();
                mapClient.setMapStyle(MapKit.defaultMapStyleOptions(getApplicationContext()));
                if (userLatLng != null) {
                    setMarkerIcon(builder, mapClient, userLatLng, brandResourceManager.getAsset(getContext(), "user_location"), DrawablesUtil.iconUserLocationResId(getContext()));
                }

                setMarkerIcon(builder, mapClient, venueLatLng, brandResourceManager.getAsset(getContext(), "venue_location_open"), DrawablesUtil.iconVenueLocationOpenResId(getContext()));
            });
        }
    }

    /**
     * The Coil target lambdas are start, error and success. Start does nothing; error falls back
     * to the bundled vector icon; success uses the loaded bitmap. Either way the marker is added
     * asynchronously.
     */
    private void setMarkerIcon(final LatLngBounds.Builder builder, final MapClient googleMap, final LatLng latLng, final String markerIconUrl, final int markerIconRes) {
        assetsHelper.getCoilImageLoader(requireContext()).enqueue(new ImageRequest.Builder(requireContext())
                .data(markerIconUrl)
                .allowConversionToBitmap(true)
                .target(
                        drawable -> null,
                        drawable -> {
                            setMarker(builder, googleMap, latLng, ResourceManager.bitmapDescriptorFromVector(getContext(), markerIconRes));
                            return null;
                        },
                        drawable -> {
                            // Bitmap conversion is allowed on the request so the success drawable
                            // can be read as a BitmapDrawable.
                            setMarker(builder, googleMap, latLng, MapKit.getBitmapDescriptorFactory().fromBitmap(((BitmapDrawable) drawable).getBitmap()));
                            return null;
                        }
                )
                .build());
    }

    /**
     * The bounds builder is shared by all markers of one map, so each added marker widens the
     * bounds and the camera animates again to fit every marker so far with margin_40 padding; the
     * last icon to load sets the final view.
     */
    private void setMarker(final LatLngBounds.Builder builder, final MapClient googleMap, final LatLng latLng, final BitmapDescriptor iconBitmap) {
        googleMap.addMarker(MapKit.newMarkerOptions().anchor(0.5f, 0.5f).icon(iconBitmap).position(latLng));

        builder.include(latLng);
        final LatLngBounds venueBound = builder.build();

        if (latLng == null) {
            googleMap.animateCamera(MapKit.getCameraUpdateFactory().newLatLngZoom(latLng, 17));
        } else {
            googleMap.animateCamera(MapKit.getCameraUpdateFactory().newLatLngBounds(venueBound, getResources().getDimensionPixelSize(R.dimen.margin_40)));
        }
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Shows the smart orders row with its icon, styled title and the switch listener; the title
     * opens the smart orders overlay only on a single click.
     */
    private void initTravelTypeView() {
        expandedItemView.setIconDrawable(
                brandResourceManager.getAsset(getContext(), "smart_orders"),
                DrawablesUtil.getIconSmartOrder(getContext())
        );
        expandedItemView.setVisibility(View.VISIBLE);
        expandedItemView.setTitle(setSpanStringInfo());
        expandedItemView.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryTravelModeCell());
        expandedItemView.getTitle().setOnClickListener(view -> {
            if (expandedItemView.isSingleClick()) {
                getActiveCoordinator().onGoToSmartOrdersOverlay();
            }
        });
        expandedItemView.setCheckChangedLister(switchListener);
    }

    /**
     * Adds the change link, which reopens the traveling type overlay with the current travel type.
     * The icon is updated only for a non-null type.
     */
    private void addTravelTypeViewListener(TravelTypeModel.TravelType travelType) {
        expandedItemView.setLinkText(getString("change"));
        expandedItemView.getLink().setOnClickListener(view -> {
            if (expandedItemView.isSingleClick()) {
                goToTravelingTypeOverlay(orderViewModel.getTravelType());
            }
        });
        if (travelType != null) {
            String imageUrl = getTravelTypeIconUrl(travelType);
            Drawable imageDrawable = getTravelTypeIcon(travelType);

            expandedItemView.setExpandedIconDrawable(imageUrl, imageDrawable);
        }
    }

    /**
     * Removes the link and its handler and falls back to the driving icon.
     */
    private void clearTravelTypeViewListener() {
        expandedItemView.setLinkText(null);
        expandedItemView.getLink().setOnClickListener(null);
        expandedItemView.setExpandedIconDrawable(
                brandResourceManager.getAsset(getContext(), "driving_small"),
                DrawablesUtil.iconDrivingSmall(getContext())
        );
    }

    /**
     * Any type other than driving or cycling gets the walking icon, here and in getTravelTypeIcon.
     */
    private String getTravelTypeIconUrl(TravelTypeModel.TravelType travelType) {
        switch (travelType) {
            case DRIVING:
                return brandResourceManager.getAsset(getContext(), "driving_small");
            case CYCLING:
                return brandResourceManager.getAsset(getContext(), "cycling_small");
            default:
                return brandResourceManager.getAsset(getContext(), "walking_small");
        }
    }

    private Drawable getTravelTypeIcon(TravelTypeModel.TravelType travelType) {
        switch (travelType) {
            case DRIVING:
                return DrawablesUtil.iconDrivingSmall(getContext());
            case CYCLING:
                return DrawablesUtil.iconCyclingSmall(getContext());
            default:
                return DrawablesUtil.iconWalkingSmall(getContext());
        }
    }

    /**
     * Both spans cover the last three characters, the appended " A ". Example: a 12-character
     * label gives a 15-character string with spans from 12 to 15.
     */
    private CharSequence setSpanStringInfo() {
        String fieldName = getString("smart_orders") + " A ";

        // The trailing " A " is rendered with the icon font as an idle icon
        SpannableString fieldNameStyled = new SpannableString(fieldName);
        fieldNameStyled.setSpan(
                new CustomTypefaceSpan(TypefaceProvider.getTypeFace(getContext(), Font.ICON_IDLE)),
                fieldName.length() - 3,
                fieldName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        fieldNameStyled.setSpan(
                new ForegroundColorSpan(ResourceManager.getIconIdle(getContext())),
                fieldName.length() - 3,
                fieldName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return fieldNameStyled;
    }

    private void showGenericError() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("generic_error_title"),
                getString("generic_error_message")
        );
    }

    /**
     * The button reports an empty cart to the coordinator, which decides where to go.
     */
    private void showGenericErrorClearCart() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("generic_error_title"),
                getString("generic_error_message"),
                null,
                v -> orderCoordinator.onCartEmpty()
        );
    }

    /**
     * Confirming clears the cart and returns to the menu.
     */
    private void showFoodspotClosedError() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("foodspot_closed"),
                getString("too_late_to_order"),
                v -> {
                    orderViewModel.clearCart();
                    goToMenuScreen();
                }
        );
    }

    /**
     * Confirming only returns to the menu; the cart is left as it is.
     */
    private void showDeliveryClosedError() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("delivery_closed"),
                getString("too_late_to_order"),
                v -> goToMenuScreen()
        );
    }

    /**
     * While processing, both notification bars are hidden, the points overlay is filled with the
     * default background at alpha 204 of 255, and the button shows the waiting title. When
     * processing ends each bar comes back only if the view model still wants it. The flag in
     * orderHelper is the one isProcessing reads to block swipes.
     */
    private void setBackgroundProcessing(boolean processing) {
        notificationLinkView.setVisibility(processing || !orderViewModel.isShowNotificationLinkView() ? View.GONE : View.VISIBLE);
        notificationView.setVisibility(processing || !orderViewModel.isShowOrderingAdvanceNotificationView() ? View.GONE : View.VISIBLE);

        int backgroundColor = processing ?
                ColorUtils.setAlphaComponent(ResourceManager.getBackgroundDefault(getContext()), 204) :
                Color.TRANSPARENT;

        pointsOverlayWide.setBackgroundColor(backgroundColor);

        orderHelper.setProcessing(processing);
        String title;

        if (processing) {
            title = getString("just_a_moment");
        } else {
            title = getString("place_order");
        }

        setProcessingBackground(buttonPlaceOrder, processing, title, layoutWrapper, mapLayout, viewHeader, pointsBarComponent, viewOrderType);
    }

    /**
     * Analytics names the event by the kind of cart item: item, combo or discount. The item is
     * then reopened for editing at its position in the cart.
     */
    private final OrderSummaryAdapter.OnItemClickListener onUpdateItemClicked = (item) -> {
        final ItemInterface cartItem = item.getItem();
        final int index = item.getPositionInCart();
        OrderType eventAction = null;

        if (cartItem instanceof Item) {
            eventAction = OrderType.SELECT_ITEM_FROM_CART;
        } else if (cartItem instanceof MainComboItem) {
            eventAction = OrderType.SELECT_COMBO_FROM_CART;
        } else if (cartItem instanceof DiscountItem) {
            eventAction = OrderType.SELECT_DISCOUNT_FROM_CART;
        }

        analyticsCallback.logEventData(
                new EventData.Builder(eventAction)
                        .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName()))
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.CART_LIST_ITEM.value(getApplicationContext()))
                        .addCustomAttributes(Utils.getAnalyticsAttributesForVenue(getApplicationContext(), coreModule.getCurrentVenue()))
                        .addCustomAttributes(Utils.getAnalyticsAttributesForItem(getApplicationContext(), cartItem))
                        .build()
        );

        orderCoordinator.onUpdateItem(this, cartItem, index);
    };

    /**
     * Changes to unpaid item selection in the payment adapter are forwarded for recalculation.
     */
    @Override
    public void onUnpaidItemSelectionChanged() {
        orderViewModel.onUnpaidItemSelectionChanged();
    }

    /**
     * Every result goes to both view models, with an order refresh in between; the branches below
     * add work for specific codes. Code 140 is the referral popup, and code 106 comes from
     * updateViewLauncher.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        orderViewModel.handleResult(requestCode, resultCode, data);
        orderViewModel.onResume();
        paymentViewModel.handleResult(requestCode, resultCode, data);

        // A successful referral may ask for the switch dialog; the referral row is then refreshed
        // and the order recalculated.
        if (requestCode == 140 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("intent_show_switch_dialog") && data.getBooleanExtra("intent_show_switch_dialog", false)) {
                referralsViewModel.showSwitchDialog();
            }
            referralsViewModel.handleReferralsViewInfo(false, true);
            orderViewModel.callCalculations();
        }

        // After sign-in the referral row is refreshed; the add-referrals sign-in passes true as
        // the first argument instead.
        if (requestCode == BaseActivity.REQUEST_AUTH) {
            referralsViewModel.handleReferralsViewInfo(false, false);
        }

        if (requestCode == BaseActivity.REQUEST_AUTH_FROM_ADD_REFERRALS) {
            referralsViewModel.handleReferralsViewInfo(true, false);
        }

        if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            orderViewModel.callCalculations();
        }

        if (requestCode == BaseActivity.REQUEST_TABLE_NUMBER) {
            orderViewModel.callCalculations();
        }

        if (requestCode == OrderActivity.REQUEST_UPDATE_ITEM) {
            orderViewModel.callCalculations();
        }
    }

    private void showETALessMinPreparationTimeDialog() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("you_will_be_faster_here"),
                getString("not_use_smart_orders_recommendation"),
                null, null
        );
    }

    private void showUserNearVenueDialog() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("you_already_here"),
                getString("smart_orders_cant_be_used"),
                getString("got_it_button"),
                v -> expandedItemView.setVisibility(View.GONE)
        );
    }

    /**
     * True shows the expanded section, false hides it.
     */
    private void smartOrderExpandViewUpdate(final boolean contract) {
        if (contract) {
            expandedItemView.showExpandedSection();
        } else {
            expandedItemView.hideExpandedSection();
        }
    }

    /**
     * The overlay opens on the given travel type and reports back through
     * travelTypeOverlayLauncher.
     */
    private void goToTravelingTypeOverlay(TravelTypeModel.TravelType last) {
        getActiveCoordinator().onGoToTravelingTypeOverlay(last, travelTypeOverlayLauncher);
    }

    /**
     * The bar starts hidden and slides up after 500 ms over 150 ms from below the button. Example:
     * a 150 px button and 70 dp at density 3 (210 px) start it 360 px down. At the start it
     * becomes visible only when the pickup can change; at the end it is brought to front and the
     * button's top margin grows from 0 to margin_12 in 50 ms.
     */
    private void slideInNotificationLinkAnimation(View view) {
        view.setVisibility(View.GONE);
        buttonPlaceOrder.removeGradientBackground();

        float y = buttonPlaceOrder.getHeight() + Utils.convertDpToPx(requireContext(), 70);
        TranslateAnimation animate = new TranslateAnimation(0, 0, y, 0);
        animate.setDuration(150);
        animate.setInterpolator(new LinearInterpolator());
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (orderViewModel.isChangeablePickupType(coreModule.getCurrentOrderType())) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                buttonPlaceOrder.bringToFront();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.bringToFront();
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, getResources().getDimensionPixelOffset(R.dimen.margin_12));
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setDuration(50);
                valueAnimator.addUpdateListener(animation1 -> {
                    int animatedValue = (int) (animation1.getAnimatedValue());
                    buttonPlaceOrder.setButtonTopMargine(animatedValue);
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animate.setStartOffset(500);
        view.startAnimation(animate);
    }

    /**
     * Change opens the payment method screen; cancel only closes.
     */
    private void showDialog(DialogData dialogData) {
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                getActivity(),
                dialogData.getTitle(),
                dialogData.getMessage(),
                getString("change"),
                getString("cancel"),
                v -> orderCoordinator.onPaymentMethodChange(this)
        );
    }

    private void showAsapDynamicPreparationTimeDialog(List<Integer> dynamicPreparationTimeValues) {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getActivity(),
                getString("order_time_changed"),
                createDynamicPreparationTimeMessage(dynamicPreparationTimeValues),
                getString("ok"),
                null
        );
    }

    /**
     * Expects at least two values: the first is the initial preparation time, the second the
     * current one. Example: 15 then 20 gives the delayed message with 20; 20 then 15 gives the
     * faster message with 15; equal values give an empty message.
     */
    private String createDynamicPreparationTimeMessage(List<Integer> dynamicPreparationTimeValues) {
        final int initialPreparationTime = dynamicPreparationTimeValues.get(0);
        final int currentPreparationTime = dynamicPreparationTimeValues.get(1);
        if (initialPreparationTime < currentPreparationTime) {
            return getString(
                    "delayed_order_time",
                    new StringResourceParameter(
                            "number",
                            currentPreparationTime
                    )
            );
        } else if (initialPreparationTime > currentPreparationTime) {
            return getString(
                    "faster_order_time",
                    new StringResourceParameter(
                            "number",
                            currentPreparationTime
                    )
            );
        } else {
            return "";
        }
    }


    private void showNonAsapDynamicPreparationTimeDialog(String formattedOrderTime) {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getActivity(),
                getString("order_time_changed"),
                getString(
                        "order_delayed_non_asap",
                        new StringResourceParameter(
                                "time",
                                formattedOrderTime
                        )
                ),
                getString("ok"),
                null
        );
    }

    /**
     * Confirming clears the cart and returns to the menu through onVenueClosingSoonOkButtonClick.
     */
    private void showClosingTimeDialog() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("it_is_closing_time"),
                getString("it_is_to_late_to_order_now"),
                onVenueClosingSoonOkButtonClick
        );
    }

    /**
     * Same confirmation path as the closing-time dialog.
     */
    private void showOrderInAdvanceClosingTimeDialog() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("dialog_order_time_expired_title"),
                getString("dialog_order_time_expired_description"),
                onVenueClosingSoonOkButtonClick
        );
    }

    /**
     * Order type data is refreshed before the dialog so the card already shows the new time.
     */
    private void showDeliveryPromiseTimeChangedDialog(String formattedOrderTime) {
        orderViewModel.handleOrderTypeData();
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getActivity(),
                getString("dialog_delivery_promise_time_changed_title"),
                getString("dialog_delivery_promise_time_changed_description",
                        new StringResourceParameter(
                                "time",
                                formattedOrderTime
                        )
                ),
                getString("ok"),
                null
        );
    }

    /**
     * Confirming closes the whole activity rather than going back to the menu.
     */
    private void showDeliveryPromiseDriversChangedDialog() {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getActivity(),
                getString("dialog_delivery_promise_drivers_unavailable_title"),
                getString("dialog_delivery_promise_drivers_unavailable_description"),
                getString("ok"),
                v -> {
                    requireActivity().finish();
                });
    }


    /**
     * The venue and user coordinates are not used; the deep link only restarts setupData without
     * saved state.
     */
    @Override
    public void updateOrderUI(String venueId, String userLatitude, String userLongitude) {
        orderViewModel.setupData(null, getArguments());
    }

    /**
     * The redirect intent goes to the redirect component first, then the view model is told it
     * arrived.
     */
    @Override
    public void notifyRedirectComponent(Intent intent) {
        redirectThreeDComponent.handleIntent(intent);
        paymentViewModel.notifyRedirectComponent();
    }

    /**
     * Fills the order type card. The default click opens pickup times; delivery and foodspot
     * replace it with their own screens, and the notification bar click follows the same choice.
     * Dividers are shown only for dine-in.
     */
    private void updateConfigureOrderType(ConfigureOrderType configureOrderType) {
        viewOrderType.setTitle(configureOrderType.getTitle());
        viewOrderType.setInfo(orderViewModel.prepareInfoValue(configureOrderType));
        viewOrderType.setDescription(configureOrderType.getDescription());
        viewOrderType.setLink(configureOrderType.getLink());
        viewOrderType.setCardBackground(null);
        viewOrderType.setCardBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        viewOrderType.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryOrderTypeCell());
        viewOrderType.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryOrderTypeName());
        viewOrderType.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getSummaryOrderTypeInfoLabel());
        viewOrderType.setIconDrawable(
                brandResourceManager.getAsset(getContext(), configureOrderType.getIconUrl()),
                DrawablesUtil.getDrawableByAttrs(getContext(), configureOrderType.getIconAttrRes())
        );
        viewOrderType.setOnClickListener(v -> {
            goToPickupTimes();
        });
        viewOrderType.getBottomDivider().setVisibility(configureOrderType.getType() == com.dorrifen.sdk.models.OrderType.Type.DINEIN ? View.VISIBLE : View.GONE);
        viewOrderType.getTopDivider().setVisibility(configureOrderType.getType() == com.dorrifen.sdk.models.OrderType.Type.DINEIN ? View.VISIBLE : View.GONE);

        handleTipsData();

        // Takeout, DINEIN_QS and curbside slide in the link bar; other types not listed keep the
        // default handlers.
        switch (configureOrderType.getType()) {
            case DELIVERY:
                viewOrderType.setTitleMaxLines(configureOrderType.getTitleMaxLines());
                viewOrderType.setOnClickListener(v -> goToDeliveryTimes());
                notificationView.getRoot().setOnClickListener(view -> goToDeliveryTimes());
                break;
            case TAKEOUT:
            case DINEIN_QS:
            case CURBSIDE:
                slideInNotificationLinkAnimation(notificationLinkView);
                notificationView.getRoot().setOnClickListener(view -> {
                    goToPickupTimes();
                });
                break;
            case FOODSPOT:
                viewOrderType.setTitleMaxLines(configureOrderType.getTitleMaxLines());
                viewOrderType.setOnClickListener(v -> {
                    goToFoodspotTimes();
                });
                notificationView.getRoot().setOnClickListener(view -> {
                    goToFoodspotTimes();
                });
                break;
            default:
                break;
        }
    }

    /**
     * State 1 shows the tips view; any other state, or no tips at all, hides it. Percentage tips
     * load the preset properties; fixed tips show the stored amount formatted without the currency
     * sign.
     */
    private void handleTipsData() {
        final com.dorrifen.sdk.models.OrderType orderType = coreModule.getCurrentOrderType();
        if (orderType.getTips() != null) {
            if (orderType.getTips().getState() == 1) {
                addTipsView.setVisibility(View.VISIBLE);
            } else {
                addTipsView.setVisibility(View.GONE);
            }
            if (coreModule.isTipPercentage()) {
                addTipsView.handleTipsData(orderType.getTips().getProperties());
            } else {
                addTipsView.setSelectedTips(CurrencyUtils.getFormattedLocalizedCurrencyWithoutCurrency(coreModule.getCurrentTipValue()), orderType.getTips().getProperties());
            }
        } else {
            addTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Foodspot and delivery log the order type card as link location; pickup times log the bottom
     * snack bar, as the notification bar's own click does.
     */
    private void goToFoodspotTimes() {
        analyticsCallback.logEventData(
                new EventData.Builder(OrderType.CHANGE_ORDER_CONFIGURATION)
                        .addCustomAttribute(Attributes.SOURCE_PAGE.value(requireContext()), getString(getScreenName()))
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(requireContext()), LinkLocations.ORDER_TYPE_CARD.value(requireContext()))
                        .build()
        );
        orderCoordinator.onGoToFoodspotConfigureSelection(orderTypeScreenLauncher);
    }

    private void goToDeliveryTimes() {
        analyticsCallback.logEventData(
                new EventData.Builder(OrderType.CHANGE_ORDER_CONFIGURATION)
                        .addCustomAttribute(Attributes.SOURCE_PAGE.value(requireContext()), getString(getScreenName()))
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(requireContext()), LinkLocations.ORDER_TYPE_CARD.value(requireContext()))
                        .build()
        );
        // Delivery selection is told it comes from the summary and whether this is a reorder.
        orderCoordinator.onGoToDeliveryConfigureSelection(
                orderTypeScreenLauncher,
                BaseFragment.DeliveryFlow.FROM_SUMMARY,
                orderViewModel.isReordering()
        );
    }

    private void goToPickupTimes() {
        analyticsCallback.logEventData(
                new EventData.Builder(OrderType.CHANGE_ORDER_CONFIGURATION)
                        .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplicationContext()), getString(getScreenName()))
                        .addCustomAttribute(Attributes.LINK_LOCATION.value(getApplicationContext()), LinkLocations.BOTTOM_SNACK_BAR.value(getApplicationContext()))
                        .build()
        );
        orderCoordinator.onGoToOrderTypeSelection(orderTypeScreenLauncher);
    }

    /**
     * Rewards get the reward instruction text, other discount types the offer text. The warning is
     * shown while any condition is unmet.
     */
    private void setupDiscountConditionView(DiscountItem discountItem) {
        final DiscountConditionSectionView discountConditionSectionView = new DiscountConditionSectionView(getContext());
        discountConditionSectionView.setDiscountConditions(discountItem.getDiscountConditions());
        discountConditionSectionView.setStartPadding((int) getResources().getDimension(R.dimen.margin_60));
        discountConditionSectionView.update();

        addDiscountView.setAdditionalInfo(
                discountConditionSectionView,
                discountItem.getType() == DiscountType.REWARD ? getString("reward_condition_instruction") : getString("offer_condition_instruction")
        );
        if (discountConditionSectionView.isAllConditionsFulFilled()) {
            addDiscountView.hideWarningMessage();
        } else {
            addDiscountView.showWarningMessage();
        }
    }

    private void removeDiscountConditionView() {
        addDiscountView.removeAdditionalInfo();
    }

    /**
     * Success logs the completed check and continues order creation. Every other code logs a
     * failure, then shows a generic error and ends the waiting state; that part touches views, so
     * it is posted with runOnUiThread.
     */
    private void callCardinalContinue(InitAditionalInfo data) {
        cardinal.cca_continue(data.getAuthenticationTransactionId(), data.getApprovalAction(), getActivity(), (context, validateResponse, s) -> {
            switch (validateResponse.getActionCode()) {
                case SUCCESS:
                    paymentViewModel.log3DSCompleted();
                    paymentViewModel.prepareCreateOrder();
                    break;
                case NOACTION:
                case FAILURE:
                case CANCEL:
                case ERROR:
                case TIMEOUT:
                    paymentViewModel.log3DSFailed();
                    requireActivity().runOnUiThread(() -> {
                        ErrorHelper.handleError(getContext(), null);
                        orderCoordinator.showProgressOverlay(false);
                        setBackgroundProcessing(false);
                    });
                    break;
            }
        });
    }

    /**
     * Null hides the payment rows and stops. Otherwise the row is filled; cash payments use
     * divider style 1 and other methods style 2. The order is recalculated for this method at the
     * end and the loyalty message refreshed.
     */
    private void paymentMethodUpdate(PaymentMethod paymentMethod) {
        handlePaymentViewVisibility(paymentMethod);
        if (paymentMethod == null) {
            return;
        }

        viewPaymentMethod.setVisibility(View.VISIBLE);
        viewPaymentMethod.setBackground(
                ResourceManager.getBackgroundDefaultToColorPressed(getContext())
        );
        viewPaymentMethod.setDividerStyle(
                paymentMethod.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT ?
                1 : 2
        );
        viewPaymentMethod.setTitleMaxLines(1);
        viewPaymentMethod.setTitle(paymentViewModel.getPaymentMethodTitle(paymentMethod));
        viewPaymentMethod.setInfoText(getString("change"));
        viewPaymentMethod.setOnClickListener(v -> orderCoordinator.onPaymentMethodChange(this));
        viewPaymentMethod.setIconDrawable(
                brandResourceManager.getAsset(
                        getContext(),
                        CardType.getFrontResourceUrlFromPMId(getContext(), paymentMethod.getPaymentMethodType())
                ),
                CardType.getFrontResourceFromPMId(getContext(), paymentMethod.getPaymentMethodType())
        );
        viewPaymentMethod.setDisabledLook(paymentMethod.isExpired());

        viewPaymentMethod.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryPaymentMethodCell());
        viewPaymentMethod.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSummaryPaymentMethodNameLabel());

        final ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) viewPaymentMethod.getLayoutParams());
        // The cash amount row appears for cash on delivery or foodspot. An amount of 0.0 shows the
        // prompt; otherwise the amount times 100 goes to the formatter, e.g. 12.5 becomes 1250.0.
        // Clicking asks for the amount against orderHelper's payment amount.
        if (shouldShowCashAmountView(paymentMethod)) {
            params.bottomMargin = 0;

            viewCashAmount.setContentDescription(AccessibilityHandler.get().getCallback().getSummaryCashAmountCell());
            viewCashAmount.setVisibility(View.VISIBLE);
            viewCashAmount.setTitle(getString("will_pay_with"));
            viewCashAmount.setTitleStyle(12);
            viewCashAmount.setArrowCenter();
            viewCashAmount.setDescription(
                    (paymentViewModel.getEnteredCashAmount() == 0.0) ?
                    this.getString("enter_cash_amount") :
                    CurrencyUtils.getFormattedLocalizedCurrency(paymentViewModel.getEnteredCashAmount() * 100.0)
            );
            viewCashAmount.setDescriptionStyle(5);
            viewCashAmount.setOnClickListener(view -> orderCoordinator.openEnterCashAmount(orderHelper.getAmountForPayment()));
        } else {
            viewCashAmount.setVisibility(View.GONE);
            params.bottomMargin = (int) Utils.convertDpToPx(getApplicationContext(), 8);
        }

        orderViewModel.callCalculations(paymentMethod);
        loyaltyViewModel.handleDisplayLoyaltyMessage();
    }

    /**
     * Null hides both payment rows; tips visibility is recomputed for the method in every case.
     */
    private void handlePaymentViewVisibility(PaymentMethod paymentMethod) {
        viewPaymentMethod.setVisibility(paymentMethod != null ? View.VISIBLE : View.GONE);
        viewCashAmount.setVisibility(paymentMethod != null && shouldShowCashAmountView(paymentMethod) ? View.VISIBLE : View.GONE);
        handleTipsVisibility(paymentMethod);
    }

    /**
     * Cash payments and foodspot orders never show tips; otherwise the order type's tips state
     * decides, and a shown view reloads its info from coreModule.
     */
    private void handleTipsVisibility(PaymentMethod paymentMethod) {
        if ((paymentMethod != null && paymentMethod.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT) || isFoodspotOrderType()) {
            addTipsView.setVisibility(View.GONE);
        } else {
            final com.dorrifen.sdk.models.OrderType orderType = coreModule.getCurrentOrderType();
            if (orderType.getTips() != null) {
                if (orderType.getTips().getState() == 1) {
                    addTipsView.setVisibility(View.VISIBLE);
                    addTipsView.handleInfoData(coreModule);
                } else {
                    addTipsView.setVisibility(View.GONE);
                }
            } else {
                addTipsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when location services are off or when any of the three permission checks returns true;
     * the view model decides what to do with it.
     */
    private void checkPermission() {
        final boolean getPermission =
                !PermissionsActivity.Permissions.LOCATION.isLocationEnabled(requireContext()) ||
                        PermissionsActivity.Permissions.LOCATION_PERMISSION.checkSelfPermission(requireContext()) ||
                        PermissionsActivity.Permissions.LOCATION_PERMISSION.checkPreciseLocationPermission(requireContext()) ||
                        PermissionsActivity.Permissions.LOCATION_PERMISSION.shouldShowRequestPermissionRationale(requireActivity());

        orderViewModel.updateLocationPermission(getPermission);
    }

    /**
     * A new payments client is created on each init. Without a readiness request nothing is
     * reported; with one, Google Pay counts as ready only when the task succeeds with a true
     * result.
     */
    private void handleGooglePayButtonAccessability() {
        paymentsClient = GooglePayPaymentUtils.createPaymentsClient(getApplicationContext());

        Optional<JSONObject> isReadyToPayJson = GooglePayPaymentUtils.getIsReadyToPayRequest();
        if (!isReadyToPayJson.isPresent()) {
            return;
        }
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());

        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        task.addOnCompleteListener(requireActivity(), t -> paymentViewModel.setGooglePayReady(t.isSuccessful() && Boolean.TRUE.equals(t.getResult())));
    }

    /**
     * The tab is marked open after launch; chromeCustomTabClosed marks it closed again.
     */
    private void launchCustomChromeTabs(String url) {
        final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url));
        orderCoordinator.setCustomTabsClosed(false);
    }

    public void setShouldShowLoader(boolean shouldShowLoader) {
        this.shouldShowLoader = shouldShowLoader;
    }

    private boolean isFoodspotOrderType() {
        return coreModule.getCurrentOrderType().getType() == com.dorrifen.sdk.models.OrderType.Type.FOODSPOT;
    }

    /**
     * True only for cash with a delivery or foodspot order type.
     */
    private boolean shouldShowCashAmountView(PaymentMethod paymentMethod) {
        return paymentMethod.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT &&
                (
                        coreModule.getCurrentOrderType().getType() == com.dorrifen.sdk.models.OrderType.Type.DELIVERY ||
                        coreModule.getCurrentOrderType().getType() == com.dorrifen.sdk.models.OrderType.Type.FOODSPOT
                );
    }

    /**
     * Fixed cutlery row styling; its visibility is driven separately by shouldShowCutlerySection.
     */
    private void initCutleryView() {
        viewCutlery.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        viewCutlery.setTitle(getString("cutlery_title"));
        viewCutlery.setDescriptionText(getString("cutlery_description"));
        viewCutlery.setContentDescription(AccessibilityHandler.get().getCallback().getCutlerySectionCell());
        viewCutlery.setTitleContentDescription(AccessibilityHandler.get().getCallback().getCutlerySectionCellTitle());
        viewCutlery.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getCutlerySectionCellDescription());
        viewCutlery.setDividerStyle(2);
        viewCutlery.setIconDrawable(
                brandResourceManager.getAsset(getContext(), "cutlery"),
                DrawablesUtil.getIconCutlery(getContext())
        );
    }

    /**
     * Rows swipe left, or right in right-to-left layouts, and not at all while an order is
     * processing. Only the foreground view moves, so the background text behind it shows during
     * the swipe.
     */
    private final ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return isProcessing() ?
                    0 :
                    (isRTL() ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // A row whose position is no longer known is ignored.
            int position = viewHolder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final ItemInterface item = orderSummaryAdapter.getListData().get(position).getItem();
            if (item != null) {
                // The subtotal after removal decides the path. Example: subtotal 30 and item 12
                // give 18; a fulfilled discount needing 20 asks for confirmation, one needing 15
                // lets the item go at once.
                final double newPaymentAmount = coreModule.getCartSubtotalValue() - item.getSubtotalPrice();
                if (isDiscountConditionAmountReduced(newPaymentAmount)) {
                    handleDialogDiscountConditionAmountReduced(item, position);
                } else {
                    handleRemoveItem(item, position);
                }
            }
        }

        // The row leaves the adapter first for immediate feedback, then the view model removes the
        // item from the order.
        private void handleRemoveItem(ItemInterface item, int bindingAdapterPosition) {
            orderSummaryAdapter.removeItem(bindingAdapterPosition);
            orderViewModel.handleRemoveItem(item);
        }

        // Cancel redraws the row so the swiped foreground snaps back.
        private void handleDialogDiscountConditionAmountReduced(ItemInterface item, int bindingAdapterPosition) {
            AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                    getActivity(),
                    getString("dialog_remove_item_title"),
                    getString("dialog_reward_remove_item_body"),
                    getString("remove"),
                    getString("cancel"),
                    v -> handleRemoveItem(item, bindingAdapterPosition),
                    v -> orderSummaryAdapter.notifyItemChanged(bindingAdapterPosition)
            );
        }

        // The default UI util handles only the foreground view, keeping the background in place.
        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null) {
                final LinearLayout foregroundView = ((OrderSummaryAdapter.Holder) viewHolder).foregroundView;
                getDefaultUIUtil().onSelected(foregroundView);
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Drawing under and over the children both go to the same foreground draw.
            drawChild(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            drawChild(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            final LinearLayout foregroundView = ((OrderSummaryAdapter.Holder) viewHolder).foregroundView;
            getDefaultUIUtil().clearView(foregroundView);
        }

        private void drawChild(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            final MenuTextView textviewBackgroundText = ((OrderSummaryAdapter.Holder) viewHolder).textviewBackgroundText;
            final LinearLayout foregroundView = ((OrderSummaryAdapter.Holder) viewHolder).foregroundView;

            textviewBackgroundText.setTextColor(ResourceManager.getLightFontColor(getContext()));
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /**
     * Only user presses on a single click change smart orders; programmatic changes are ignored.
     * When isSingleClick is false the switch is put back to its previous state.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

        private long mLastClickTime = 0;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (expandedItemView.isSingleClick()) {
                if (buttonView.isPressed()) {
                    orderViewModel.switchSmartOrder(isChecked);
                }
            } else {
                expandedItemView.getSwitchCompat().setChecked(!isChecked);
            }
        }
    };

    private boolean isRTL() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private boolean isProcessing() {
        return orderHelper.isProcessing();
    }

    /**
     * Whether the first discount in the cart, with all its conditions met, needs a higher subtotal
     * than the one given.
     */
    private boolean isDiscountConditionAmountReduced(double newPaymentAmount) {
        // Only the first DiscountItem in the cart is checked; the loop returns on it.
        for (com.dorrifen.sdk.models.items.ItemInterface cartItem : coreModule.getCart()) {
            if (cartItem instanceof DiscountItem) {
                List<com.dorrifen.sdk.models.DiscountCondition> conditions = ((DiscountItem) cartItem).getDiscountConditions();
                if (CollectionUtils.isEmpty(conditions) || !conditions.stream().allMatch(com.dorrifen.sdk.models.DiscountCondition::isFulFilled)) {
                    return false;
                }
                com.dorrifen.sdk.models.DiscountCondition amountCondition = com.dorrifen.menuwhite.utils.DiscountUtils.getDiscountAmountCondition(conditions);
                // Example: an amount condition of 20 with a new subtotal of 18 returns true; with
                // 25 it returns false, as does a discount without an amount condition.
                return amountCondition != null && amountCondition.getProperties().getAmount() > newPaymentAmount;
            }
        }
        return false;
    }

    /**
     * The pickup times were refreshed: a chosen time that is no longer offered moves to the first
     * time that is.
     */
    private void update(List<java.util.Date> pickTimes) {
        orderHelper.setPickupTimes(pickTimes);
        com.dorrifen.sdk.models.PickupTime selected = coreModule.getPickupTimeSelected();
        // ASAP choices, choices without a date and an empty list leave the selection alone.
        // Example: selected 12:30 with offered times 12:45 and 13:00 moves it to 12:45.
        if (selected != null && !selected.isASAP() && selected.getDate() != null
                && !pickTimes.isEmpty() && !pickTimes.contains(selected.getDate())) {
            selected.setDate(pickTimes.get(0));
        }
    }
}
