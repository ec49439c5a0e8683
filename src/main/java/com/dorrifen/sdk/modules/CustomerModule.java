/*
 * Keeps the signed-in customer's state in memory and the session in Preferences, and sends every
 * customer call through CommModule's send or add. Success handlers update the cached state first
 * and then call the caller's listener through deliver, so a listener that reads the getters
 * already sees the new data. checkToken and refreshToken decide whether the token in hand can be
 * used. A refused refresh clears everything and tells the LogoutCallback. Adding a card fans out
 * to every configured payment processor and stores the card only after each processor has been
 * counted down on a CountDownLatch.
 */
package com.dorrifen.sdk.modules;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrifen.sdk.models.CreditCard;
import com.dorrifen.sdk.models.CustomerAccount;
import com.dorrifen.sdk.models.CustomerAccountLoyalty;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.DeviceInfo;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.PaymentProcessor;
import com.dorrifen.sdk.models.Token;
import com.dorrifen.sdk.models.Vehicle;
import com.dorrifen.sdk.models.discountcards.DiscountCardType;
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;
import com.dorrifen.sdk.models.payment_processors.PaymentToken;
import com.dorrifen.sdk.modules.modulescallbacks.PaymentProcessorsCallback;
import com.dorrifen.sdk.modules.modulescallbacks.customercallbacks.LogoutCallback;
import com.dorrifen.sdk.modules.modulescallbacks.customercallbacks.TokenValidationCallback;
import com.dorrifen.sdk.modules.modulescallbacks.customercallbacks.TokenValidationErrorCallback;
import com.dorrifen.sdk.modules.modulesconstants.comconstants.NetworkConstants;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ApprovalRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ConfirmationCodeBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.SaveCustomerVehicleRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.UpdateAccountRequestBody;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.AddPaymentMethodRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.LoginRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.PasswordlessRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterSocialRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.ResetPasswordRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.SocialCheckRequest;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.deliver.StoreCustomerDeliveryAddressRequest;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.AuthTokenizationResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetAllGiftCardResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetChallengesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountLoyaltyResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountVehicleResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetFoodspotsResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetOneGiftCardResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetPaymentMethodResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetReferralCodeResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardTiersResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.SaveCustomerAccountVehicleResponse;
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
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.GetCustomerDeliveryAddressesResponse;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.PostStoreCustomerDeliveryAddressResponse;
import com.dorrifen.sdk.modules.volley.comrequests.GetAllGiftCardsRequest;
import com.dorrifen.sdk.modules.volley.comrequests.GetChallengesRequest;
import com.dorrifen.sdk.modules.volley.comrequests.GetOneGiftCardsRequest;
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest;
import com.dorrifen.sdk.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The signed-in customer: session (token, user id and account, kept in Preferences so they survive
 * a restart), payment methods, delivery addresses, vehicle, loyalty account and discount cards.
 * A process-wide singleton; the first context passed to getInstance is the one kept.
 */
public class CustomerModule {

    /**
     * A token is refreshed this long before its ttl runs out.
     */
    private static final long TOKEN_EXPIRY_MARGIN_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Created by the first getInstance call. Its constructor also creates CommModule's instance if
     * that does not exist yet.
     */
    private static CustomerModule INSTANCE;

    private final Context context;
    private final CommModule commModule;
    private final Gson gson = new Gson();

    /**
     * Restored from Preferences at construction, replaced by saveSession and set to null by
     * clearCustomerData.
     */
    private Token token;
    /**
     * Wall-clock milliseconds at which the current token arrived. It is 0 for a token read back
     * from Preferences and after sign-out. isTokenFresh treats 0 as an unknown age, so the first
     * checkToken after a restart always refreshes.
     */
    private long tokenReceivedAt;
    private CustomerAccount account;
    private CustomerAccountLoyalty customerAccountLoyalty;
    /**
     * Volatile because it is written in the parse step of getCustomerAccountLoyaltyAsync and read
     * through getPointsBalance, possibly on another thread.
     */
    private volatile int pointsBalance;
    /**
     * Stays null until the first fetch or store, which lets callers tell "not loaded" from an
     * empty list. clearCustomerData sets it back to null.
     */
    private List<PaymentMethod> paymentMethods;
    /**
     * The method that postPaymentMethod found in the new list but not in the old one, or null when
     * none was new.
     */
    private PaymentMethod lastAddedPaymentMethod;
    private List<PaymentProcessor> paymentProcessorTypes = new ArrayList<>();
    /**
     * A fetch and sign-out replace this list rather than change it, so a list obtained earlier
     * from the getter keeps its old contents. Store, update and delete change it in place.
     */
    private List<DeliveryAddress> customerDeliveryAddresses = new ArrayList<>();
    private DeliveryAddress selectedDeliveryAddress;
    private DeliveryAddress customerDeliveryAddress;
    private DeliveryAddress directoryDeliveryAddress;
    private Vehicle customerAccountVehicle;
    /**
     * Final, and only cleared or edited in place, so a reference taken from getDiscountCards keeps
     * tracking the current cards.
     */
    private final List<DiscountCardType> discountCards = new ArrayList<>();
    private DiscountCardType selectedDiscountCardType;
    private LogoutCallback logoutCallback;
    private TokenValidationErrorCallback tokenValidationErrorCallback;

    private CustomerModule(Context context) {
        // Only the application context is kept, so the singleton never keeps an Activity alive.
        this.context = context.getApplicationContext();
        this.commModule = CommModule.getInstance(context);
        // Only the token is read eagerly; the account is read lazily in getAccount.
        // tokenReceivedAt stays 0, so the restored token counts as being of unknown age.
        this.token = Preferences.getToken(this.context);
    }

    public static synchronized CustomerModule getInstance(Context context) {
        // Synchronized so that concurrent first calls cannot create two instances.
        if (INSTANCE == null) {
            INSTANCE = new CustomerModule(context);
        }
        return INSTANCE;
    }

    public static boolean matchesDiscountCardType(int cardTypeId, DiscountCardType discountCardType) {
        // Compares the card's hashCode with the id, the same id that getDiscountCard looks up. A
        // null card never matches.
        return discountCardType != null && discountCardType.hashCode() == cardTypeId;
    }

    // Session

    public Token getToken() {
        return token;
    }

    public long getUserIdFromPreferences() {
        // The id is held in Preferences, and 0 means no customer, which is the value
        // clearCustomerData writes.
        return Preferences.getUserId(context);
    }

    public boolean isLoggedIn() {
        // All three must hold: a token exists, its value is not empty, and the stored user id is
        // not 0.
        return token != null && !TextUtils.isEmpty(token.getValue()) && getUserIdFromPreferences() != 0;
    }

    public String getUUID() {
        return Preferences.getUUID(context);
    }

    /**
     * The installation id is made and stored on first read.
     */
    public void saveUUUID() {
        // The return value is dropped; the call relies only on the read.
        Preferences.getUUID(context);
    }

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        // Only one LogoutCallback is kept. Setting another replaces it, and null turns the notice
        // off.
        this.logoutCallback = logoutCallback;
    }

    public void setTokenValidationCallback(TokenValidationErrorCallback tokenValidationCallback) {
        // A single TokenValidationErrorCallback; a new one replaces the old one, and null silences
        // it.
        this.tokenValidationErrorCallback = tokenValidationCallback;
    }

    private void saveSession(Token newToken, CustomerAccount newAccount) {
        // Each half is saved only when present: an answer without a token keeps the old token, and
        // one without an account keeps the old account. The receive time stamped here is what
        // isTokenFresh measures from.
        if (newToken != null) {
            token = newToken;
            tokenReceivedAt = System.currentTimeMillis();
            Preferences.saveToken(context, newToken);
        }
        if (newAccount != null) {
            saveAccount(newAccount);
            // The user id is saved apart from the account JSON because isLoggedIn and
            // getUserIdFromPreferences read it directly.
            Preferences.saveUserId(context, newAccount.getId());
        }
    }

    private void saveAccount(CustomerAccount newAccount) {
        account = newAccount;
        // Memory and Preferences are written together, so getAccount after a restart returns this
        // account.
        Preferences.saveCustomerAccount(context, newAccount);
    }

    /**
     * A token counts as expired when it was read from an earlier launch (its age is unknown) or
     * its ttl, in minutes, is about to run out.
     */
    private boolean isTokenFresh() {
        // The token's age is unknown, so it is not fresh, and checkToken refreshes it.
        if (tokenReceivedAt == 0) {
            return false;
        }
        // A ttl of 0 or less is treated as a token that never expires.
        if (token.getTtl() <= 0) {
            return true;
        }
        // Example: a token received at time t with a ttl of 60 expires at t plus 60 minutes. It
        // stops counting as fresh at t plus 59 minutes because of the one-minute margin.
        long expiresAt = tokenReceivedAt + TimeUnit.MINUTES.toMillis(token.getTtl());
        return System.currentTimeMillis() < expiresAt - TOKEN_EXPIRY_MARGIN_MS;
    }

    public void checkToken(TokenValidationCallback callback) {
        // isLoggedIn guarantees that token is not null, which isTokenFresh relies on when it reads
        // the ttl.
        if (!isLoggedIn()) {
            // No request is made when nobody is signed in. This error goes only to the given
            // callback, not to the TokenValidationErrorCallback.
            callback.tokenValidationError(new AuthFailureError("No customer is signed in"));
        } else if (isTokenFresh()) {
            callback.tokenValidationValid();
        } else {
            refreshToken(callback);
        }
    }

    public void refreshToken(TokenValidationCallback callback) {
        // Without a refresh token nothing is sent. Both the global token-error callback and this
        // callback hear the failure, but the session is not cleared here.
        if (token == null || TextUtils.isEmpty(token.getRefreshToken())) {
            VolleyError error = new AuthFailureError("No token to refresh");
            notifyTokenError(error);
            callback.tokenValidationError(error);
            return;
        }
        // The token in hand when the request left. On failure it is compared with the current
        // token to see whether a login or another refresh has replaced it in the meantime.
        Token refreshed = token;
        JsonObject body = new JsonObject();
        body.addProperty("refresh_token", token.getRefreshToken());
        commModule.send(Request.Method.POST, NetworkConstants.REFRESH_TOKEN, body, PostLoginResponse.class, response -> {
            // The answer's token and account replace the stored ones through saveSession, which
            // skips either one when it is absent.
            saveSession(response.getToken(), response.getCustomerAccount());
            callback.tokenValidationValid();
        }, error -> {
            // The server refusing the refresh token of the session in hand means it has expired.
            if (error instanceof AuthFailureError && token == refreshed) {
                // Only an auth failure ends the session. Network and server errors keep the token,
                // so a later check can try again.
                endSession();
            }
            // Every failure, whether or not it ended the session, reaches both the global
            // token-error callback and this call's callback.
            notifyTokenError(error);
            callback.tokenValidationError(error);
        });
    }

    private void notifyTokenError(VolleyError error) {
        if (tokenValidationErrorCallback != null) {
            tokenValidationErrorCallback.onTokenValidationError(error);
        }
    }

    public void login(String email, String password, Response.Listener<PostLoginResponse> responseListener,
                      Response.ErrorListener errorListener) {
        // Builds a LoginRequest with only the email and password set and goes through the overload
        // below, so both paths save the session the same way.
        login(new LoginRequest().setEmail(email).setPassword(password), responseListener, errorListener);
    }

    public void login(LoginRequest loginRequest, Response.Listener<PostLoginResponse> responseListener,
                      Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.LOGIN, loginRequest, PostLoginResponse.class, response -> {
            // The session is saved before the listener runs, so isLoggedIn is already true inside
            // it.
            saveSession(response.getToken(), response.getCustomerAccount());
            deliver(responseListener, response);
        }, errorListener);
    }

    public void register(RegisterRequest registerRequest, Response.Listener<PostRegisterResponse> responseListener,
                         Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.REGISTER, registerRequest, PostRegisterResponse.class, response -> {
            saveSession(response.getToken(), response.getCustomerAccount());
            deliver(responseListener, response);
        }, errorListener);
    }

    public void passwordlessRequestCode(PasswordlessRequest request, Response.Listener<Void> responseListener,
                                        Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.PASSWORDLESS_REQUEST_CODE, request, Void.class,
                responseListener, errorListener);
    }

    public void passwordlessAuthorizeCode(PasswordlessRequest request, Response.Listener<Void> responseListener,
                                          Response.ErrorListener errorListener) {
        // Unlike login, authorising a passwordless code stores no session in this module; the
        // answer is read as Void.
        commModule.send(Request.Method.POST, NetworkConstants.PASSWORDLESS_AUTHORIZE_CODE, request, Void.class,
                responseListener, errorListener);
    }

    public void resetPassword(ResetPasswordRequest resetPasswordRequest, Response.Listener<PostResetPasswordResponse> listener,
                              Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.RESET_PASSWORD, resetPasswordRequest,
                PostResetPasswordResponse.class, listener, errorListener);
    }

    /**
     * A registered social account comes back with its session, which is kept.
     */
    public void socialCheck(SocialCheckRequest socialCheckRequest, Response.Listener<PostSocialCheckResponse> listener,
                            Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.SOCIAL_CHECK, socialCheckRequest, PostSocialCheckResponse.class, response -> {
            // saveSession skips null parts, so an answer without a token or an account leaves the
            // stored ones as they were.
            saveSession(response.getToken(), response.getCustomerAccount());
            deliver(listener, response);
        }, errorListener);
    }

    public void socialSignUp(RegisterSocialRequest registerSocialRequest, Response.Listener<PostSocialSignUpResponse> listener,
                             Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.SOCIAL_SIGN_UP, registerSocialRequest, PostSocialSignUpResponse.class, response -> {
            saveSession(response.getToken(), response.getCustomerAccount());
            deliver(listener, response);
        }, errorListener);
    }

    /**
     * The local session is cleared whether or not the server could be told. Signing out is not a
     * session expiry, so the LogoutCallback is not told.
     */
    public void logout(Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, NetworkConstants.LOGOUT, null, Void.class, response -> {
            // On success the local data is cleared before the caller hears of it.
            clearCustomerData();
            deliver(responseListener, response);
        }, error -> {
            // The data is cleared on failure too. The failure still reaches the global error
            // listeners, because send wraps this listener.
            clearCustomerData();
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
        });
    }

    /**
     * An expired session: its data is cleared and the screen in front says so.
     */
    private void endSession() {
        // Data is cleared first and the callback runs second, so a screen reacting to logout
        // already sees isLoggedIn as false.
        clearCustomerData();
        if (logoutCallback != null) {
            logoutCallback.logout();
        }
    }

    public void clearCustomerDataAfterDeleteAccount() {
        // Only local data is cleared here, and no LogoutCallback is called.
        clearCustomerData();
    }

    private void clearCustomerData() {
        // Everything tied to the customer is dropped. paymentProcessorTypes and
        // directoryDeliveryAddress are kept across sign-out.
        token = null;
        tokenReceivedAt = 0;
        account = null;
        customerAccountLoyalty = null;
        pointsBalance = 0;
        paymentMethods = null;
        lastAddedPaymentMethod = null;
        customerDeliveryAddresses = new ArrayList<>();
        selectedDeliveryAddress = null;
        customerDeliveryAddress = null;
        customerAccountVehicle = null;
        discountCards.clear();
        selectedDiscountCardType = null;
        // Preferences are cleared too, so the next launch does not restore the old session. The
        // user id is written as 0, which isLoggedIn reads as signed out.
        Preferences.saveToken(context, null);
        Preferences.saveDlcToken(context, null);
        Preferences.saveCustomerAccount(context, null);
        Preferences.saveUserId(context, 0L);
    }

    public void removeCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies clears every WebView cookie of the app, and flush writes the removal to
        // storage right away.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    // Account

    /**
     * The account in memory, else the one stored at the last sign-in, else null.
     */
    public CustomerAccount getAccount() {
        // Read lazily, so the account can be shown after a restart without a request. A parse
        // failure leaves it null, and the stored JSON is tried again on the next call.
        if (account == null) {
            String json = Preferences.getCustomerAccountString(context);
            if (!TextUtils.isEmpty(json)) {
                try {
                    account = gson.fromJson(json, CustomerAccount.class);
                } catch (JsonParseException e) {
                    account = null;
                }
            }
        }
        return account;
    }

    public void getAccountAsync(long customerId, Response.Listener<GetAccountResponse> responseListener,
                                Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.CUSTOMER_ACCOUNT, customerId), null, GetAccountResponse.class, response -> {
            // An answer without an account keeps the cached one.
            if (response.getCustomerAccount() != null) {
                saveAccount(response.getCustomerAccount());
            }
            deliver(responseListener, response);
        }, errorListener);
    }

    public void updateAccount(long customerId, UpdateAccountRequestBody requestBody,
                              Response.Listener<UpdateAccountResponse> listener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.PUT, format(NetworkConstants.CUSTOMER_ACCOUNT, customerId), requestBody, UpdateAccountResponse.class, response -> {
            if (response.getCustomerAccount() != null) {
                saveAccount(response.getCustomerAccount());
            }
            deliver(listener, response);
        }, errorListener);
    }

    public void deleteCustomerAccount(long customerId, Response.Listener<BaseResponse> responseListener,
                                      Response.ErrorListener errorListener) {
        // Local data is not touched here; clearCustomerDataAfterDeleteAccount does that.
        commModule.send(Request.Method.DELETE, format(NetworkConstants.CUSTOMER_ACCOUNT, customerId), null, BaseResponse.class,
                responseListener, errorListener);
    }

    public void verifyEmailUpdate(long customerId, ConfirmationCodeBody requestBody,
                                  Response.Listener<VerifyDataUpdateResponse> responseListener, Response.ErrorListener errorListener) {
        // The email and phone verifications share one handler and differ only in the endpoint.
        verifyDataUpdate(format(NetworkConstants.VERIFY_EMAIL_UPDATE, customerId), requestBody, responseListener, errorListener);
    }

    public void verifyPhoneNumberUpdate(long customerId, ConfirmationCodeBody requestBody,
                                        Response.Listener<VerifyDataUpdateResponse> responseListener, Response.ErrorListener errorListener) {
        verifyDataUpdate(format(NetworkConstants.VERIFY_PHONE_NUMBER_UPDATE, customerId), requestBody, responseListener, errorListener);
    }

    private void verifyDataUpdate(String url, ConfirmationCodeBody requestBody,
                                  Response.Listener<VerifyDataUpdateResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, url, requestBody, VerifyDataUpdateResponse.class, response -> {
            // A verification answer that carries the account replaces both the cached copy and the
            // stored one.
            if (response.getCustomerAccount() != null) {
                saveAccount(response.getCustomerAccount());
            }
            deliver(responseListener, response);
        }, errorListener);
    }

    /**
     * Sends this installation's push token so the server can reach the customer.
     */
    public void postDeviceInfoUpdate(Response.Listener<Void> responseListener, Response.ErrorListener errorListener) {
        // The body carries only the saved push token.
        DeviceInfo deviceInfo = new DeviceInfo(Preferences.getSavedFirebaseToken(context));
        commModule.send(Request.Method.POST, NetworkConstants.POST_DEVICE_INFO, deviceInfo, Void.class,
                responseListener, errorListener);
    }

    public void postCheckEmail(String email, Response.Listener<PostCheckEmailResponse> responseListener,
                               Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        // The email and phone checks each send a one-key body, and both are read as
        // PostCheckEmailResponse.
        body.addProperty("email", email);
        commModule.send(Request.Method.POST, NetworkConstants.POST_CHECK_EMAIL, body, PostCheckEmailResponse.class,
                responseListener, errorListener);
    }

    public void postCheckPhoneNumber(String phoneNumber, Response.Listener<PostCheckEmailResponse> responseListener,
                                     Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("phone_number", phoneNumber);
        commModule.send(Request.Method.POST, NetworkConstants.POST_CHECK_PHONE_NUMBER, body, PostCheckEmailResponse.class,
                responseListener, errorListener);
    }

    public void getRecaptchaResponse(Response.Listener<GetRecaptchaKeyResponse> responseListener,
                                     Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, NetworkConstants.GET_RECAPTCHA_KEY, null, GetRecaptchaKeyResponse.class,
                responseListener, errorListener);
    }

    // Loyalty, referrals and other customer data

    public CustomerAccountLoyalty getCustomerAccountLoyalty() {
        return customerAccountLoyalty;
    }

    /**
     * The customer's points, as the last loyalty account answer gave them (0 before one came).
     */
    int getPointsBalance() {
        return pointsBalance;
    }

    /**
     * Keeps the loyalty account and reads the points balance (data.customer_account_loyalty.points)
     * from the same answer.
     */
    public void getCustomerAccountLoyaltyAsync(long customerId, Response.Listener<GetCustomerAccountLoyaltyResponse> responseListener,
                                               Response.ErrorListener errorListener) {
        commModule.add(new GsonRequest<GetCustomerAccountLoyaltyResponse>(context, Request.Method.GET,
                format(NetworkConstants.GET_CUSTOMER_ACCOUNT_LOYALTY, customerId), null, null,
                GetCustomerAccountLoyaltyResponse.class, response -> {
                    // A null response leaves the loyalty account null. pointsBalance was already
                    // set in parseJson by then.
                    customerAccountLoyalty = response != null ? response.getCustomerAccountLoyalty() : null;
                    deliver(responseListener, response);
                }, commModule.wrap(errorListener)) {
            @Override
            protected GetCustomerAccountLoyaltyResponse parseJson(String json) {
                // Points are read from the raw JSON before the typed parse, so the balance is set
                // before the listener above runs.
                pointsBalance = readPoints(json);
                return super.parseJson(json);
            }
        });
    }

    private static int readPoints(String json) {
        // An empty body gives 0 points.
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        // Each level is checked to be an object before descending, and any missing or wrongly
        // typed level gives 0. Example: {"data":{"customer_account_loyalty":{"points":120}}} gives
        // 120, and {"data":null} gives 0.
        JsonElement root = JsonParser.parseString(json);
        JsonElement data = root.isJsonObject() ? root.getAsJsonObject().get("data") : null;
        JsonElement loyalty = data != null && data.isJsonObject() ? data.getAsJsonObject().get("customer_account_loyalty") : null;
        JsonElement points = loyalty != null && loyalty.isJsonObject() ? loyalty.getAsJsonObject().get("points") : null;
        return points != null && points.isJsonPrimitive() ? points.getAsInt() : 0;
    }

    public void getRewardTiersRequest(Response.Listener<RewardTiersResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, NetworkConstants.GET_REWARD_TIERS, null, RewardTiersResponse.class,
                responseListener, errorListener);
    }

    public void getReferralCode(long customerId, Response.Listener<GetReferralCodeResponse> responseListener,
                                Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_REFERRAL_CODE, customerId), null,
                GetReferralCodeResponse.class, responseListener, errorListener);
    }

    public void getChallenges(Response.Listener<GetChallengesResponse> responseListener, Response.ErrorListener errorListener) {
        commModule.add(new GetChallengesRequest(context, responseListener, commModule.wrap(errorListener)));
    }

    public void getFoodspots(long customerId, Response.Listener<GetFoodspotsResponse> responseListener,
                             Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_FOODSPOTS, customerId), null, GetFoodspotsResponse.class,
                responseListener, errorListener);
    }

    public void getAllGiftCards(long customerId, Response.Listener<GetAllGiftCardResponse> responseListener,
                                Response.ErrorListener errorListener) {
        commModule.add(new GetAllGiftCardsRequest(context, customerId, responseListener, commModule.wrap(errorListener)));
    }

    public void getOneGiftCard(long customerId, long giftCardId, Response.Listener<GetOneGiftCardResponse> responseListener,
                               Response.ErrorListener errorListener) {
        commModule.add(new GetOneGiftCardsRequest(context, customerId, giftCardId, responseListener, commModule.wrap(errorListener)));
    }

    // Payment methods

    public List<PaymentProcessor> getPaymentProcessorTypes() {
        return paymentProcessorTypes;
    }

    public void setPaymentProcessorTypes(List<PaymentProcessor> paymentProcessorTypes) {
        // Null is stored as an empty list, so addPaymentMethod can always copy the list and count
        // it.
        this.paymentProcessorTypes = paymentProcessorTypes != null ? paymentProcessorTypes : new ArrayList<>();
    }

    public List<PaymentMethod> getPaymentMethods() {
        // Returns the cached list itself, which is null before the first load.
        return paymentMethods;
    }

    public PaymentMethod getLastAddedPaymentMethod() {
        return lastAddedPaymentMethod;
    }

    public void getPaymentMethodsAsync(long customerId, Response.Listener<GetPaymentMethodResponse> responseListener,
                                       Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.PAYMENT_METHODS, customerId), null, GetPaymentMethodResponse.class, response -> {
            // The server's list replaces the cache, and the device-only methods are merged back in
            // before the listener sees it.
            paymentMethods = response.getStoredPaymentMethod();
            keepDeviceDefaultMethod();
            deliver(responseListener, response);
        }, errorListener);
    }

    /**
     * Turns the non-card method on and makes it the customer's default, and no other.
     */
    public void addPaymentMethod(PaymentMethod.Type type) {
        // Every type is visited so that exactly one default flag ends up true. Passing IDEAL
        // clears the PayPal, cash and other flags and sets IDEAL's.
        for (PaymentMethod.Type candidate : PaymentMethod.Type.values()) {
            setDefaultPaymentMethod(candidate, candidate == type);
        }
        // The type is enabled after the flags are set, and then the cached list is rebuilt to show
        // it. With no list loaded yet, nothing visible changes until the next fetch.
        Preferences.enable(context, type, true);
        keepDeviceDefaultMethod();
    }

    /**
     * A non-card method is kept on this device only: the list gets each one turned on here, the
     * default one as the chosen method, also when the server's list replaces it.
     */
    private void keepDeviceDefaultMethod() {
        // With no list loaded there is nothing to merge into.
        if (paymentMethods == null) {
            return;
        }
        for (PaymentMethod.Type type : PaymentMethod.Type.values()) {
            // Card types, and methods not enabled on this device, are skipped.
            if (PaymentMethod.isNonCreditCardPaymentMethod(type) && Preferences.isEnabled(context, type)) {
                boolean isDefault = Preferences.isDefault(context, type);
                // Entries without an id are the device-only ones. Removing the old entry of this
                // type first keeps repeated calls from adding duplicates.
                paymentMethods.removeIf(method -> method.getId() == null && method.getPaymentMethodType() == type);
                for (PaymentMethod paymentMethod : paymentMethods) {
                    // When this type is the default, every other entry loses its preselection, so
                    // only one stays chosen. Otherwise their flags are left as they are.
                    paymentMethod.setPreselected(paymentMethod.isPreselected() && !isDefault);
                }
                PaymentMethod kept = new PaymentMethod(type);
                kept.setPreselected(isDefault);
                // The device entry is added at the end, after the server's methods.
                paymentMethods.add(kept);
            }
        }
    }

    private void setDefaultPaymentMethod(PaymentMethod.Type type, boolean isDefault) {
        // Each type maps to its own Preferences flag. A type without a case falls to default and
        // keeps no flag.
        switch (type) {
            case PAY_PAL:
                Preferences.setPayPalDefault(context, isDefault);
                break;
            case MERCADO_PAGO:
                Preferences.setMercadoPagoDefault(context, isDefault);
                break;
            case IDEAL:
                Preferences.setIdealDefault(context, isDefault);
                break;
            case CASH_PAYMENT:
                Preferences.setCashDefault(context, isDefault);
                break;
            case BANK:
                Preferences.setBankDefault(context, isDefault);
                break;
            case TRANSFER:
                Preferences.setTransferDefault(context, isDefault);
                break;
            case USSD:
                Preferences.setUSSDDefault(context, isDefault);
                break;
            case VISAQR:
                Preferences.setVisaQRDefault(context, isDefault);
                break;
            case PAYMAYA:
                Preferences.setPayMayaDefault(context, isDefault);
                break;
            case GCASH:
                Preferences.setGcashDefault(context, isDefault);
                break;
            case GOOGLE_PAY:
                Preferences.setGooglePayDefault(context, isDefault);
                break;
            case UNTOKENIZED_CREDIT_CARD:
                Preferences.setCreditCardDefault(context, isDefault);
                break;
            case GIFT_CARD:
                Preferences.setGiftCardDefault(context, isDefault);
                break;
            case MOBILE_PAYMENT_P2C:
                Preferences.setMobilePaymentP2CDefault(context, isDefault);
                break;
            case MOBILE_PAYMENT_C2P:
                Preferences.setMobilePaymentC2PDefault(context, isDefault);
                break;
            case ZELLE:
                Preferences.setZelleDefault(context, isDefault);
                break;
            case IMMEDIATE_CREDIT:
                Preferences.setImmediateCreditDefault(context, isDefault);
                break;
            case BANPLUS_PAY:
                Preferences.setBanPlusPayDefault(context, isDefault);
                break;
            case DEPOSIT:
                Preferences.setDepositDefault(context, isDefault);
                break;
            default:
                break;
        }
    }

    /**
     * Forgets a non-card method kept only on this device.
     */
    public void deletePaymentMethod(PaymentMethod.Type type) {
        // Removes only the Preferences record. The cached paymentMethods list keeps its entry
        // until the list is fetched again.
        Preferences.deleteAlternativePaymentMethod(context, type);
    }

    public void deletePaymentMethod(long storedPaymentMethodId, Response.Listener<Void> successListener,
                                    Response.ErrorListener errorListener) {
        // Uses the stored user id, which is 0 after sign-out.
        deletePaymentMethod(getUserIdFromPreferences(), storedPaymentMethodId, successListener, errorListener);
    }

    public void deletePaymentMethod(long customerId, long storedPaymentMethodId, Response.Listener<Void> successListener,
                                    Response.ErrorListener errorListener) {
        commModule.send(Request.Method.DELETE, format(NetworkConstants.PAYMENT_METHOD, customerId, storedPaymentMethodId), null, Void.class, response -> {
            if (paymentMethods != null) {
                List<PaymentMethod> remaining = new ArrayList<>();
                for (PaymentMethod paymentMethod : paymentMethods) {
                    // Device-only entries with a null id are always kept; the others survive
                    // unless their id equals the deleted one. The cache is rebuilt as a new list
                    // rather than edited in place.
                    if (paymentMethod.getId() == null || paymentMethod.getId() != storedPaymentMethodId) {
                        remaining.add(paymentMethod);
                    }
                }
                paymentMethods = remaining;
            }
            deliver(successListener, response);
        }, errorListener);
    }

    /**
     * Tokens the processors hand out for adding a payment method; a null customerId means the
     * signed-in customer.
     */
    public void getGenerateTokens(Response.Listener<GetGenerateTokensResponse> responseListener, Response.ErrorListener errorListener,
                                  Long customerId, boolean isCyberSource) {
        // A null customerId falls back to the stored user id, which is 0 when signed out.
        long id = customerId != null ? customerId : getUserIdFromPreferences();
        // isCyberSource is formatted into the path too, with Locale.US like the id.
        commModule.send(Request.Method.GET, format(NetworkConstants.GET_GENERATE_TOKENS, id, isCyberSource), null,
                GetGenerateTokensResponse.class, responseListener, errorListener);
    }

    /**
     * Stores a card. A card already held by a processor's hosted page is stored with its token.
     * Otherwise every configured processor tokenizes it; a processor asking for 3-D Secure is
     * handed to the callback, and the card is stored once every processor has given its token
     * (see proceedToFinalizeAddingPaymentMethod).
     */
    public void addPaymentMethod(Context context, long userId, CreditCard creditCard, PaymentProcessorsCallback callback) {
        // The last four digits and the MM/YY expiry are set up front for both paths below.
        AddPaymentMethodRequest.Builder builder = new AddPaymentMethodRequest.Builder()
                .setPaymentMethodType(creditCard.getType())
                .setLastFourDigits(lastFourDigits(creditCard.getCardNumber()))
                .setExpirationDate(expirationDate(creditCard));
        if (!TextUtils.isEmpty(creditCard.getCardToken())) {
            // A one-time token is preferred over the card token when both exist. The processor
            // type is AURUS either way.
            builder.setToken(TextUtils.isEmpty(creditCard.getOneTimeToken()) ? creditCard.getCardToken() : creditCard.getOneTimeToken(),
                    PaymentProcessorType.AURUS);
            postPaymentMethod(userId, builder.build(), callback);
            return;
        }
        // A copy, so calling setPaymentProcessorTypes while requests are in flight cannot change
        // the number the latch was built for.
        List<PaymentProcessor> processors = new ArrayList<>(paymentProcessorTypes);
        // One count per processor; the card is stored when the last count is taken down.
        CountDownLatch latch = new CountDownLatch(processors.size());
        // With no processors there is nothing to tokenize, so the card is stored at once with no
        // processor token.
        if (processors.isEmpty()) {
            postPaymentMethod(userId, builder.build(), callback);
            return;
        }
        // Shared by all processor callbacks. The first error is reported once, and any later
        // successes are then ignored.
        AtomicBoolean failed = new AtomicBoolean(false);
        for (PaymentProcessor processor : processors) {
            // Each processor gets its own body: the card as JSON plus that processor's id.
            JsonElement body = gson.toJsonTree(creditCard);
            body.getAsJsonObject().addProperty("payment_processor_id", processor.getId());
            commModule.send(Request.Method.POST, format(NetworkConstants.TOKENIZE_PAYMENT_METHOD, userId), body,
                    AuthTokenizationResponse.class, response -> {
                        if (failed.get()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(response.getApprovalAction())) {
                            // A processor that needs 3-D Secure hands the latch and the builder to
                            // the callback. The card is stored only after the callback's flow
                            // calls proceedToFinalizeAddingPaymentMethod for that processor.
                            callback.on3DSTokenizationFlowRequest(response.getApprovalAction(), latch, builder);
                        } else {
                            // The token is recorded on the shared builder under this processor's
                            // type before this processor is counted.
                            builder.setToken(response.getToken(), processor.getType());
                            proceedToFinalizeAddingPaymentMethod(userId, latch, builder, callback);
                        }
                    }, error -> {
                        // compareAndSet makes sure onError runs only once, even when several
                        // processors fail.
                        if (failed.compareAndSet(false, true)) {
                            callback.onError(error);
                        }
                    });
        }
    }

    /**
     * Counts one processor as done; the last one stores the card.
     */
    public void proceedToFinalizeAddingPaymentMethod(long userId, CountDownLatch latch, AddPaymentMethodRequest.Builder requestBuilder,
                                                     PaymentProcessorsCallback paymentProcessorsCallback) {
        boolean last;
        // Reading the count and counting down happen under one lock, so when two processors finish
        // together only one of them sees a count of 1. Example: with 3 processors, the third call
        // finds 1, counts down to 0 and posts the card.
        synchronized (latch) {
            last = latch.getCount() == 1;
            latch.countDown();
        }
        if (last) {
            // Only the last caller posts; the earlier ones only count down.
            postPaymentMethod(userId, requestBuilder.build(), paymentProcessorsCallback);
        }
    }

    private void postPaymentMethod(long userId, AddPaymentMethodRequest request, PaymentProcessorsCallback callback) {
        commModule.send(Request.Method.POST, format(NetworkConstants.PAYMENT_METHODS, userId), request, GetPaymentMethodResponse.class, response -> {
            // Ids cached before the call. Any id in the new list that is not among them is taken
            // as the added method.
            Set<Long> knownIds = new HashSet<>();
            if (paymentMethods != null) {
                for (PaymentMethod paymentMethod : paymentMethods) {
                    knownIds.add(paymentMethod.getId());
                }
            }
            paymentMethods = response.getStoredPaymentMethod();
            lastAddedPaymentMethod = null;
            if (paymentMethods != null) {
                for (PaymentMethod paymentMethod : paymentMethods) {
                    if (!knownIds.contains(paymentMethod.getId())) {
                        // When several ids are new, the last one in list order wins. Example:
                        // cached ids 5 and 7 and a new list of 5, 7, 9 give 9. With no list
                        // cached, every entry is new and the last one is chosen.
                        lastAddedPaymentMethod = paymentMethod;
                    }
                }
            }
            // Device-only methods are merged back only after the new method was found, so they can
            // never be picked as the added card.
            keepDeviceDefaultMethod();
            // onSuccess comes after the cache update, so the callback can already read
            // getLastAddedPaymentMethod.
            callback.onSuccess();
        }, callback::onError);
    }

    private static String lastFourDigits(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }
        // Every non-digit is removed first, so "4111 1111 1111 1234" gives "1234". A number of
        // four digits or fewer is returned whole.
        String digits = cardNumber.replaceAll("\\D", "");
        return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
    }

    /**
     * MM/YY, or null when the card has no expiry.
     */
    private static String expirationDate(CreditCard creditCard) {
        if (TextUtils.isEmpty(creditCard.getExpirationMonth()) || TextUtils.isEmpty(creditCard.getExpirationYear())) {
            return null;
        }
        // A one-digit month gets a leading zero, and a year string longer than two characters
        // keeps only its last two. Month "3" and year "31" give "03/31".
        String month = creditCard.getExpirationMonth().length() == 1 ? "0" + creditCard.getExpirationMonth() : creditCard.getExpirationMonth();
        String year = creditCard.getExpirationYear();
        return month + "/" + (year.length() > 2 ? year.substring(year.length() - 2) : year);
    }

    /**
     * Posts the approval to the url the processor named; the answer's data.payment_token is the
     * token handed on.
     */
    public void postApprovalUrl(ApprovalRequestBody approvalRequestBody, String url, Response.Listener<PaymentToken> responseListener,
                                Response.ErrorListener errorListener) {
        commModule.add(new GsonRequest<PaymentToken>(context, Request.Method.POST, url, approvalRequestBody, null,
                PaymentToken.class, responseListener, commModule.wrap(errorListener)) {
            @Override
            protected PaymentToken parseJson(String json) {
                // An empty body hands a null token to the listener instead of an error.
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                JsonElement root = JsonParser.parseString(json);
                // Only data.payment_token is parsed. A missing value or a JSON null also gives
                // null.
                JsonElement data = root.isJsonObject() ? root.getAsJsonObject().get("data") : null;
                JsonElement paymentToken = data != null && data.isJsonObject() ? data.getAsJsonObject().get("payment_token") : null;
                return paymentToken == null || paymentToken.isJsonNull() ? null : GSON.fromJson(paymentToken, PaymentToken.class);
            }
        });
    }

    // Delivery addresses

    public DeliveryAddress getSelectedDeliveryAddress() {
        return selectedDeliveryAddress;
    }

    public void setSelectedDeliveryAddress(DeliveryAddress selectedDeliveryAddress) {
        this.selectedDeliveryAddress = selectedDeliveryAddress;
    }

    public DeliveryAddress getCustomerDeliveryAddress() {
        return customerDeliveryAddress;
    }

    public void setCustomerDeliveryAddress(DeliveryAddress customerDeliveryAddress) {
        this.customerDeliveryAddress = customerDeliveryAddress;
    }

    public DeliveryAddress getDirectoryDeliveryAddress() {
        return directoryDeliveryAddress;
    }

    public void setDirectoryDeliveryAddress(DeliveryAddress directoryDeliveryAddress) {
        this.directoryDeliveryAddress = directoryDeliveryAddress;
    }

    public List<DeliveryAddress> getCustomerDeliveryAddresses() {
        // Returns the live list, so changes made through it change the cache.
        return customerDeliveryAddresses;
    }

    public DeliveryAddress getCustomerDeliveryAddressById(String id) {
        for (DeliveryAddress deliveryAddress : customerDeliveryAddresses) {
            // Compared through String.valueOf, so a String id such as "42" matches an address
            // whose id is 42.
            if (String.valueOf(deliveryAddress.getId()).equals(id)) {
                return deliveryAddress;
            }
        }
        return null;
    }

    /**
     * Replaces the stored address with the same id; an unknown id changes nothing.
     */
    public void updateCustomerDeliveryAddressById(DeliveryAddress deliveryAddress) {
        if (deliveryAddress == null) {
            return;
        }
        for (int i = 0; i < customerDeliveryAddresses.size(); i++) {
            if (customerDeliveryAddresses.get(i).getId() == deliveryAddress.getId()) {
                customerDeliveryAddresses.set(i, deliveryAddress);
                return;
            }
        }
    }

    public void getCustomerDeliveryAddresses(long customerId, Response.Listener<GetCustomerDeliveryAddressesResponse> responseListener,
                                             Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.DELIVERY_ADDRESSES, customerId), null,
                GetCustomerDeliveryAddressesResponse.class, response -> {
                    // Copied into a new ArrayList so that the store, update and delete handlers
                    // can change it in place. A missing list becomes an empty one.
                    customerDeliveryAddresses = response.getDeliveryAddresses() != null
                            ? new ArrayList<>(response.getDeliveryAddresses()) : new ArrayList<>();
                    deliver(responseListener, response);
                }, errorListener);
    }

    public void postStoreCustomerDeliveryAddress(long customerId, StoreCustomerDeliveryAddressRequest requestBody,
                                                 Response.Listener<PostStoreCustomerDeliveryAddressResponse> responseListener,
                                                 Response.ErrorListener errorListener) {
        commModule.send(Request.Method.POST, format(NetworkConstants.DELIVERY_ADDRESSES, customerId), requestBody,
                PostStoreCustomerDeliveryAddressResponse.class, response -> {
                    if (response.getDeliveryAddress() != null) {
                        // The new address is appended to the cache only when the answer includes
                        // it.
                        customerDeliveryAddresses.add(response.getDeliveryAddress());
                    }
                    deliver(responseListener, response);
                }, errorListener);
    }

    public void updateCustomerDeliveryAddress(long customerId, String customerAddressId, StoreCustomerDeliveryAddressRequest requestBody,
                                              Response.Listener<PostStoreCustomerDeliveryAddressResponse> responseListener,
                                              Response.ErrorListener errorListener) {
        commModule.send(Request.Method.PUT, format(NetworkConstants.DELIVERY_ADDRESS, customerId, customerAddressId), requestBody,
                PostStoreCustomerDeliveryAddressResponse.class, response -> {
                    // The cache entry with the same id is replaced by the address from the answer.
                    // A null or unknown address leaves the cache as it is.
                    updateCustomerDeliveryAddressById(response.getDeliveryAddress());
                    deliver(responseListener, response);
                }, errorListener);
    }

    public void deleteCustomerDeliveryAddress(long customerId, String customerAddressId, StoreCustomerDeliveryAddressRequest requestBody,
                                              Response.Listener<PostStoreCustomerDeliveryAddressResponse> responseListener,
                                              Response.ErrorListener errorListener) {
        commModule.send(Request.Method.DELETE, format(NetworkConstants.DELIVERY_ADDRESS, customerId, customerAddressId), requestBody,
                PostStoreCustomerDeliveryAddressResponse.class, response -> {
                    // The cached address is looked up by the same id that was sent in the path,
                    // and removed only after the server has answered with success.
                    DeliveryAddress removed = getCustomerDeliveryAddressById(customerAddressId);
                    if (removed != null) {
                        customerDeliveryAddresses.remove(removed);
                    }
                    deliver(responseListener, response);
                }, errorListener);
    }

    // Vehicle

    public Vehicle getCustomerAccountVehicle() {
        return customerAccountVehicle;
    }

    public void getCustomerAccountVehicle(long customerId, Response.Listener<GetCustomerAccountVehicleResponse> responseListener,
                                          Response.ErrorListener errorListener) {
        commModule.send(Request.Method.GET, format(NetworkConstants.VEHICLES, customerId), null,
                GetCustomerAccountVehicleResponse.class, response -> {
                    // Replaces the cached vehicle, with null when the answer has none.
                    customerAccountVehicle = response.getCustomerAccountVehicle();
                    deliver(responseListener, response);
                }, errorListener);
    }

    public void postCustomerAccountVehicle(long customerId, SaveCustomerVehicleRequestBody requestBody,
                                           Response.Listener<SaveCustomerAccountVehicleResponse> responseListener,
                                           Response.ErrorListener errorListener) {
        // A POST to the collection creates a vehicle, and the PUT below with a vehicle id updates
        // one. Both refresh the cache the same way.
        saveVehicle(Request.Method.POST, format(NetworkConstants.VEHICLES, customerId), requestBody, responseListener, errorListener);
    }

    public void putCustomerAccountVehicle(long customerId, long vehicleId, SaveCustomerVehicleRequestBody requestBody,
                                          Response.Listener<SaveCustomerAccountVehicleResponse> responseListener,
                                          Response.ErrorListener errorListener) {
        saveVehicle(Request.Method.PUT, format(NetworkConstants.VEHICLE, customerId, vehicleId), requestBody, responseListener, errorListener);
    }

    private void saveVehicle(int method, String url, SaveCustomerVehicleRequestBody requestBody,
                             Response.Listener<SaveCustomerAccountVehicleResponse> responseListener,
                             Response.ErrorListener errorListener) {
        commModule.send(method, url, requestBody, SaveCustomerAccountVehicleResponse.class, response -> {
            customerAccountVehicle = response.getCustomerAccountVehicle();
            deliver(responseListener, response);
        }, errorListener);
    }

    // Discount cards (kept on this device for the current session)

    public List<DiscountCardType> getDiscountCards() {
        return discountCards;
    }

    /**
     * By card name, then by the first filled-in field.
     */
    public List<DiscountCardType> getDiscountCardsSorted() {
        List<DiscountCardType> sorted = new ArrayList<>(discountCards);
        // Sorts a copy, so the stored list keeps its insertion order. Null names and values count
        // as empty, so they sort first. Names ignore case and the second key does not; for
        // example, "bonus" comes before "Club".
        Collections.sort(sorted, Comparator
                .comparing((DiscountCardType card) -> card.getName() != null ? card.getName() : "", String.CASE_INSENSITIVE_ORDER)
                .thenComparing(card -> card.getFirstFieldValue() != null ? card.getFirstFieldValue() : ""));
        return sorted;
    }

    public void addDiscountCard(DiscountCardType discountCard) {
        if (discountCard != null) {
            // Null is ignored, but the same card can be added twice.
            discountCards.add(discountCard);
        }
    }

    public void deleteDiscountCard(DiscountCardType discountCard) {
        // Removes the first element equal to the card, as DiscountCardType's equals decides.
        discountCards.remove(discountCard);
    }

    public void clearDiscountCards() {
        discountCards.clear();
    }

    /**
     * The saved card with this id (its hash code, as the card list sends it), or null.
     */
    public DiscountCardType getDiscountCard(int discountCardId) {
        // Returns the first match in insertion order.
        return discountCards.stream()
                .filter(new CustomerModuleDiscountCardPredicate(discountCardId))
                .findFirst()
                .orElse(null);
    }

    public DiscountCardType getSelectedDiscountCardType() {
        return selectedDiscountCardType;
    }

    public void setSelectedDiscountCardType(DiscountCardType selectedDiscountCardType) {
        this.selectedDiscountCardType = selectedDiscountCardType;
    }

    private static String format(String path, Object... args) {
        // Locale.US keeps ids in ASCII digits in every path, whatever the device locale.
        return String.format(Locale.US, path, args);
    }

    private static <T> void deliver(Response.Listener<T> listener, T response) {
        // Listeners are optional throughout this class. A null one is skipped after the cache has
        // already been updated.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
