/*
 * Keeps SDK state across launches in one private SharedPreferences file, reached through get with
 * the application context, so every caller shares the same data. Plain values use the matching
 * typed getter and setter. Objects go through putObject and getObject as Gson JSON, where null
 * removes the key and unreadable JSON reads as null. Enums are stored by name and read back with a
 * fallback. Flags held per item, such as a payment method's default and enabled state or the
 * orders of each travel type, use a key prefix joined to the enum name. Every write uses apply, so
 * it shows at once in memory and reaches disk later.
 */
package com.dorrifen.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorrifen.sdk.models.CustomerAccount;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.OptinStatus;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.Token;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DiscountRedeemResponse;
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.ManualLocation;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Values the SDK keeps between launches, in one SharedPreferences file. Objects are stored as
 * their Gson JSON.
 */
public class Preferences {

    /**
     * Every key below lives in this one file; another name would start empty and leave the stored
     * values behind.
     */
    private static final String PREFERENCES_NAME = "menu_preferences";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_DLC_TOKEN = "dlc_token";
    private static final String KEY_CUSTOMER_ACCOUNT = "customer_account";
    private static final String KEY_UUID = "device_uuid";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    private static final String KEY_FACEBOOK_ID = "facebook_id";
    private static final String KEY_OPTIN_PUSH = "optin_status_push_notifications";
    private static final String KEY_OPTIN_EMAIL = "optin_status_email";
    private static final String KEY_ONBOARD_SHOWN = "onboard_shown";
    private static final String KEY_LOCATION_PERMISSION_DONE = "location_permission_done";
    private static final String KEY_MANUAL_LOCATION = "manual_location";
    private static final String KEY_SMART_ORDER_ENABLED = "smart_order_enabled";
    private static final String KEY_SMART_ORDER_TRAVEL_TYPE = "smart_order_travel_type";
    /**
     * A prefix: the full key adds the TravelType name and holds a string set of order ids.
     */
    private static final String KEY_SMART_ORDER_TRAVEL_TYPE_ORDERS = "smart_order_travel_type_orders_";
    private static final String KEY_ACTIVE_REDEMPTION_CODE = "active_redemption_code";
    private static final String KEY_ACTIVE_REDEMPTION_CODE_TYPE = "active_redemption_code_type";
    private static final String KEY_ACTIVE_CREDIT_AMOUNT = "active_credit_amount";
    private static final String KEY_ACTIVE_DISCOUNT = "active_discount";
    private static final String KEY_VERIFICATION_ATTEMPT_TIME = "verification_attempt_time";
    private static final String KEY_VERIFICATION_ATTEMPT_DELAY = "verification_attempt_delay";
    private static final String KEY_THREE_D_SECURE_STARTED = "three_d_secure_flow_started_time";
    private static final String KEY_LAST_UPDATE_STRING_RESOURCES = "last_date_update_string_resources";
    private static final String KEY_LAST_UPDATE_HOME_CONFIG = "last_date_update_home_config";
    private static final String KEY_LAST_UPDATE_BRAND_RESOURCES = "last_date_update_brand_resources";
    private static final String KEY_HOME_CONFIG = "home_config";
    private static final String KEY_BRAND_CONFIG = "brand_config";
    /**
     * A prefix: for PAY_PAL the key is "payment_method_default_PAY_PAL"; the enabled flag follows
     * the same pattern.
     */
    private static final String KEY_PAYMENT_METHOD_DEFAULT = "payment_method_default_";
    private static final String KEY_PAYMENT_METHOD_ENABLED = "payment_method_enabled_";

    /**
     * Type of the active redemption code, as isActiveRedemptionCodeForDiscount returns it.
     */
    public static final int REDEMPTION_CODE_NONE = 0;
    public static final int REDEMPTION_CODE_REWARD = 1;
    public static final int REDEMPTION_CODE_OFFER = 2;
    public static final int REDEMPTION_CODE_CREDIT = 3;

    /**
     * One Gson instance is shared by all calls; Gson objects can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    private Preferences() {
    }

    /**
     * Android caches SharedPreferences by name, so calling this for every read and write returns
     * the same instance.
     */
    private static SharedPreferences get(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void putObject(Context context, String key, Object value) {
        // null removes the key instead of storing JSON, so getObject then returns null.
        if (value == null) {
            get(context).edit().remove(key).apply();
        } else {
            get(context).edit().putString(key, GSON.toJson(value)).apply();
        }
    }

    private static <T> T getObject(Context context, String key, Class<T> type) {
        String json = get(context).getString(key, null);
        // A missing key or an empty string gives null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    // Customer

    public static long getUserId(Context context) {
        // 0 when no user id was ever saved.
        return get(context).getLong(KEY_USER_ID, 0L);
    }

    public static void saveUserId(Context context, long userId) {
        get(context).edit().putLong(KEY_USER_ID, userId).apply();
    }

    public static Token getToken(Context context) {
        return getObject(context, KEY_TOKEN, Token.class);
    }

    public static void saveToken(Context context, Token token) {
        putObject(context, KEY_TOKEN, token);
    }

    public static Token getDlcToken(Context context) {
        return getObject(context, KEY_DLC_TOKEN, Token.class);
    }

    public static void saveDlcToken(Context context, Token token) {
        putObject(context, KEY_DLC_TOKEN, token);
    }

    /**
     * The signed-in customer's account as JSON, or null when none is stored.
     */
    public static String getCustomerAccountString(Context context) {
        // Raw text that saveCustomerAccount writes through putObject; the caller does the parsing.
        return get(context).getString(KEY_CUSTOMER_ACCOUNT, null);
    }

    public static void saveCustomerAccount(Context context, CustomerAccount account) {
        putObject(context, KEY_CUSTOMER_ACCOUNT, account);
    }

    /**
     * A random id made on first use and kept for this installation.
     */
    public static synchronized String getUUID(Context context) {
        // synchronized makes the read and the create one step within this process, so two threads
        // cannot each make a different id. apply updates memory at once, so the next call reads
        // the new id.
        String uuid = get(context).getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            get(context).edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String getSavedFirebaseToken(Context context) {
        // Gives "" rather than null when no token is stored.
        return get(context).getString(KEY_FIREBASE_TOKEN, "");
    }

    public static void saveFirebaseToken(Context context, String token) {
        get(context).edit().putString(KEY_FIREBASE_TOKEN, token).apply();
    }

    public static void saveUserFacebookId(Context context, String facebookId) {
        get(context).edit().putString(KEY_FACEBOOK_ID, facebookId).apply();
    }

    // Opt-ins and permissions

    /**
     * PENDING until the customer answers.
     */
    public static OptinStatus getPushNotificationOptInStatus(Context context) {
        return readOptinStatus(context, KEY_OPTIN_PUSH);
    }

    /**
     * A null status is written as null, which removes the key, so the next read returns PENDING.
     */
    public static void savePushNotificationsOptInStatus(Context context, OptinStatus status) {
        get(context).edit().putString(KEY_OPTIN_PUSH, status != null ? status.name() : null).apply();
    }

    public static OptinStatus getEmailOptInStatus(Context context) {
        return readOptinStatus(context, KEY_OPTIN_EMAIL);
    }

    public static void saveEmailOptInStatus(Context context, OptinStatus status) {
        get(context).edit().putString(KEY_OPTIN_EMAIL, status != null ? status.name() : null).apply();
    }

    private static OptinStatus readOptinStatus(Context context, String key) {
        String name = get(context).getString(key, null);
        if (name != null) {
            try {
                return OptinStatus.valueOf(name);
            } catch (IllegalArgumentException e) {
                // An unknown stored name counts as not answered.
            }
        }
        return OptinStatus.PENDING;
    }

    public static boolean isOnboardShown(Context context) {
        return get(context).getBoolean(KEY_ONBOARD_SHOWN, false);
    }

    public static void setOnboardShown(Context context, boolean shown) {
        get(context).edit().putBoolean(KEY_ONBOARD_SHOWN, shown).apply();
    }

    public static boolean isLocationPermissionDone(Context context) {
        return get(context).getBoolean(KEY_LOCATION_PERMISSION_DONE, false);
    }

    public static void setLocationPermissionDone(Context context, boolean done) {
        get(context).edit().putBoolean(KEY_LOCATION_PERMISSION_DONE, done).apply();
    }

    public static ManualLocation getManualLocation(Context context) {
        return getObject(context, KEY_MANUAL_LOCATION, ManualLocation.class);
    }

    /**
     * A null location clears the stored one.
     */
    public static void saveManualLocation(Context context, ManualLocation manualLocation) {
        putObject(context, KEY_MANUAL_LOCATION, manualLocation);
    }

    // Smart orders

    public static boolean isSmartOrderEnabled(Context context) {
        return get(context).getBoolean(KEY_SMART_ORDER_ENABLED, false);
    }

    public static void setSmartOrderEnabled(Context context, boolean enabled) {
        get(context).edit().putBoolean(KEY_SMART_ORDER_ENABLED, enabled).apply();
    }

    /**
     * The travel type last chosen, or null when none was chosen.
     */
    public static TravelTypeModel.TravelType getSmartOrderTravelType(Context context) {
        // A missing or unknown name gives null through travelTypeOf.
        return travelTypeOf(get(context).getString(KEY_SMART_ORDER_TRAVEL_TYPE, null));
    }

    public static void setSmartOrderTravelType(Context context, TravelTypeModel.TravelType travelType) {
        get(context).edit().putString(KEY_SMART_ORDER_TRAVEL_TYPE, travelType != null ? travelType.name() : null).apply();
    }

    /**
     * Remembers the travel type of a tracked order. Orders are kept in one set per travel type.
     */
    public static void setSmartOrderTravelType(Context context, long orderId, TravelTypeModel.TravelType travelType) {
        // The order is first removed from the set of every other type, so it sits in at most one
        // set and getSmartOrderTravelTypeById finds only one match. travelType must not be null,
        // because its name builds the key.
        for (TravelTypeModel.TravelType type : TravelTypeModel.TravelType.values()) {
            if (type != travelType) {
                removeSmartOrderTravelType(context, orderId, type);
            }
        }
        // The set from getStringSet must not be changed in place, so a copy is edited and written
        // back. Example: {"12"} with order 34 becomes {"12","34"}.
        Set<String> orders = new HashSet<>(get(context).getStringSet(KEY_SMART_ORDER_TRAVEL_TYPE_ORDERS + travelType.name(), new HashSet<>()));
        orders.add(String.valueOf(orderId));
        get(context).edit().putStringSet(KEY_SMART_ORDER_TRAVEL_TYPE_ORDERS + travelType.name(), orders).apply();
    }

    /**
     * The travel type stored for an order, or null.
     */
    public static TravelTypeModel.TravelType getSmartOrderTravelTypeById(Context context, long orderId) {
        String id = String.valueOf(orderId);
        // The types are checked in declaration order, and the first set that holds the id decides.
        for (TravelTypeModel.TravelType type : TravelTypeModel.TravelType.values()) {
            Set<String> orders = get(context).getStringSet(KEY_SMART_ORDER_TRAVEL_TYPE_ORDERS + type.name(), null);
            if (orders != null && orders.contains(id)) {
                return type;
            }
        }
        return null;
    }

    public static void removeSmartOrderTravelType(Context context, long orderId, TravelTypeModel.TravelType travelType) {
        String key = KEY_SMART_ORDER_TRAVEL_TYPE_ORDERS + travelType.name();
        Set<String> orders = get(context).getStringSet(key, null);
        // A write happens only when the id is present, so removing an unknown order changes
        // nothing.
        if (orders != null && orders.contains(String.valueOf(orderId))) {
            // Edits a copy for the same reason as at 898.
            Set<String> remaining = new HashSet<>(orders);
            remaining.remove(String.valueOf(orderId));
            get(context).edit().putStringSet(key, remaining).apply();
        }
    }

    /**
     * A name that no longer matches a constant gives null instead of throwing.
     */
    private static TravelTypeModel.TravelType travelTypeOf(String name) {
        if (name == null) {
            return null;
        }
        try {
            return TravelTypeModel.TravelType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Active redemption code (reward, offer or credit waiting at the cash register)

    public static DiscountRedeemResponse getActiveCreditRedemptionCode(Context context) {
        return getObject(context, KEY_ACTIVE_REDEMPTION_CODE, DiscountRedeemResponse.class);
    }

    public static void saveActiveCreditRedemptionCode(Context context, DiscountRedeemResponse redeemResponse) {
        putObject(context, KEY_ACTIVE_REDEMPTION_CODE, redeemResponse);
    }

    /**
     * What the active redemption code is for: REDEMPTION_CODE_REWARD (1), REDEMPTION_CODE_OFFER
     * (2), REDEMPTION_CODE_CREDIT (3), or REDEMPTION_CODE_NONE (0).
     */
    public static int isActiveRedemptionCodeForDiscount(Context context) {
        // REDEMPTION_CODE_NONE when no type was ever saved.
        return get(context).getInt(KEY_ACTIVE_REDEMPTION_CODE_TYPE, REDEMPTION_CODE_NONE);
    }

    public static void saveActiveRedemptionCodeType(Context context, int type) {
        get(context).edit().putInt(KEY_ACTIVE_REDEMPTION_CODE_TYPE, type).apply();
    }

    public static double getActiveCreditAmount(Context context) {
        // SharedPreferences has no double type, so the amount is stored as its IEEE 754 bits in a
        // long. The round trip is exact, so 12.5 reads back as 12.5, and a missing key reads as
        // 0.0.
        return Double.longBitsToDouble(get(context).getLong(KEY_ACTIVE_CREDIT_AMOUNT, Double.doubleToLongBits(0d)));
    }

    public static void saveActiveCreditAmount(Context context, double amount) {
        get(context).edit().putLong(KEY_ACTIVE_CREDIT_AMOUNT, Double.doubleToLongBits(amount)).apply();
    }

    public static Discount getActiveDiscount(Context context) {
        return getObject(context, KEY_ACTIVE_DISCOUNT, Discount.class);
    }

    public static void saveActiveDiscount(Context context, Discount discount) {
        putObject(context, KEY_ACTIVE_DISCOUNT, discount);
    }

    // Verification codes and 3-D Secure

    /**
     * Time of the last verification code request in millis, or -1 when reset or never set.
     */
    public static long getVerificationAttemptTime(Context context) {
        // The default of -1 tells "never set" apart from a real time, including 0.
        return get(context).getLong(KEY_VERIFICATION_ATTEMPT_TIME, -1L);
    }

    public static void saveVerificationAttemptTime(Context context, long time) {
        get(context).edit().putLong(KEY_VERIFICATION_ATTEMPT_TIME, time).apply();
    }

    /**
     * Delay in seconds before the next verification code request.
     */
    public static int getVerificationAttemptDelay(Context context) {
        return get(context).getInt(KEY_VERIFICATION_ATTEMPT_DELAY, 0);
    }

    public static void saveVerificationAttemptDelay(Context context, int delaySeconds) {
        get(context).edit().putInt(KEY_VERIFICATION_ATTEMPT_DELAY, delaySeconds).apply();
    }

    public static long getThreeDSecureFlowStartedTime(Context context) {
        // 0 when no 3-D Secure flow start was saved.
        return get(context).getLong(KEY_THREE_D_SECURE_STARTED, 0L);
    }

    public static void saveThreeDSecureFlowStartedTime(Context context, long time) {
        get(context).edit().putLong(KEY_THREE_D_SECURE_STARTED, time).apply();
    }

    // Brand resources and configs

    public static long getLastDateUpdateStringResources(Context context) {
        // 0 when never set, which is earlier than any real update time. The same holds for the two
        // timestamps below.
        return get(context).getLong(KEY_LAST_UPDATE_STRING_RESOURCES, 0L);
    }

    public static void setLastDateUpdateStringResources(Context context, long time) {
        get(context).edit().putLong(KEY_LAST_UPDATE_STRING_RESOURCES, time).apply();
    }

    public static long getLastDateUpdateHomeConfig(Context context) {
        return get(context).getLong(KEY_LAST_UPDATE_HOME_CONFIG, 0L);
    }

    public static void setLastDateUpdateHomeConfig(Context context, long time) {
        get(context).edit().putLong(KEY_LAST_UPDATE_HOME_CONFIG, time).apply();
    }

    public static long getLastDateUpdateBrandResources(Context context) {
        return get(context).getLong(KEY_LAST_UPDATE_BRAND_RESOURCES, 0L);
    }

    public static void setLastDateUpdateBrandResources(Context context, long time) {
        get(context).edit().putLong(KEY_LAST_UPDATE_BRAND_RESOURCES, time).apply();
    }

    /**
     * The home screen config as JSON (an array of sections), or null when none is stored.
     */
    public static String getHomeConfig(Context context) {
        return get(context).getString(KEY_HOME_CONFIG, null);
    }

    /**
     * Stores the home config: JSON text as it is, any other object as its Gson JSON.
     */
    public static void saveHomeConfig(Context context, Object homeConfig) {
        // Text is stored as it is, because Gson would turn a String into a quoted JSON string:
        // "[{}]" would become "\"[{}]\"". A null value stays null and removes the key.
        String json = homeConfig == null || homeConfig instanceof String ? (String) homeConfig : GSON.toJson(homeConfig);
        get(context).edit().putString(KEY_HOME_CONFIG, json).apply();
    }

    /**
     * The brand config as JSON, or null when none is stored.
     */
    public static String getBrandConfig(Context context) {
        return get(context).getString(KEY_BRAND_CONFIG, null);
    }

    /**
     * A null config removes the stored one.
     */
    public static void saveBrandConfig(Context context, String brandConfigJson) {
        get(context).edit().putString(KEY_BRAND_CONFIG, brandConfigJson).apply();
    }

    // Alternative payment methods

    public static void deleteAlternativePaymentMethod(Context context, PaymentMethod.Type type) {
        get(context).edit()
                .remove(KEY_PAYMENT_METHOD_DEFAULT + type.name())
                .remove(KEY_PAYMENT_METHOD_ENABLED + type.name())
                .apply();
    }

    /**
     * Each type has its own key, so marking one type as default leaves the flags of the other
     * types as they are.
     */
    private static void setDefault(Context context, PaymentMethod.Type type, boolean isDefault) {
        get(context).edit().putBoolean(KEY_PAYMENT_METHOD_DEFAULT + type.name(), isDefault).apply();
    }

    /**
     * false for any type that was never set or was deleted.
     */
    public static boolean isDefault(Context context, PaymentMethod.Type type) {
        return get(context).getBoolean(KEY_PAYMENT_METHOD_DEFAULT + type.name(), false);
    }

    public static void setPayPalDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.PAY_PAL, isDefault);
    }

    public static boolean isPayPalDefault(Context context) {
        return isDefault(context, PaymentMethod.Type.PAY_PAL);
    }

    /**
     * A method turned on here stays listed, chosen or not, until it is deleted.
     */
    public static void enable(Context context, PaymentMethod.Type type, boolean isEnabled) {
        get(context).edit().putBoolean(KEY_PAYMENT_METHOD_ENABLED + type.name(), isEnabled).apply();
    }

    /**
     * false until enable turns the type on.
     */
    public static boolean isEnabled(Context context, PaymentMethod.Type type) {
        return get(context).getBoolean(KEY_PAYMENT_METHOD_ENABLED + type.name(), false);
    }

    public static void enableMercadoPago(Context context, boolean isEnabled) {
        enable(context, PaymentMethod.Type.MERCADO_PAGO, isEnabled);
    }

    public static boolean isMercadoPagoEnabled(Context context) {
        return isEnabled(context, PaymentMethod.Type.MERCADO_PAGO);
    }

    public static void setMercadoPagoDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.MERCADO_PAGO, isDefault);
    }

    public static boolean isMercadoPagoDefault(Context context) {
        return isDefault(context, PaymentMethod.Type.MERCADO_PAGO);
    }

    public static void setIdealDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.IDEAL, isDefault);
    }

    public static void setCashDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.CASH_PAYMENT, isDefault);
    }

    public static void setBankDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.BANK, isDefault);
    }

    public static void setTransferDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.TRANSFER, isDefault);
    }

    public static void setUSSDDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.USSD, isDefault);
    }

    public static void setVisaQRDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.VISAQR, isDefault);
    }

    public static void setPayMayaDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.PAYMAYA, isDefault);
    }

    public static void setGcashDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.GCASH, isDefault);
    }

    public static void setGooglePayDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.GOOGLE_PAY, isDefault);
    }

    public static void setCreditCardDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD, isDefault);
    }

    public static void setGiftCardDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.GIFT_CARD, isDefault);
    }

    public static void setMobilePaymentP2CDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.MOBILE_PAYMENT_P2C, isDefault);
    }

    public static void setMobilePaymentC2PDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.MOBILE_PAYMENT_C2P, isDefault);
    }

    public static void setZelleDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.ZELLE, isDefault);
    }

    public static void setImmediateCreditDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.IMMEDIATE_CREDIT, isDefault);
    }

    public static void setBanPlusPayDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.BANPLUS_PAY, isDefault);
    }

    public static void setDepositDefault(Context context, boolean isDefault) {
        setDefault(context, PaymentMethod.Type.DEPOSIT, isDefault);
    }
}
