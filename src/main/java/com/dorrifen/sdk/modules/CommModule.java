/*
 * Sends the SDK's HTTP calls through one Volley queue and passes every failure on to a shared set
 * of listeners. Each public method builds a URL from NetworkConstants, often formatted with ids,
 * picks an HTTP method and a body, and hands them to send. send wraps them in a GsonRequest that
 * yields the given response class. Calls that use a dedicated request class go to add directly,
 * but their error listener still passes through wrap. The single instance is created lazily and
 * keeps only the application context. Its error listener list is the state every caller shares.
 */
package com.dorrifen.sdk.modules;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.JsonObject;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.modules.modulescallbacks.OnVolleyError;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.AuthPaymentRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.FoodspotTimesRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.GeneralFeedbackRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.LoyaltyCheckInRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.MarkRichMessageAsReadBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PostRedemptionPunchPromotionBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PostReferralCodeBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PromotionRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.deliver.AutocompleteAddressesRequest;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AddPromotionResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DiscountRedeemResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DlcIntegrationResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.FeedbackResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetDiscountCardTypesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetEtaResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetIdentificationCodeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetLoyaltyForBrandResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetManualLocationResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetOrderCountResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReferralStatusResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReferralsForBrandResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetRichMessagesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GiftCardConfigResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.InitApplicationResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.LoyaltyCheckInResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostInitPaymentResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostPaymentProcessorStatusResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.PostReferralCodeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ReferralsHistoryResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.WorkingDaysResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostAddressDetailsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostAutocompleteAddressesResponse;
import com.dorrifen.sdk.modules.volley.VolleySingleton;
import com.dorrifen.sdk.modules.volley.comrequests.DeleteRichMessagesRequest;
import com.dorrifen.sdk.modules.volley.comrequests.GetDlcIntegrationRequest;
import com.dorrifen.sdk.modules.volley.comrequests.GetIdentificationCodeRequest;
import com.dorrifen.sdk.modules.volley.comrequests.GiftCardConfigRequest;
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest;
import com.dorrifen.sdk.modules.volley.comrequests.WorkingDaysRequest;
import com.dorrifen.sdk.utils.Preferences;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application-wide calls (init, brand settings, addresses, referrals, messages) and the one
 * way every module sends a request: through send, so the registered OnVolleyError listeners hear
 * of every failure.
 */
public class CommModule {

    /**
     * Created by the first getInstance call. Contexts passed to later calls are not used.
     */
    private static CommModule INSTANCE;

    private final Context context;
    /**
     * The global failure observers. The copy-on-write list lets listeners be added or removed from
     * any thread, even while wrap is iterating, because each iteration walks a snapshot.
     */
    private final List<OnVolleyError> errorListeners = new CopyOnWriteArrayList<>();

    private CommModule(Context context) {
        // Only the application context is kept, so this process-wide instance never keeps an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads arriving first at the same time cannot create two
     * instances.
     */
    public static synchronized CommModule getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CommModule(context);
        }
        return INSTANCE;
    }

    /**
     * Returns the live list, not a copy. Callers register and unregister OnVolleyError listeners
     * by changing it, and the change applies to every error that arrives afterwards.
     */
    public List<OnVolleyError> getErrorListeners() {
        return errorListeners;
    }

    /**
     * Image loads share the same VolleySingleton as the API calls.
     */
    public ImageLoader getImageLoader() {
        return VolleySingleton.getInstance(context).getImageLoader();
    }

    <T> void send(int method, String url, Object body, Class<T> responseClass,
                  Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // GsonRequest receives the body object and the class used to build the typed response. The
        // error listener is always wrapped, which is what puts every failure sent from here in
        // front of the global listeners.
        add(new GsonRequest<>(context, method, url, body, null, responseClass, listener, wrap(errorListener)));
    }

    <T> void add(Request<T> request) {
        // Every request, typed or custom, ends up on the single queue held by VolleySingleton.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The caller's listener first, then every registered OnVolleyError.
     */
    Response.ErrorListener wrap(Response.ErrorListener errorListener) {
        // A null caller listener is skipped, so a call made without its own error handling still
        // reaches the global listeners.
        return error -> {
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
            for (OnVolleyError onVolleyError : errorListeners) {
                onVolleyError.onVolleyError(error);
            }
        };
    }

    @SuppressWarnings("unchecked")
    static Class<BaseResponse<?>> baseResponseClass() {
        // A class literal cannot carry the wildcard type argument, so BaseResponse.class is cast
        // through Class<?>. After erasure it is the same class object, so the answer is parsed as
        // a plain BaseResponse.
        return (Class<BaseResponse<?>>) (Class<?>) BaseResponse.class;
    }

    public void initApplication(Response.Listener<InitApplicationResponse> responseListener,
                                Response.ErrorListener errorListener) {
        send(Request.Method.GET, NetworkConstants.INIT_APPLICATION, null, InitApplicationResponse.class,
                responseListener, errorListener);
    }

    /**
     * Registers this installation (its id and push token) when the onboarding is first shown.
     */
    public void postOnboardInitRequest(Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        // The body is built by hand as a JsonObject with the server's snake_case keys, instead of
        // a request-body class.
        body.addProperty("device_uuid", Preferences.getUUID(context));
        body.addProperty("device_token", Preferences.getSavedFirebaseToken(context));
        send(Request.Method.POST, NetworkConstants.POST_ONBOARD_INIT, body, Void.class, responseListener, errorListener);
    }

    public void getDlcIntegration(long brandId, Response.Listener<DlcIntegrationResponse> responseListener,
                                  Response.ErrorListener errorListener) {
        // The dedicated request class builds this call's URL and parsing. wrap is still applied,
        // so the global listeners hear its failures.
        add(new GetDlcIntegrationRequest(context, brandId, responseListener, wrap(errorListener)));
    }

    public void getGiftCardsConfig(long brandId, Response.Listener<GiftCardConfigResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        add(new GiftCardConfigRequest(context, brandId, responseListener, wrap(errorListener)));
    }

    public void getReferralsForBrand(long brandId, Response.Listener<GetReferralsForBrandResponse> responseListener,
                                     Response.ErrorListener errorListener) {
        // Locale.US keeps the formatted id in ASCII digits. Under a locale such as Arabic,
        // String.format would write the id with other digits and the path would no longer match.
        send(Request.Method.GET, String.format(Locale.US, NetworkConstants.GET_REFERRALS_FOR_BRAND, brandId), null,
                GetReferralsForBrandResponse.class, responseListener, errorListener);
    }

    public void getDiscountCardTypes(Response.Listener<GetDiscountCardTypesResponse> responseListener,
                                     Response.ErrorListener errorListener) {
        send(Request.Method.GET, NetworkConstants.GET_DISCOUNT_CARD_TYPES, null, GetDiscountCardTypesResponse.class,
                responseListener, errorListener);
    }

    public void getLoyaltyForBrand(long brandId, int loyaltyId, Response.Listener<GetLoyaltyForBrandResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        // The path arguments are passed brandId first, then loyaltyId, and fill the constant's
        // placeholders in that order.
        send(Request.Method.GET, String.format(Locale.US, NetworkConstants.GET_LOYALTY_FOR_BRAND, brandId, loyaltyId), null,
                GetLoyaltyForBrandResponse.class, responseListener, errorListener);
    }

    public void postPromotion(PromotionRequestBody requestBody, Response.Listener<AddPromotionResponse> responseListener,
                              Response.ErrorListener errorListener) {
        send(Request.Method.POST, NetworkConstants.POST_PROMOTION, requestBody, AddPromotionResponse.class,
                responseListener, errorListener);
    }

    public void postGeneralFeedback(GeneralFeedbackRequestBody requestBody, Response.Listener<BaseResponse> responseListener,
                                    Response.ErrorListener errorListener) {
        send(Request.Method.POST, NetworkConstants.POST_GENERAL_FEEDBACK, requestBody, BaseResponse.class,
                responseListener, errorListener);
    }

    public void postAutocompleteAddresses(AutocompleteAddressesRequest requestBody,
                                          Response.Listener<PostAutocompleteAddressesResponse> responseListener,
                                          Response.ErrorListener errorListener) {
        send(Request.Method.POST, NetworkConstants.POST_AUTOCOMPLETE_ADDRESSES, requestBody,
                PostAutocompleteAddressesResponse.class, responseListener, errorListener);
    }

    /**
     * Full address of one autocomplete suggestion.
     */
    public void postAutocompleteAddressDetails(String addressId, Response.Listener<PostAddressDetailsResponse> responseListener,
                                               Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("address_id", addressId);
        // Both address-detail overloads give the same PostAddressDetailsResponse, whether the
        // caller asked by suggestion id or by coordinates. Only the endpoint and the body differ.
        send(Request.Method.POST, NetworkConstants.POST_ADDRESS_DETAILS, body, PostAddressDetailsResponse.class,
                responseListener, errorListener);
    }

    /**
     * The address at a point.
     */
    public void postAutocompleteAddressDetails(double latitude, double longitude,
                                               Response.Listener<PostAddressDetailsResponse> responseListener,
                                               Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        // The coordinates go into the body as JSON numbers, not strings.
        body.addProperty("latitude", latitude);
        body.addProperty("longitude", longitude);
        send(Request.Method.POST, NetworkConstants.POST_ADDRESS_REVERSE_GEOCODE, body, PostAddressDetailsResponse.class,
                responseListener, errorListener);
    }

    public void postPaymentProcessorStatus(int paymentProcessorId,
                                           Response.Listener<PostPaymentProcessorStatusResponse> responseListener,
                                           Response.ErrorListener errorListener) {
        // A POST with no body: the processor is chosen only by the id in the path.
        send(Request.Method.POST, String.format(Locale.US, NetworkConstants.POST_PAYMENT_PROCESSOR_STATUS, paymentProcessorId),
                null, PostPaymentProcessorStatusResponse.class, responseListener, errorListener);
    }

    public void getOrdersCount(Response.Listener<GetOrderCountResponse> responseListener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, NetworkConstants.GET_ORDERS_COUNT, null, GetOrderCountResponse.class,
                responseListener, errorListener);
    }

    public void getReferralsHistory(Response.Listener<ReferralsHistoryResponse> responseListener,
                                    Response.ErrorListener errorListener) {
        send(Request.Method.GET, NetworkConstants.GET_REFERRALS_HISTORY, null, ReferralsHistoryResponse.class,
                responseListener, errorListener);
    }

    public void postReferralCode(PostReferralCodeBody requestBody, Response.Listener<PostReferralCodeResponse> responseListener,
                                 Response.ErrorListener errorListener) {
        send(Request.Method.POST, NetworkConstants.POST_REFERRAL_CODE, requestBody, PostReferralCodeResponse.class,
                responseListener, errorListener);
    }

    public void getReferralStatus(Response.Listener<GetReferralStatusResponse> responseListener,
                                  Response.ErrorListener errorListener) {
        send(Request.Method.GET, NetworkConstants.GET_REFERRAL_STATUS, null, GetReferralStatusResponse.class,
                responseListener, errorListener);
    }

    /**
     * Succeeds when the customer accepted the current terms; an error with code 1016 asks for
     * acceptance.
     */
    public void checkTermsUpdate(Response.Listener<BaseResponse> responseListener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, NetworkConstants.CHECK_TERMS_UPDATE, null, BaseResponse.class, responseListener, errorListener);
    }

    public void acceptTermsUpdate(Response.Listener<BaseResponse> responseListener, Response.ErrorListener errorListener) {
        // A POST with a null body. Nothing but the endpoint itself is sent.
        send(Request.Method.POST, NetworkConstants.ACCEPT_TERMS_UPDATE, null, BaseResponse.class, responseListener, errorListener);
    }

    public void getWorkingDays(FoodspotTimesRequestBody requestBody, int id, int orderTypeId,
                               Response.Listener<WorkingDaysResponse> responseListener, Response.ErrorListener errorListener) {
        // The request class takes id, orderTypeId and then the body, which differs from this
        // method's own parameter order.
        add(new WorkingDaysRequest(context, id, orderTypeId, requestBody, responseListener, wrap(errorListener)));
    }

    /**
     * Sends the re-entered CVV to the approval url the payment answer named.
     */
    public void postCheckRecollectedCvv(Response.Listener<PostInitPaymentResponse> responseListener,
                                        Response.ErrorListener errorListener,
                                        String approvalUrl, AuthPaymentRequestBody authPaymentBody) {
        // approvalUrl is passed to the request unchanged, in place of a NetworkConstants path.
        send(Request.Method.POST, approvalUrl, authPaymentBody, PostInitPaymentResponse.class, responseListener, errorListener);
    }

    public void postRedeemPunchPromotion(PostRedemptionPunchPromotionBody requestBody,
                                         Response.Listener<DiscountRedeemResponse> responseListener,
                                         Response.ErrorListener errorListener) {
        send(Request.Method.POST, NetworkConstants.POST_REDEEM_PUNCH_PROMOTION, requestBody, DiscountRedeemResponse.class,
                responseListener, errorListener);
    }

    public void loyaltyCheckIn(LoyaltyCheckInRequestBody requestBody, Response.Listener<LoyaltyCheckInResponse> responseListener,
                               Response.ErrorListener errorListener) {
        send(Request.Method.POST, NetworkConstants.POST_LOYALTY_CHECK_IN, requestBody, LoyaltyCheckInResponse.class,
                responseListener, errorListener);
    }

    public void getFeedbackUrl(Response.Listener<FeedbackResponse> responseListener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, NetworkConstants.GET_FEEDBACK_URL, null, FeedbackResponse.class, responseListener, errorListener);
    }

    public void getRichMessages(Response.Listener<GetRichMessagesResponse> responseListener, Response.ErrorListener errorListener) {
        // This call only fetches the list. Marking messages as read and deleting them go through
        // the two methods below.
        send(Request.Method.GET, NetworkConstants.GET_RICH_MESSAGES, null, GetRichMessagesResponse.class,
                responseListener, errorListener);
    }

    public void deleteRichMessage(Long messageId, Response.Listener<BaseResponse<?>> responseListener,
                                  Response.ErrorListener errorListener) {
        // Deletion uses its own request class, which takes the message id directly.
        add(new DeleteRichMessagesRequest(context, messageId, responseListener, wrap(errorListener)));
    }

    public void markRichMessageAsRead(MarkRichMessageAsReadBody body, Response.Listener<BaseResponse<?>> responseListener,
                                      Response.ErrorListener errorListener) {
        // Uses baseResponseClass so that the response class matches the listener's BaseResponse<?>
        // type.
        send(Request.Method.POST, NetworkConstants.MARK_RICH_MESSAGES_AS_READ, body, baseResponseClass(),
                responseListener, errorListener);
    }

    public void getIdentificationCode(long customerId, Response.Listener<GetIdentificationCodeResponse> responseListener,
                                      Response.ErrorListener errorListener) {
        add(new GetIdentificationCodeRequest(context, customerId, responseListener, wrap(errorListener)));
    }

    public void getManualLocations(Response.Listener<GetManualLocationResponse> responseListener,
                                   Response.ErrorListener errorListener) {
        send(Request.Method.GET, NetworkConstants.GET_MANUAL_LOCATIONS, null, GetManualLocationResponse.class,
                responseListener, errorListener);
    }

    /**
     * Road route estimate for one travel type; the answer's duration is in seconds.
     */
    public void getEta(TravelTypeModel.TravelType travelType, double srcLat, double srcLng, double destLat, double destLng,
                       Response.Listener<GetEtaResponse> responseListener, Response.ErrorListener errorListener) {
        String url = String.format(Locale.US, NetworkConstants.GET_ETA, travelType.name().toLowerCase(Locale.US),
                String.valueOf(srcLat), String.valueOf(srcLng), String.valueOf(destLat), String.valueOf(destLng));
        send(Request.Method.GET, url, null, GetEtaResponse.class, responseListener, errorListener);
    }
}
