/*
 * Drives the order summary from the place-order tap to a placed order. handlePlaceOrder runs the
 * checks, prepareCreateOrder sends the order, initPayment starts the payment, and
 * handlePaymentResponse reads each processor answer to pick the next step. The result of that step
 * comes back through handleResult, the component handlers, onEnteredCvvRecollection or onResume;
 * it is then sent on with postAuthPayment or checked with checkPaymentStatus. The fragment is
 * driven only through the LiveData fields it observes. The order, its uuid, the payment id, the
 * processor info, the CVV, the Google Pay token and the card challenge id are state shared across
 * these asynchronous steps, and resetPaymentState clears them on each new tap, on a payment error
 * and once the order is finished.
 */
package com.dorrifen.menuwhite.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.adyen.checkout.components.ActionComponentData;
import com.adyen.checkout.components.model.payments.response.Action;
import com.adyen.checkout.components.model.payments.response.RedirectAction;
import com.adyen.checkout.components.model.payments.response.Threeds2ChallengeAction;
import com.adyen.checkout.components.model.payments.response.Threeds2FingerprintAction;
import com.android.volley.VolleyError;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.gson.Gson;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.activities.OrderActivity;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.menuwhite.data.DialogData;
import com.dorrifen.menuwhite.helper.OrderHelper;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.utils.GooglePayPaymentUtils;
import com.dorrifen.menuwhite.utils.OrderTypeUtil;
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardType;
import com.dorrifen.sdk.models.AuthInfo;
import com.dorrifen.sdk.models.AvailablePaymentMethod;
import com.dorrifen.sdk.models.AllowedPaymentMethod;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.DeliveryPromise;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.DeviceInfo;
import com.dorrifen.sdk.models.InitAditionalInfo;
import com.dorrifen.sdk.models.Order;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PPProperties;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.PaymentProcessor;
import com.dorrifen.sdk.models.PaymentStatus;
import com.dorrifen.sdk.models.PickupTime;
import com.dorrifen.sdk.models.ProgramType;
import com.dorrifen.sdk.models.ThreeDSecureApprovalAction;
import com.dorrifen.sdk.models.Vehicle;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.PunchLoyaltyModule;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.AuthPaymentRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.CreateOrderRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DeliveryPromiseRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PaymentInitRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PickupTimeRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ErrorResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostInitPaymentResponse;
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.utils.DateUtils;
import com.dorrifen.sdk.utils.Preferences;
import com.solretix.cardinalmobilesdk.Cardinal;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Places the order of the order summary screen: checks that everything the order needs is there,
 * creates the order, then starts the payment and walks it through whatever the payment processor
 * asks for (3-D Secure, a web page, Google Pay, a CVV) until the order is paid.
 */
public class PaymentViewModel extends BaseOrderViewModel {

    private static final String TAG = "PaymentViewModel";

    /**
     * Request codes under which the web payment, cash amount, 3-D Secure and CVV screens report
     * back to handleResult; each code picks its own branch there.
     */
    public static final int REQUEST_CODE_WEB_PAYMENT = 130;
    public static final int REQUEST_CODE_CASH_AMOUNT = 131;
    public static final int REQUEST_CODE_THREE_D_SECURE = 132;
    public static final int REQUEST_CODE_CYBERSOURCE_CVV = 133;
    /**
     * Extra of a cash amount result: the amount the customer pays with, in currency units.
     */
    public static final String EXTRA_CASH_AMOUNT = "bundle_cash_amount";

    /**
     * Sent as the accept header in the device info of every authorization, together with the user
     * agent from the http.agent system property; see getProperties.
     */
    private static final String ADYEN_ACCEPT_HEADER =
            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8";
    private static final String HTTP_USER_AGENT = "http.agent";
    /**
     * handleOrderError matches these against the code in a refused order's error body. The first
     * offers the next pickup time, the second shows the server's error with a listener.
     */
    private static final int ERROR_CODE_ORDER_TIME_CHANGED = 1006;
    private static final int ERROR_CODE_TEMPORARILY_UNAVAILABLE = 1008;

    private final SingleLiveEvent<String> _showInsufficientFundWithAddFunds = new SingleLiveEvent<>();
    public final LiveData<String> showInsufficientFundWithAddFunds = _showInsufficientFundWithAddFunds;
    private final SingleLiveEvent _showInsufficientFundWithoutAddFunds = new SingleLiveEvent();
    public final LiveData showInsufficientFundWithoutAddFunds = _showInsufficientFundWithoutAddFunds;
    private final SingleLiveEvent<ThreeDSecureData> _toThreeDSecureOverlay = new SingleLiveEvent<>();
    public final LiveData<ThreeDSecureData> toThreeDSecureOverlay = _toThreeDSecureOverlay;
    private final SingleLiveEvent<WebPaymentMethodData> _toWebPaymentMethod = new SingleLiveEvent<>();
    public final LiveData<WebPaymentMethodData> toWebPaymentMethod = _toWebPaymentMethod;
    private final SingleLiveEvent<String> _toCustomChromeTabsPaymentMethod = new SingleLiveEvent<>();
    public final LiveData<String> toCustomChromeTabsPaymentMethod = _toCustomChromeTabsPaymentMethod;
    private final SingleLiveEvent<String> _toCyberSourceCVVOverlay = new SingleLiveEvent<>();
    public final LiveData<String> toCyberSourceCVVOverlay = _toCyberSourceCVVOverlay;
    private final SingleLiveEvent<PaymentDataRequest> _toGooglePayPaymentMethod = new SingleLiveEvent<>();
    public final LiveData<PaymentDataRequest> toGooglePayPaymentMethod = _toGooglePayPaymentMethod;
    private final SingleLiveEvent _goToAuthProcess = new SingleLiveEvent();
    public final LiveData goToAuthProcess = _goToAuthProcess;
    private final SingleLiveEvent<Double> _goToEnterCashAmount = new SingleLiveEvent<>();
    public final LiveData<Double> goToEnterCashAmount = _goToEnterCashAmount;
    private final SingleLiveEvent _goToVehicleDetails = new SingleLiveEvent();
    public final LiveData goToVehicleDetails = _goToVehicleDetails;
    private final SingleLiveEvent _goToTableEnter = new SingleLiveEvent();
    public final LiveData goToTableEnter = _goToTableEnter;
    private final SingleLiveEvent _notificationDisabled = new SingleLiveEvent();
    public final LiveData notificationDisabled = _notificationDisabled;
    private final SingleLiveEvent _goToPhoneInput = new SingleLiveEvent();
    public final LiveData goToPhoneInput = _goToPhoneInput;
    private final SingleLiveEvent _goToCvvRecollection = new SingleLiveEvent();
    public final LiveData goToCvvRecollection = _goToCvvRecollection;
    private final SingleLiveEvent _showGenericErrorMessage = new SingleLiveEvent();
    public final LiveData showGenericErrorMessage = _showGenericErrorMessage;
    private final SingleLiveEvent _showGenericPaymentMethodErrorMessage = new SingleLiveEvent();
    public final LiveData showGenericPaymentMethodErrorMessage = _showGenericPaymentMethodErrorMessage;
    private final SingleLiveEvent<ErrorDialogData> _showDialogErrorMessage = new SingleLiveEvent<>();
    public final LiveData<ErrorDialogData> showDialogErrorMessage = _showDialogErrorMessage;
    private final SingleLiveEvent _showClosingTimeErrorMessage = new SingleLiveEvent();
    public final LiveData showClosingTimeErrorMessage = _showClosingTimeErrorMessage;
    private final SingleLiveEvent<DialogData> _paymentMethodNotAvailable = new SingleLiveEvent<>();
    public final LiveData<DialogData> paymentMethodNotAvailable = _paymentMethodNotAvailable;
    private final SingleLiveEvent _paymentMethodExpired = new SingleLiveEvent();
    public final LiveData paymentMethodExpired = _paymentMethodExpired;
    private final SingleLiveEvent<VolleyError> _showResponseErrorMessageWithListener = new SingleLiveEvent<>();
    public final LiveData<VolleyError> showResponseErrorMessageWithListener = _showResponseErrorMessageWithListener;
    private final SingleLiveEvent<Date> _showOrderTimeChangedDialog = new SingleLiveEvent<>();
    public final LiveData<Date> showOrderTimeChangedDialog = _showOrderTimeChangedDialog;
    private final SingleLiveEvent<DialogData> _paymentMethodNotAccepted = new SingleLiveEvent<>();
    public final LiveData<DialogData> paymentMethodNotAccepted = _paymentMethodNotAccepted;
    private final SingleLiveEvent<String> _showDeliveryTimeChangedDialog = new SingleLiveEvent<>();
    public final LiveData<String> showDeliveryTimeChangedDialog = _showDeliveryTimeChangedDialog;
    private final SingleLiveEvent _showDeliveryPromiseChangedDialog = new SingleLiveEvent();
    public final LiveData showDeliveryPromiseChangedDialog = _showDeliveryPromiseChangedDialog;
    /**
     * Unlike the event fields, these MutableLiveData values keep their latest value, so a screen
     * that starts observing later still gets the current busy state, pickup times, method and
     * description.
     */
    private final MutableLiveData<Boolean> _backgroundProcessing = new MutableLiveData<>();
    public final LiveData<Boolean> backgroundProcessing = _backgroundProcessing;
    private final SingleLiveEvent<Action> _handleActionThreeDComponent = new SingleLiveEvent<>();
    public final LiveData<Action> handleActionThreeDComponent = _handleActionThreeDComponent;
    private final SingleLiveEvent<Action> _handleActionRedirectThreeDComponent = new SingleLiveEvent<>();
    public final LiveData<Action> handleActionRedirectThreeDComponent = _handleActionRedirectThreeDComponent;
    private final SingleLiveEvent<InitAditionalInfo> _continueCardinal = new SingleLiveEvent<>();
    public final LiveData<InitAditionalInfo> continueCardinal = _continueCardinal;
    private final MutableLiveData<PickupTimeUpdateData> _pickupTimeUpdate = new MutableLiveData<>();
    public final LiveData<PickupTimeUpdateData> pickupTimeUpdate = _pickupTimeUpdate;
    private final SingleLiveEvent _paymentMethodChanged = new SingleLiveEvent();
    public final LiveData paymentMethodChanged = _paymentMethodChanged;
    /**
     * Posted after the methods load, after returning from method selection or the cash screen, and
     * on each view update; null when nothing is to be paid or the customer is signed out.
     */
    private final MutableLiveData<PaymentMethod> _paymentMethodUpdate = new MutableLiveData<>();
    public final LiveData<PaymentMethod> paymentMethodUpdate = _paymentMethodUpdate;
    private final MutableLiveData<String> _orderTypeDescription = new MutableLiveData<>();
    public final LiveData<String> orderTypeDescription = _orderTypeDescription;
    private final SingleLiveEvent<Order> _orderPlaced = new SingleLiveEvent<>();
    public final LiveData<Order> orderPlaced = _orderPlaced;
    private final SingleLiveEvent _enablePlaceOrderListener = new SingleLiveEvent();
    public final LiveData enablePlaceOrderListener = _enablePlaceOrderListener;
    private final SingleLiveEvent _chromeCustomTabClosed = new SingleLiveEvent();
    public final LiveData chromeCustomTabClosed = _chromeCustomTabClosed;
    /**
     * True while the payment page in a custom tab is open; onResume sets it back to false when the
     * customer returns.
     */
    private final MutableLiveData<Boolean> _shouldShowLoader = new MutableLiveData<>();
    public final LiveData<Boolean> shouldShowLoader = _shouldShowLoader;

    private final Cardinal cardinal;

    /**
     * Only read for the log line written when an order is placed.
     */
    private boolean isReorder = false;
    /**
     * Limits the notification check in init to once per view model, however often init runs.
     */
    private boolean isNotificationStateChecked = false;
    /**
     * In currency units, as the cash screen returns it, and 0 until then. resetPaymentState leaves
     * it as it is, so an amount entered once still counts for later taps.
     */
    private double enteredCashAmount = 0.0;
    private Order currentOrder;
    // The order's own id, sent again when the same order is submitted again.
    private String orderUuid;
    /**
     * Set from the first init or auth answer that carries one. While it is null, no payment was
     * started, and checkPaymentStatus and authorizePayment take their no-payment paths.
     */
    private String paymentId;
    /**
     * The last non-null additional info; its CVV approval URL decides where a re-entered CVV is
     * sent.
     */
    private InitAditionalInfo currentPaymentInfo;
    /**
     * Once set, handlePaymentResponse no longer asks for the CVV.
     */
    private String recollectedCvv;
    /**
     * The Google Pay result as JSON. Once it is set, authorizePayment sends it and
     * handlePaymentResponse stops starting Google Pay.
     */
    private String googlePayToken;
    /**
     * Google Pay's answer to whether it can pay on this device; not ready until it says so.
     */
    private boolean isGooglePayReady = false;
    /**
     * Set while the card challenge runs; the screen calls prepareCreateOrder once it is passed.
     */
    private String cardinalTransactionId;
    /**
     * Set when the checkout URL is opened, so the next onResume checks the payment instead of
     * refreshing pickup times.
     */
    private boolean isWaitingForCustomTab = false;
    /**
     * Limits the failed 3-D Secure analytics event to one per started payment; initPayment clears
     * it.
     */
    private boolean isThreeDSecureErrorLogged = false;
    /**
     * The last result JSON sent from each Adyen component, compared so that a repeated hand-over
     * is dropped; resetPaymentState clears both.
     */
    private String actionComponentJson = "";
    private String actionRedirectJson = "";

    public PaymentViewModel(Application application, MenuCoreModule coreModule, OrderHelper helper,
                            Cardinal cardinal, StringResourceManager resources,
                            AnalyticsCallback analyticsCallback) {
        super(application, coreModule, helper, resources, analyticsCallback);
        this.cardinal = cardinal;
    }

    /**
     * Loads the customer's payment methods so the preselected one is known before the first tap.
     */
    public void onCreate() {
        // A signed-out customer has no stored methods, so null is posted and the screen shows none
        // chosen.
        if (!coreModule.isLoggedIn()) {
            _paymentMethodUpdate.postValue(null);
            return;
        }
        // Success and failure both post the preselected method, so the screen gets an update
        // either way.
        coreModule.getPaymentMethodsAsync(Preferences.getUserId(getApplication()),
                response -> _paymentMethodUpdate.postValue(getPaymentMethodForOrder()),
                error -> _paymentMethodUpdate.postValue(getPaymentMethodForOrder()));
    }

    public void init() {
        _orderTypeDescription.postValue(getOrderTypeDescription());
        // A customer with notifications off would not hear about the order's progress; the screen
        // is told once so it can ask for them.
        if (!isNotificationStateChecked) {
            isNotificationStateChecked = true;
            if (!NotificationManagerCompat.from(getApplication()).areNotificationsEnabled()) {
                _notificationDisabled.call();
            }
        }
    }

    public void setUpReorderFlag(boolean isReorder) {
        this.isReorder = isReorder;
    }

    public void setGooglePayReady(boolean isGooglePayReady) {
        this.isGooglePayReady = isGooglePayReady;
    }

    /**
     * Coming back from the payment page opened in a custom tab, the payment's state is checked;
     * otherwise the pickup times are refreshed, since time has passed since they were loaded.
     */
    public void onResume(boolean shouldShowLoader) {
        if (isWaitingForCustomTab) {
            isWaitingForCustomTab = false;
            _shouldShowLoader.postValue(false);
            _chromeCustomTabClosed.call();
            // The loader stays off unless the caller asks for it; the status check below turns
            // processing on by itself when a payment id exists.
            if (shouldShowLoader) {
                setProcessing(true);
            }
            checkPaymentStatus();
            return;
        }
        refreshPickupTimes();
    }

    public void onUpdateView() {
        _orderTypeDescription.postValue(getOrderTypeDescription());
        _paymentMethodUpdate.postValue(getPaymentMethodForOrder());
    }

    public boolean isZeroAmountPayment() {
        // False while the helper has no calculations yet, so a total that has not loaded is not
        // taken as free. With calculations, 0 cents or less means no payment method is needed.
        return helper.getCalculations() != null && helper.getAmountForPayment() <= 0;
    }

    public double getEnteredCashAmount() {
        return enteredCashAmount;
    }

    public String getOrderTypeDescription() {
        // Delivery orders describe the chosen delivery time, and all other types describe the
        // chosen pickup time. Without an order type the text is empty.
        OrderType orderType = coreModule.getCurrentOrderType();
        if (orderType == null) {
            return "";
        }
        PickupTime pickupTime = orderType.getType() == OrderType.Type.DELIVERY
                ? coreModule.getSelectedDeliveryTime()
                : coreModule.getPickupTimeSelected();
        return OrderTypeUtil.getOrderTypeDescription(coreModule, orderType, pickupTime);
    }

    /**
     * Cards and stored cards show their brand and last digits, e.g. "Visa (1234)"; other methods
     * show their name.
     */
    public String getPaymentMethodTitle(PaymentMethod paymentMethod) {
        if (paymentMethod == null || paymentMethod.getPaymentMethodType() == null) {
            return "";
        }
        PaymentMethod.Type type = paymentMethod.getPaymentMethodType();
        // A type that maps to a card brand uses the brand's name; any other type uses its type
        // name.
        CardType cardType = CardType.getCardType(type);
        String name = cardType != null ? cardType.name : type.getTypeName();
        // The card label is used only for card-like types whose properties are present, so a card
        // without properties shows just the name.
        if (paymentMethod.getProperties() != null
                && (paymentMethod.isCreditCardType() || type == PaymentMethod.Type.GIFT_CARD
                || type == PaymentMethod.Type.LUNCH_CHECK || type == PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD)) {
            return paymentMethod.getCardLabel(name);
        }
        return name;
    }

    public String prepareNotificationText(String orderTypeName, PickupTime pickupTime) {
        return buildNotificationText(orderTypeName, pickupTime);
    }

    /**
     * Checks run in the order the customer would fix them: sign in, phone, vehicle, table, venue
     * and time, then the payment method. The first failing check tells the screen what to ask for
     * and nothing is sent.
     */
    public void handlePlaceOrder() {
        // A tap while a step is running is ignored, which keeps one order from being sent twice.
        if (helper.isProcessing()) {
            return;
        }
        // A tap always starts a new order; a payment left unfinished by an earlier try is dropped.
        resetPaymentState();
        Venue venue = coreModule.getCurrentVenue();
        OrderType orderType = coreModule.getCurrentOrderType();
        // Without a venue, an order type or items in the cart there is nothing to order, so the
        // customer goes back to the menu.
        if (venue == null || orderType == null || coreModule.isCartEmpty()) {
            _goToMenuScreen.call();
            return;
        }
        if (!coreModule.isLoggedIn()) {
            _goToAuthProcess.call();
            return;
        }
        if (coreModule.shouldAddPhoneNumber()) {
            _goToPhoneInput.call();
            return;
        }
        if (orderType.getType() == OrderType.Type.CURBSIDE && coreModule.getSavedVehicle() == null) {
            _goToVehicleDetails.call();
            return;
        }
        // A dine-in order whose singular point is 0 sends the customer to table entry first.
        if (orderType.getType() == OrderType.Type.DINEIN && coreModule.getCurrentSingularPoint() == 0) {
            _goToTableEnter.call();
            return;
        }
        // A closed food spot only blocks the order when it is not being ordered for a later date.
        if (orderType.getType() == OrderType.Type.FOODSPOT && !coreModule.isFoodspotOpen()
                && coreModule.getOrderingAdvanceDate() == null) {
            _showFoodspotClosedMessage.call();
            return;
        }
        // The closing-soon check applies only to ordering now, and only to types not listed here,
        // such as curbside; delivery, food spot and dine-in skip it.
        if (coreModule.getOrderingAdvanceDate() == null && orderType.getType() != OrderType.Type.DELIVERY
                && orderType.getType() != OrderType.Type.FOODSPOT && orderType.getType() != OrderType.Type.DINEIN
                && coreModule.isCurrentVenueClosingSoon()) {
            _showClosingTimeErrorMessage.call();
            return;
        }

        // Orders with nothing to pay skip the payment method checks. When a check fails, it has
        // already posted what the screen should show.
        if (!isZeroAmountPayment() && !isPaymentMethodReady()) {
            return;
        }

        // A delivery through an integrated courier first gets a fresh promise. That call runs
        // prepareCreateOrder itself when the promised time still holds.
        if (orderType.getType() == OrderType.Type.DELIVERY && shouldRefreshDeliveryPromise()) {
            refreshDeliveryPromise();
        } else {
            prepareCreateOrder();
        }
    }

    /**
     * Creates the order, or, when the order already exists and a card challenge has just been
     * passed, goes on with authorizing its payment.
     */
    public void prepareCreateOrder() {
        // Runs when both a card challenge id and a started payment exist. The id is cleared before
        // authorizing, so a later call does not send it again and a new challenge can set it.
        if (cardinalTransactionId != null && paymentId != null) {
            String transactionId = cardinalTransactionId;
            cardinalTransactionId = null;
            authorizePayment(transactionId);
            return;
        }
        Venue venue = coreModule.getCurrentVenue();
        OrderType orderType = coreModule.getCurrentOrderType();
        if (venue == null || orderType == null) {
            _goToMenuScreen.call();
            return;
        }
        setProcessing(true);
        // The request carries orderUuid, so a resend after a refused time reuses the uuid of this
        // attempt.
        coreModule.postCreateOrder(buildCreateOrderRequest(venue, orderType),
                response -> {
                    // A response without an order ends the attempt with the generic error and
                    // enables the place order button again.
                    currentOrder = response.getOrder();
                    if (currentOrder == null) {
                        stopProcessing();
                        _showGenericErrorMessage.call();
                        return;
                    }
                    PaymentMethod paymentMethod = getPaymentMethodForOrder();
                    // Nothing to pay, or paid in cash at the venue: the order is placed as it is.
                    if (isZeroAmountPayment() || paymentMethod == null
                            || paymentMethod.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT) {
                        finishOrder();
                    } else {
                        initPayment(paymentMethod);
                    }
                },
                this::handleOrderError);
    }

    public void onEnteredCvvRecollection(String cvv) {
        // Stored first, so the CVV branch of handlePaymentResponse is skipped on the next answer.
        recollectedCvv = cvv;
        // Without a CVV approval URL the order is sent again with the same uuid. The new payment's
        // answer then goes past the CVV step, because the CVV is now set.
        if (currentPaymentInfo == null || TextUtils.isEmpty(currentPaymentInfo.getCvvApprovalURL())) {
            prepareCreateOrder();
            return;
        }
        setProcessing(true);
        // The CVV is sent as the auth info of the properties, posted to the approval URL with the
        // authorizing processor's id. The answer goes through handlePaymentResponse like any other
        // step.
        PPProperties properties = getProperties(cvv);
        coreModule.checkRecollectedCvv(this::handlePaymentResponse, this::handlePaymentError,
                currentPaymentInfo.getCvvApprovalURL(),
                new AuthPaymentRequestBody(getAuthPaymentProcessorId(), properties));
    }

    /**
     * Closing an error dialog ends the busy state and lets the place order button be tapped again.
     */
    public void confirmErrorDialog() {
        stopProcessing();
        _enablePlaceOrderListener.call();
    }

    /**
     * The customer accepted the new time: it becomes the order's time and the order is sent again.
     */
    public void confirmOrderTimeChangedDialog(Date orderTime) {
        OrderType orderType = coreModule.getCurrentOrderType();
        // Without a time or an order type nothing is changed, but the order is still sent again.
        if (orderTime != null && orderType != null) {
            // A delivery order is sent with the delivery time, the others with the pickup time.
            if (orderType.getType() == OrderType.Type.DELIVERY) {
                coreModule.setDeliveryTimeSelected(new PickupTime(orderTime, orderType.getType()));
            } else {
                coreModule.setPickupTimeSelected(new PickupTime(orderTime, orderType.getType()));
            }
            _orderTypeDescription.postValue(getOrderTypeDescription());
        }
        // The resend keeps orderUuid, because handleOrderError does not reset the payment state.
        prepareCreateOrder();
    }

    public void handleActionComponentData(ActionComponentData actionComponentData) {
        // The result is serialized with the component's own serializer and compared with the last
        // one as JSON text, ignoring case.
        String json = ActionComponentData.SERIALIZER.serialize(actionComponentData).toString();
        // The component can hand the same result over more than once; it is sent only once.
        if (actionComponentJson.equalsIgnoreCase(json)) {
            return;
        }
        actionComponentJson = json;
        // Sent Base64 encoded with Adyen's processor id; see postThreeDSecureResult.
        postThreeDSecureResult(json);
    }

    public void handleActionComponentError() {
        // Logged at most once per payment; the screen then gets the generic payment error and the
        // button back.
        log3DSFailed();
        stopProcessing();
        _showGenericPaymentMethodErrorMessage.call();
    }

    public void handleActionRedirectComponentData(ActionComponentData actionComponentData) {
        String json = ActionComponentData.SERIALIZER.serialize(actionComponentData).toString();
        // The same repeat check as handleActionComponentData, but with its own last JSON, so a
        // redirect result and a 3-D Secure result are compared separately.
        if (actionRedirectJson.equalsIgnoreCase(json)) {
            return;
        }
        actionRedirectJson = json;
        postThreeDSecureResult(json);
    }

    public void handleActionRedirectComponentError() {
        // Unlike the 3-D Secure component error, no failed 3-D Secure event is logged here.
        stopProcessing();
        _showGenericPaymentMethodErrorMessage.call();
    }

    /**
     * The browser came back from a redirect; the redirect component's result follows through
     * handleActionRedirectComponentData, until then the screen stays busy.
     */
    public void notifyRedirectComponent() {
        setProcessing(true);
    }

    public void handleResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // Google Pay: an OK result with payment data gives the token, which is then authorized
            // against the started payment. A cancel only ends the busy state; any other failure
            // also shows the payment error.
            case GooglePayPaymentUtils.LOAD_GOOGLE_PAY_PAYMENT_DATA_REQUEST_CODE:
                PaymentData paymentData = resultCode == Activity.RESULT_OK ? PaymentData.getFromIntent(data) : null;
                if (paymentData != null) {
                    googlePayToken = paymentData.toJson();
                    authorizePayment(null);
                } else {
                    stopProcessing();
                    if (resultCode != Activity.RESULT_CANCELED) {
                        _showGenericPaymentMethodErrorMessage.call();
                    }
                }
                break;
            // The web page, the 3-D Secure overlay and the CVV overlay only report that they
            // ended. An OK result is followed by a status check of the payment; anything else ends
            // the attempt with the payment error.
            case REQUEST_CODE_WEB_PAYMENT:
            case REQUEST_CODE_THREE_D_SECURE:
            case REQUEST_CODE_CYBERSOURCE_CVV:
                if (resultCode == Activity.RESULT_OK) {
                    checkPaymentStatus();
                } else {
                    stopProcessing();
                    _showGenericPaymentMethodErrorMessage.call();
                }
                break;
            case OrderActivity.REQUEST_PAYMENT_METHOD_SELECTION:
                // Back from method selection, the screen shows whichever method is now
                // preselected.
                _paymentMethodUpdate.postValue(getPaymentMethodForOrder());
                break;
            case REQUEST_CODE_CASH_AMOUNT:
                // Only an OK result that carries the extra is taken, in currency units. The order
                // is not sent from here; the next tap checks the amount again.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_CASH_AMOUNT)) {
                    enteredCashAmount = data.getDoubleExtra(EXTRA_CASH_AMOUNT, 0.0);
                    _paymentMethodUpdate.postValue(getPaymentMethodForOrder());
                }
                break;
            default:
                break;
        }
    }

    public void log3DSCompleted() {
        // Whole seconds since initPayment stored the start time.
        Log.i(TAG, "3-D Secure completed in " + getThreeDSecureSeconds() + " s");
    }

    public void log3DSFailed() {
        if (isThreeDSecureErrorLogged) {
            return;
        }
        isThreeDSecureErrorLogged = true;
        // The total is sent as text by centsToString, from the payment amount cut to whole cents:
        // 1250.7 gives 1250.
        analyticsCallback.logEventData(
                new EventData.Builder(com.dorrifen.menuwhite.models.analytics.type.OrderType.FAILED_3DS)
                        .addCustomAttribute(Attributes.SOURCE_PAGE.value(getApplication()),
                                getApplication().getString(R.string.analytics_order_summary))
                        .addCustomAttribute(Attributes.TIME.value(getApplication()),
                                String.valueOf(getThreeDSecureSeconds()))
                        .addCustomAttribute(Attributes.TOTAL.value(getApplication()),
                                GooglePayPaymentUtils.centsToString((long) helper.getAmountForPayment()))
                        .build()
        );
    }

    /**
     * The payment method checks: one is chosen, not expired, accepted by the brand and the venue
     * (Google Pay only when it is ready to pay); cash on delivery needs the amount the customer pays with; a gift card needs enough balance.
     */
    private boolean isPaymentMethodReady() {
        // Each failing check posts its own event and returns false, so only the first problem is
        // shown.
        PaymentMethod paymentMethod = getPaymentMethodForOrder();
        if (paymentMethod == null) {
            _paymentMethodChanged.call();
            return false;
        }
        PaymentMethod.Type type = paymentMethod.getPaymentMethodType();
        // Expiry is only checked on methods that have properties.
        if (paymentMethod.getProperties() != null && paymentMethod.isExpired()) {
            _paymentMethodExpired.call();
            return false;
        }
        if (!isAcceptedByBrand(type)) {
            _paymentMethodNotAccepted.postValue(new DialogData(
                    resources.getString("payment_method_not_accepted_title"),
                    resources.getString("payment_method_not_accepted_message")));
            return false;
        }
        // Google Pay counts as unavailable until setGooglePayReady(true) is called, even when both
        // the venue and the brand take it.
        if (!isAvailableAtVenue(type) || type == PaymentMethod.Type.GOOGLE_PAY && !isGooglePayReady) {
            _paymentMethodNotAvailable.postValue(new DialogData(
                    resources.getString("payment_method_not_available_error_title"),
                    resources.getString("payment_method_not_available_error_message")));
            return false;
        }
        // The order type is not checked for null here; handlePlaceOrder has already returned when
        // it was null.
        OrderType.Type orderType = coreModule.getCurrentOrderType().getType();
        // Cash needs an amount only for delivery and food spot orders. The entered amount is
        // rounded to cents: with 1250 cents to pay, 12.5 passes, while 12.49 (1249) sends the
        // customer to the cash screen with 1250.
        if (type == PaymentMethod.Type.CASH_PAYMENT
                && (orderType == OrderType.Type.DELIVERY || orderType == OrderType.Type.FOODSPOT)
                && Math.round(enteredCashAmount * 100) < helper.getAmountForPayment()) {
            _goToEnterCashAmount.postValue(helper.getAmountForPayment());
            return false;
        }
        if (type == PaymentMethod.Type.GIFT_CARD && helper.getGcBalance() < helper.getAmountForPayment()) {
            // The shortfall is rounded up to whole cents: 1000 to pay and a balance of 750.5 give
            // 249.5, which is shown as 250 cents through centsToString.
            long missing = (long) Math.ceil(helper.getAmountForPayment() - helper.getGcBalance());
            // With an add-funds page the shortfall is shown so the customer can top up the card;
            // without one there is only a notice.
            if (coreModule.hasGiftCardAddFundsUrl()) {
                _showInsufficientFundWithAddFunds.postValue(GooglePayPaymentUtils.centsToString(missing));
            } else {
                _showInsufficientFundWithoutAddFunds.call();
            }
            return false;
        }
        return true;
    }

    private boolean isAcceptedByBrand(PaymentMethod.Type type) {
        AllowedPaymentMethod[] allowed = coreModule.getAllAllowedPaymentMethods();
        // The brand list only restricts methods other than cards. With no list, or for any card
        // type including untokenized cards, the method passes; a non-card method passes only when
        // the list has an entry of exactly its type.
        if (allowed == null || allowed.length == 0 || !PaymentMethod.isNonCreditCardPaymentMethod(type)
                || type == PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD) {
            return true;
        }
        for (AllowedPaymentMethod method : allowed) {
            if (method.getPaymentMethodType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * A venue with no list takes every method; a card is taken when the venue takes any card.
     */
    private boolean isAvailableAtVenue(PaymentMethod.Type type) {
        AvailablePaymentMethod[] available = coreModule.getAvailablePaymentMethodsForVenue();
        if (available == null || available.length == 0) {
            return true;
        }
        // Cards, untokenized ones included, are matched as a group: a card type passes when the
        // venue lists any card type, even another brand.
        boolean isCard = !PaymentMethod.isNonCreditCardPaymentMethod(type) || type == PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD;
        for (AvailablePaymentMethod method : available) {
            PaymentMethod.Type venueType = method.getPaymentMethodType();
            if (venueType == type) {
                return true;
            }
            if (isCard && (!PaymentMethod.isNonCreditCardPaymentMethod(venueType)
                    || venueType == PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private PaymentMethod getPaymentMethodForOrder() {
        // With nothing to pay no method is used, so callers read null both as none chosen and as
        // none needed.
        return isZeroAmountPayment() ? null : coreModule.getPreselectedPaymentMethod();
    }

    private CreateOrderRequest buildCreateOrderRequest(Venue venue, OrderType orderType) {
        // The order type is filled first, because the builder takes it as it stands.
        prepareOrderType(orderType);
        CreateOrderRequest.Builder builder = new CreateOrderRequest.Builder(venue.getId(), coreModule.getMenuId(), orderType);
        helper.addItemsToRequest(builder);
        if (coreModule.getDiscountCards() != null) {
            builder.setDiscountCards(coreModule.getDiscountCards());
        }
        // A direct promo code is sent only outside the menu loyalty program.
        if (!coreModule.isMenuLoyaltyProgram() && coreModule.hasDirectPromo()) {
            builder.addDirectPromoCode(coreModule.getDirectPromo());
        }
        // The tip goes as a rate when tips are percentages, and otherwise as an amount.
        if (coreModule.isTipAvailable()) {
            if (coreModule.isTipPercentage()) {
                builder.setTipRate(helper.getTipProgress());
            } else {
                builder.setTipsAmount(helper.getTipAmount());
            }
        }
        // Punch loyalty credits are sent as banked currency only for a program that converts to
        // currency, and only when credits were chosen for use.
        if (coreModule.getProgramType() == ProgramType.CONVERT_TO_CURRENCY && coreModule.getLoyaltyModule() instanceof PunchLoyaltyModule
                && ((PunchLoyaltyModule) coreModule.getLoyaltyModule()).hasCreditsToBeUsed()) {
            builder.setBankedCurrency(((PunchLoyaltyModule) coreModule.getLoyaltyModule()).getCreditsToBeUsed());
        }
        PaymentMethod paymentMethod = getPaymentMethodForOrder();
        if (paymentMethod != null) {
            builder.setPaymentMethodId(paymentMethod.getId());
        }
        // The uuid is made once per attempt and kept until resetPaymentState. Every resend within
        // the attempt, for example after the time changed dialog or a re-entered CVV, carries the
        // same uuid.
        if (orderUuid == null) {
            orderUuid = UUID.randomUUID().toString();
        }
        builder.setUuid(orderUuid);
        return builder.build();
    }

    /**
     * Fills the order type with what the customer chose on this and the configuration screens:
     * the time, the address, the phone number, the vehicle and the cash amount.
     */
    private void prepareOrderType(OrderType orderType) {
        if (orderType.getType() == OrderType.Type.DELIVERY) {
            PickupTime deliveryTime = coreModule.getSelectedDeliveryTime();
            // A delivery is ASAP when no time was chosen or the chosen time is ASAP. Only a set
            // time is sent as deliveryAt; otherwise deliveryAt is null.
            orderType.setDeliveryAsap(deliveryTime == null || deliveryTime.isASAP());
            orderType.setDeliveryAt(deliveryTime != null && !deliveryTime.isASAP() ? deliveryTime.getDate() : null);
            DeliveryAddress address = coreModule.getCustomerDeliveryAddress();
            if (address != null) {
                orderType.setDeliveryInfo(address);
            }
        } else {
            PickupTime pickupTime = coreModule.getPickupTimeSelected();
            Date advanceDate = coreModule.getOrderingAdvanceDate();
            // Without a chosen pickup time, the order is ASAP only when there is no advance date,
            // and pickupAt is either the chosen set time or the advance date. For example, no
            // chosen time with an advance date gives ASAP false and pickupAt equal to the advance
            // date.
            orderType.setAsap(pickupTime == null ? advanceDate == null : pickupTime.isASAP());
            orderType.setPickupAt(pickupTime != null && !pickupTime.isASAP() ? pickupTime.getDate() : advanceDate);
            if (orderType.getType() == OrderType.Type.FOODSPOT) {
                orderType.setFoodspotId(coreModule.getCurrentFoodspot().getId());
            }
        }
        if (coreModule.getAccount() != null) {
            orderType.setCustomerPhoneNumber(coreModule.getAccount().getPhoneNumber());
        }
        Vehicle vehicle = coreModule.getSavedVehicle();
        if (orderType.getType() == OrderType.Type.CURBSIDE && vehicle != null) {
            orderType.setCustomerAccountVehicleId(String.valueOf(vehicle.getId()));
        }
        PaymentMethod paymentMethod = getPaymentMethodForOrder();
        if (paymentMethod != null && paymentMethod.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT) {
            // The customer's cash is sent in whole cents: 20.0 becomes 2000.
            orderType.setCustomerCashAmount((int) Math.round(enteredCashAmount * 100));
        }
        // With smart orders on, the venue starts the order when the customer's location nears it.
        boolean isSmartOrder = orderType.isSmartOrderType() && helper.isSmartOrderExpanded() && helper.getTravelingTypeModel() != null;
        // Location is the trigger only when the type allows smart orders, the option is expanded
        // and a travel type model exists; otherwise the trigger is set to null.
        orderType.setTriggerType(isSmartOrder ? Order.TriggerType.LOCATION : null);
    }

    private void initPayment(PaymentMethod paymentMethod) {
        // The start time goes to preferences, where getThreeDSecureSeconds later reads it for the
        // log and the analytics event.
        Preferences.saveThreeDSecureFlowStartedTime(getApplication(), System.currentTimeMillis());
        isThreeDSecureErrorLogged = false;
        // prepareCreateOrder sets currentOrder before calling this, and its id is the order the
        // payment is for.
        coreModule.postInitPaymentRequest(this::handlePaymentResponse,
                new PaymentInitRequestBody(currentOrder.getId(), paymentMethod.getId()),
                this::handlePaymentError);
    }

    /**
     * The processor's answer says what comes next: a CVV, a 3-D Secure step, a card challenge, a
     * web page or Google Pay. With nothing left to do the payment is checked and the order placed.
     */
    private void handlePaymentResponse(PostInitPaymentResponse response) {
        // The payment id and the info are only replaced by non-null values, so an auth answer
        // without them keeps the ones from the init answer.
        if (response.getPaymentId() != null) {
            paymentId = response.getPaymentId();
        }
        InitAditionalInfo info = response.getAdditionalInfo();
        if (info != null) {
            currentPaymentInfo = info;
        }
        PaymentMethod paymentMethod = getPaymentMethodForOrder();

        // Branch order sets the priority: CVV first, then an approval action without a challenge
        // id, then a card challenge, device data collection, Google Pay, the custom tab, the web
        // page and the 3-D Secure overlay. An answer with none of these only gets its status
        // checked.
        if (info == null) {
            checkPaymentStatus();
        } else if (info.isCvvRecollectionEnabled() && recollectedCvv == null) {
            _goToCvvRecollection.call();
        } else if (!TextUtils.isEmpty(info.getApprovalAction()) && TextUtils.isEmpty(info.getAuthenticationTransactionId())) {
            // An approval action goes to the Adyen components only when there is no authentication
            // transaction id; with one, the card challenge branch takes over.
            threeDSecurityChallenge(info.getApprovalAction());
        } else if (!TextUtils.isEmpty(info.getAuthenticationTransactionId())) {
            // Kept so that prepareCreateOrder, called after the challenge, authorizes this payment
            // instead of creating a new order.
            cardinalTransactionId = info.getAuthenticationTransactionId();
            _continueCardinal.postValue(info);
        } else if (!TextUtils.isEmpty(info.getDeviceDataCollectionUrl()) && !TextUtils.isEmpty(info.getRequestId())) {
            _toCyberSourceCVVOverlay.postValue(info.getRequestId());
        } else if (paymentMethod != null && paymentMethod.getPaymentMethodType() == PaymentMethod.Type.GOOGLE_PAY
                && googlePayToken == null) {
            // Google Pay is started only while no token exists. After authorizePayment sends the
            // token, the next answer falls through to the later branches.
            startGooglePay(info);
        } else if (!TextUtils.isEmpty(info.getCheckoutUrl())) {
            // The flag makes onResume check the payment when the tab closes, and the loader shows
            // until then.
            isWaitingForCustomTab = true;
            _shouldShowLoader.postValue(true);
            _toCustomChromeTabsPaymentMethod.postValue(info.getCheckoutUrl());
        } else if (!TextUtils.isEmpty(info.getApprovalUrl())) {
            _toWebPaymentMethod.postValue(new WebPaymentMethodData(
                    REQUEST_CODE_WEB_PAYMENT,
                    paymentMethod,
                    info.getApprovalUrl(),
                    false,
                    helper.getAmountForPayment(),
                    getWebPaymentParams(info),
                    getPaymentProcessorTypeId()));
        } else if (!TextUtils.isEmpty(info.getRedirectURl())) {
            _toThreeDSecureOverlay.postValue(new ThreeDSecureData(currentOrder.getId(), paymentId, info.getRedirectURl()));
        } else {
            checkPaymentStatus();
        }
    }

    private void startGooglePay(InitAditionalInfo info) {
        // The amount is the payment amount cut to whole cents; it is passed with the country,
        // currency and merchant data from the processor info.
        long amount = (long) helper.getAmountForPayment();
        Optional<JSONObject> request = GooglePayPaymentUtils.getPaymentDataRequest(
                amount, info.getCountry(), info.getCurrency(), info.getGatewayMerchantId(),
                info.getMerchantName(), info.getGoogleMerchantId());
        // An empty result from the request builder ends the attempt with the payment error.
        if (request.isPresent()) {
            _toGooglePayPaymentMethod.postValue(PaymentDataRequest.fromJson(request.get().toString()));
        } else {
            stopProcessing();
            _showGenericPaymentMethodErrorMessage.call();
        }
    }

    /**
     * The approval action is Base64 of a ThreeDSecureApprovalAction: redirects go to the redirect
     * component, fingerprints and challenges to the 3-D Secure component.
     */
    private void threeDSecurityChallenge(String approvalAction) {
        ThreeDSecureApprovalAction approval;
        try {
            // Any failure while decoding or parsing, including bad Base64 or JSON, counts as no
            // approval.
            String text = new String(Base64.decode(approvalAction, Base64.DEFAULT), StandardCharsets.UTF_8);
            approval = new Gson().fromJson(text, ThreeDSecureApprovalAction.class);
        } catch (RuntimeException e) {
            approval = null;
        }
        if (approval == null || approval.getType() == null) {
            stopProcessing();
            _showGenericPaymentMethodErrorMessage.call();
            return;
        }
        Action action;
        switch (approval.getType()) {
            case CHALLENGE_ACTION:
                action = new Threeds2ChallengeAction(approval.getToken());
                break;
            case FINGERPRINT_ACTION:
                action = new Threeds2FingerprintAction(approval.getToken());
                break;
            // Every type other than challenge and fingerprint is built as a redirect with the
            // given URL and method.
            default:
                RedirectAction redirectAction = new RedirectAction();
                redirectAction.setUrl(approval.getUrl());
                redirectAction.setMethod(approval.getMethod());
                action = redirectAction;
                break;
        }
        // The payment data, the method type and the type value are copied onto the action,
        // whichever kind of action it is.
        action.setPaymentData(approval.getPaymentData());
        action.setPaymentMethodType(approval.getPaymentMethodType());
        action.setType(approval.getType().getValue());
        // Only a redirect goes to the redirect component, whose result later arrives in
        // handleActionRedirectComponentData; the others return through handleActionComponentData.
        if (approval.getType() == ThreeDSecureApprovalAction.ThreeDSActionType.REDIRECT_ACTION) {
            _handleActionRedirectThreeDComponent.postValue(action);
        } else {
            _handleActionThreeDComponent.postValue(action);
        }
    }

    private void postThreeDSecureResult(String json) {
        // The component's JSON is Base64 encoded and always sent with Adyen's processor id, not
        // with the fallback of getAuthPaymentProcessorId.
        String base64 = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        setProcessing(true);
        coreModule.postAuthPayment(this::handlePaymentResponse,
                new AuthPaymentRequestBody(coreModule.getPaymentProcessorId(PaymentProcessorType.ADYEN), getProperties(base64)),
                this::handlePaymentError);
    }

    /**
     * Authorizes the started payment with the result of the step just passed: the card challenge's
     * transaction id or the Google Pay token.
     */
    private void authorizePayment(@Nullable String transactionId) {
        // Without a started payment, the order is sent again instead.
        if (paymentId == null) {
            prepareCreateOrder();
            return;
        }
        // A Google Pay token takes precedence over a transaction id; with neither, the auth info
        // carries null.
        String result = googlePayToken != null ? googlePayToken : transactionId;
        String base64 = result != null
                ? Base64.encodeToString(result.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)
                : null;
        setProcessing(true);
        coreModule.postAuthPayment(this::handlePaymentResponse,
                new AuthPaymentRequestBody(getAuthPaymentProcessorId(), getProperties(base64)),
                this::handlePaymentError);
    }

    private void checkPaymentStatus() {
        // No payment id means no payment was started: an existing order is finished as it is, and
        // otherwise only the busy state ends.
        if (paymentId == null) {
            if (currentOrder != null) {
                finishOrder();
            } else {
                stopProcessing();
            }
            return;
        }
        setProcessing(true);
        coreModule.getInitPaymentStatusRequest(response -> {
            PaymentStatus status = response.getPaymentStatus();
            // Paid and reserved both count as done. Any other status leaves the order unfinished
            // and shows the failure dialog without a server code or error id.
            if (status == PaymentStatus.PAID || status == PaymentStatus.RESERVED) {
                finishOrder();
            } else {
                stopProcessing();
                _showDialogErrorMessage.postValue(new ErrorDialogData(
                        resources.getString("payment_failed_title"),
                        resources.getString("payment_failed_message"),
                        null, null));
            }
        }, this::handlePaymentError, paymentId);
    }

    /**
     * The order is done: it is kept for status updates, and the cart, credit and payment state are
     * cleared for the next order.
     */
    private void finishOrder() {
        // Kept in a local variable because resetPaymentState below clears currentOrder before
        // orderPlaced is posted.
        Order order = currentOrder;
        coreModule.addOrder(order);
        coreModule.clearCart();
        coreModule.removeCreditsToBeUsed();
        coreModule.setReordering(false);
        OrderType orderType = coreModule.getCurrentOrderType();
        Venue venue = coreModule.getCurrentVenue();
        // prepareOrderType only sets the location trigger when a travel type model exists, and
        // that model's travel type is saved here.
        if (orderType != null && orderType.getTriggerType() == Order.TriggerType.LOCATION && venue != null) {
            // The customer's way to the venue, on the chosen way of coming, is followed from now on.
            Preferences.setSmartOrderTravelType(getApplication(), order.getId(), helper.getTravelingTypeModel().getTravelType());
            coreModule.startLocationTracking(order.getId(), venue.getLatitude(), venue.getLongitude());
        }
        Log.i(TAG, "Order " + order.getId() + " placed" + (isReorder ? " (reorder)" : ""));
        resetPaymentState();
        // Only the progress is hidden here; the screen moves on through orderPlaced.
        _progressVisibility.postValue(false);
        _orderPlaced.postValue(order);
    }

    private void handleOrderError(VolleyError error) {
        stopProcessing();
        // The server's code is read from the error body when there is one. Without a body the code
        // is 0, and the generic response error is shown.
        ErrorResponse errorResponse = error != null && error.networkResponse != null && error.networkResponse.data != null
                ? GsonRequest.buildErrorResponse(error.networkResponse)
                : null;
        int code = errorResponse != null ? errorResponse.getCode() : 0;
        if (code == ERROR_CODE_ORDER_TIME_CHANGED) {
            _showOrderTimeChangedDialog.postValue(getNextPickupTime());
        } else if (code == ERROR_CODE_TEMPORARILY_UNAVAILABLE) {
            _showResponseErrorMessageWithListener.postValue(error);
        } else {
            _showResponseErrorMessage.postValue(error);
        }
    }

    /**
     * A refused payment leaves an unpaid order behind; the next tap starts a new one.
     */
    private void handlePaymentError(VolleyError error) {
        stopProcessing();
        ErrorResponse errorResponse = error != null && error.networkResponse != null && error.networkResponse.data != null
                ? GsonRequest.buildErrorResponse(error.networkResponse)
                : null;
        resetPaymentState();
        // A server info message is shown with its title and body together with the code and error
        // id; without one, the plain response error is shown.
        if (errorResponse != null && errorResponse.getInfoMessage() != null) {
            _showDialogErrorMessage.postValue(new ErrorDialogData(
                    errorResponse.getInfoMessage().getTitle(),
                    errorResponse.getInfoMessage().getBody(),
                    errorResponse.getCode(),
                    errorResponse.getErrorId()));
        } else {
            _showResponseErrorMessage.postValue(error);
        }
    }

    /**
     * Clears every value of the current attempt, while the entered cash amount and the reorder
     * flag stay. Emptying the component JSON keeps the next payment's first result from being
     * taken for a repeat.
     */
    private void resetPaymentState() {
        currentOrder = null;
        orderUuid = null;
        paymentId = null;
        currentPaymentInfo = null;
        recollectedCvv = null;
        googlePayToken = null;
        cardinalTransactionId = null;
        actionComponentJson = "";
        actionRedirectJson = "";
    }

    private void setProcessing(boolean processing) {
        // The helper's flag is what handlePlaceOrder and refreshPickupTimes check, and the two
        // LiveData values tell the screen.
        helper.setProcessing(processing);
        _backgroundProcessing.postValue(processing);
        _progressVisibility.postValue(processing);
    }

    private void stopProcessing() {
        // Each failed or ended step goes through here, which also lets the place order button be
        // tapped again.
        setProcessing(false);
        _enablePlaceOrderListener.call();
    }

    /**
     * The pickup times are loaded again; with none left today and no later date chosen the venue
     * is closing and the customer is told.
     */
    private void refreshPickupTimes() {
        OrderType orderType = coreModule.getCurrentOrderType();
        // Only pickup-type orders are refreshed, and only while no step runs and a venue and an
        // order type exist.
        if (orderType == null || coreModule.getCurrentVenue() == null || helper.isProcessing()
                || orderType.getType() == OrderType.Type.DELIVERY || orderType.getType() == OrderType.Type.FOODSPOT
                || orderType.getType() == OrderType.Type.DINEIN) {
            return;
        }
        // An advance date is sent as a date without time.
        PickupTimeRequestBody body = new PickupTimeRequestBody(coreModule.getCurrentSingularPoint());
        if (coreModule.getOrderingAdvanceDate() != null) {
            body.setInAdvanceDate(DateUtils.dateToDateWithNoTimeAdvanceString(coreModule.getOrderingAdvanceDate()));
        }
        // A failed refresh is only logged, and the helper keeps its earlier times.
        coreModule.postPickupTimes(body, response -> {
            // A response without times becomes an empty list, which the helper then holds.
            List<Date> pickupTimes = response.getPickupTimes() != null
                    ? new ArrayList<>(Arrays.asList(response.getPickupTimes()))
                    : Collections.emptyList();
            helper.setPickupTimes(pickupTimes);
            _pickupTimeUpdate.postValue(new PickupTimeUpdateData(pickupTimes, getOrderTypeDescription()));
            // An empty list only counts as closing when the customer is ordering now; with an
            // advance date, no message is shown.
            if (pickupTimes.isEmpty() && coreModule.getOrderingAdvanceDate() == null) {
                _showClosingTimeErrorMessage.call();
            }
        }, error -> Log.w(TAG, "Pickup times could not be refreshed", error));
    }

    private boolean shouldRefreshDeliveryPromise() {
        DeliveryVenue deliveryVenue = coreModule.getDeliveryVenue();
        // A promise is only requested when the delivery venue has a courier integration and the
        // customer has an address; refreshDeliveryPromise relies on the venue and the address
        // being non-null.
        return deliveryVenue != null && deliveryVenue.getVenue() != null
                && deliveryVenue.getVenue().isHasDeliveryIntegration()
                && coreModule.getCustomerDeliveryAddress() != null;
    }

    /**
     * A delivery by a courier service asks for a fresh promise first: no courier means the order
     * cannot be delivered, a later time is shown for the customer to accept.
     */
    private void refreshDeliveryPromise() {
        DeliveryVenue deliveryVenue = coreModule.getDeliveryVenue();
        DeliveryAddress address = coreModule.getCustomerDeliveryAddress();
        Venue venue = deliveryVenue.getVenue();
        PickupTime deliveryTime = coreModule.getSelectedDeliveryTime();
        // A set time is taken as the expected delivery; otherwise it is now plus the venue's
        // delivery minutes. Pickup is that time minus the same minutes, so with 30 minutes and
        // ASAP, delivery is expected 30 minutes from now and pickup now.
        Date expectedDelivery = deliveryTime != null && !deliveryTime.isASAP() && deliveryTime.getDate() != null
                ? deliveryTime.getDate()
                : new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(deliveryVenue.getDeliveryTime()));
        Date expectedPickup = new Date(expectedDelivery.getTime() - TimeUnit.MINUTES.toMillis(deliveryVenue.getDeliveryTime()));

        DeliveryPromiseRequestBody body = new DeliveryPromiseRequestBody(address.getLatitude(), address.getLongitude());
        // Only this venue's store is asked about, with minute precision and both times in UTC.
        body.storeIds = Collections.singletonList(venue.getId());
        body.expectedDeliveryTime = toIsoString(expectedDelivery);
        body.expectedPickupTime = toIsoString(expectedPickup);
        body.timeUnitPrecision = DeliveryPromiseRequestBody.TimeUnitType.MINUTE.getType();

        setProcessing(true);
        coreModule.postDeliveryPromise(body, response -> {
            // The promise for this venue's store id is taken. No promise, or one without an
            // estimated delivery time, means there is no courier, and the promise changed dialog
            // is shown.
            DeliveryPromise promise = response.getDeliveryPromises() == null ? null
                    : response.getDeliveryPromises().stream()
                    .filter(p -> p.getStoreId() == venue.getId())
                    .findFirst()
                    .orElse(null);
            if (promise == null || promise.getEstimatedDeliveryTime() == null) {
                stopProcessing();
                _showDeliveryPromiseChangedDialog.call();
                return;
            }
            deliveryVenue.setDeliveryPromise(promise);
            // Only a courier later than the time asked for is shown for the customer to accept.
            if (promise.getEstimatedTime().getTime() - expectedDelivery.getTime() >= TimeUnit.MINUTES.toMillis(1)) {
                stopProcessing();
                // A chosen time moves to the courier's, which the summary then shows and sends.
                if (deliveryTime != null && !deliveryTime.isASAP()) {
                    coreModule.setDeliveryTimeSelected(new PickupTime(promise.getEstimatedTime(), OrderType.Type.DELIVERY));
                }
                // The dialog gets the new time in the device's short time format.
                _showDeliveryTimeChangedDialog.postValue(
                        DateFormat.getTimeInstance(DateFormat.SHORT).format(promise.getEstimatedTime()));
                return;
            }
            // A courier that is on time or early lets the order be sent.
            prepareCreateOrder();
        }, error -> {
            // A failed promise request is treated like having no courier.
            stopProcessing();
            _showDeliveryPromiseChangedDialog.call();
        });
    }

    private String toIsoString(Date date) {
        // Formats in UTC with a literal Z, keeping seconds and dropping milliseconds; a new
        // formatter is made on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * The first pickup time still offered, which the refused time is replaced with.
     */
    @Nullable
    private Date getNextPickupTime() {
        List<Date> pickupTimes = helper.getPickupTimes();
        PickupTime selected = coreModule.getPickupTimeSelected();
        // With no times known, the refused selection is returned as it is, or null when nothing
        // was selected.
        if (pickupTimes == null || pickupTimes.isEmpty()) {
            return selected != null ? selected.getDate() : null;
        }
        if (selected != null && selected.getDate() != null) {
            // The first listed time after the selected one is returned. When none is later, or
            // nothing is selected, the first time is offered. For example, with 12:00, 12:15 and
            // 12:30 and 12:10 selected, 12:15 is returned; with 12:40 selected, 12:00 is returned.
            for (Date date : pickupTimes) {
                if (date.after(selected.getDate())) {
                    return date;
                }
            }
        }
        return pickupTimes.get(0);
    }

    private PPProperties getProperties(@Nullable String encodedResult) {
        PPProperties properties = new PPProperties();
        // The encoded result goes into the auth info and may be null. The device info always
        // carries the Adyen accept header and the http.agent user agent.
        properties.setAuthInfo(new AuthInfo(encodedResult));
        DeviceInfo info = new DeviceInfo();
        info.setAcceptHeader(ADYEN_ACCEPT_HEADER);
        info.setUserAgent(System.getProperty(HTTP_USER_AGENT));
        properties.setDeviceInfo(info);
        return properties;
    }

    /**
     * Adyen handles the 3-D Secure steps when the brand has it; otherwise the first configured
     * processor authorizes the payment.
     */
    private int getAuthPaymentProcessorId() {
        int adyenId = coreModule.getPaymentProcessorId(PaymentProcessorType.ADYEN);
        // -1 is read as Adyen not configured; with no processors at all, -1 is returned as well.
        if (adyenId != -1) {
            return adyenId;
        }
        List<PaymentProcessor> processors = coreModule.getPaymentProcessorTypes();
        return processors != null && !processors.isEmpty() ? processors.get(0).getId() : -1;
    }

    private int getPaymentProcessorTypeId() {
        // The first listed processor, whatever its type, or -1 when there is none.
        List<PaymentProcessor> processors = coreModule.getPaymentProcessorTypes();
        return processors != null && !processors.isEmpty() ? processors.get(0).getId() : -1;
    }

    @Nullable
    private String getWebPaymentParams(InitAditionalInfo info) {
        // A session id is preferred; when it is empty, the init JWT is used, which may be null.
        return !TextUtils.isEmpty(info.getSessionId()) ? info.getSessionId() : info.getInitJWT();
    }

    private long getThreeDSecureSeconds() {
        // Whole seconds, rounded down.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()
                - Preferences.getThreeDSecureFlowStartedTime(getApplication()));
    }

    /**
     * What the web payment screen needs: where to go, for which method and amount, and the
     * request code its result comes back under.
     */
    public static class WebPaymentMethodData {
        private final int requestCode;
        private final PaymentMethod paymentMethod;
        private final String approvalUrl;
        /**
         * handlePaymentResponse passes false here.
         */
        private final boolean threeDSecure;
        /**
         * The payment amount as helper.getAmountForPayment gives it, the same value that is
         * compared against cents elsewhere.
         */
        private final double total;
        private final String params;
        private final int paymentProcessorTypeId;

        public WebPaymentMethodData(int requestCode, PaymentMethod paymentMethod, String approvalUrl,
                                    boolean threeDSecure, double total, String params,
                                    int paymentProcessorTypeId) {
            this.requestCode = requestCode;
            this.paymentMethod = paymentMethod;
            this.approvalUrl = approvalUrl;
            this.threeDSecure = threeDSecure;
            this.total = total;
            this.params = params;
            this.paymentProcessorTypeId = paymentProcessorTypeId;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }

        public String getApprovalUrl() {
            return approvalUrl;
        }

        public boolean isThreeDSecure() {
            return threeDSecure;
        }

        public double getTotal() {
            return total;
        }

        public String getParams() {
            return params;
        }

        public int getPaymentProcessorTypeId() {
            return paymentProcessorTypeId;
        }
    }

    /**
     * The order and payment a 3-D Secure page is opened for, and the page's address.
     */
    public static class ThreeDSecureData {
        private final long orderId;
        private final String paymentId;
        private final String redirectUrl;

        public ThreeDSecureData(long orderId, String paymentId, String redirectUrl) {
            this.orderId = orderId;
            this.paymentId = paymentId;
            this.redirectUrl = redirectUrl;
        }

        public long getOrderId() {
            return orderId;
        }

        public String getPaymentId() {
            return paymentId;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }

    /**
     * A refused step with the server's own title, message, code and error id.
     */
    public static class ErrorDialogData {
        private final String title;
        private final String message;
        /**
         * Null when the dialog is built locally, as for a failed status check.
         */
        private final Integer errorCode;
        private final String errorId;

        public ErrorDialogData(String title, String message, @Nullable Integer errorCode, @Nullable String errorId) {
            this.title = title;
            this.message = message;
            this.errorCode = errorCode;
            this.errorId = errorId;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        @Nullable
        public Integer getErrorCode() {
            return errorCode;
        }

        @Nullable
        public String getErrorId() {
            return errorId;
        }
    }

    /**
     * Refreshed pickup times with the order type text that goes with them.
     */
    public static class PickupTimeUpdateData {
        private final List<Date> pickTimes;
        private final String orderTypeDescription;

        public PickupTimeUpdateData(List<Date> pickTimes, String orderTypeDescription) {
            this.pickTimes = pickTimes;
            this.orderTypeDescription = orderTypeDescription;
        }

        public List<Date> getPickTimes() {
            return pickTimes;
        }

        public String getOrderTypeDescription() {
            return orderTypeDescription;
        }
    }
}
