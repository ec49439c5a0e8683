/*
 * Holds only compile-time constants: request header names, the status that signals a forced
 * update, and path templates grouped by backend area. Nothing is built or stored here at run time.
 * Callers must pass format arguments in the exact order and type of each template's placeholders,
 * since String.format fills them left to right and throws on a type mismatch or a missing
 * argument. The class cannot be instantiated and exposes its environment name through a single
 * getter.
 */
package com.dorrifen.sdk.modules.modulesconstants.comconstants;

/**
 * Paths of the backend, relative to the string resource backend_base_url. Placeholders are filled
 * with String.format; "customer/..." paths act on the customer of the Authorization token.
 */
public final class NetworkConstants {

    public static final String HEADER_AUTHORIZATION_KEY = "Authorization";
    public static final String HEADER_APPLICATION_KEY = "X-Application-Key";
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    /**
     * The trailing space is part of the scheme: "Bearer " followed by token abc gives the header
     * value "Bearer abc"; without it scheme and token would run together.
     */
    public static final String AUTHORIZATION_PREFIX = "Bearer ";
    public static final String HEADER_APP_VERSION_KEY = "X-App-Version";
    /** HTTP 426 Upgrade Required: the server answers so to an app version below its minimum. */
    public static final int STATUS_UPDATE_REQUIRED = 426;

    /**
     * Private, so it is read only through getEnvironment; being a compile-time constant, the
     * returned value never changes at run time.
     */
    private static final String ENVIRONMENT = "Test";

    // Application and brand
    public static final String INIT_APPLICATION = "application/init";
    public static final String POST_ONBOARD_INIT = "application/onboard";
    /**
     * Every %d in this class takes an integral argument (int, long or their boxes);
     * String.format(GET_DLC_INTEGRATION, 12) gives "brands/12/dlc-integration", while a String
     * argument throws IllegalFormatConversionException.
     */
    public static final String GET_DLC_INTEGRATION = "brands/%d/dlc-integration";
    public static final String GET_GIFT_CARD_CONFIG = "brands/%d/gift-card-config";
    public static final String GET_REFERRALS_FOR_BRAND = "brands/%d/referral-program";
    /**
     * Two ids, brand first then loyalty: formatting with 3 and 7 gives "brands/3/loyalties/7";
     * swapping them still formats but addresses another resource.
     */
    public static final String GET_LOYALTY_FOR_BRAND = "brands/%d/loyalties/%d";
    public static final String GET_BRAND_LOYALTY = "brands/%d/loyalty";
    public static final String GET_DISCOUNT_CARD_TYPES = "discount-card-types";
    /**
     * Unlike brand paths, customization sets are addressed with %s, so the id is inserted by its
     * toString and any type is accepted.
     */
    public static final String GET_STRING_RESOURCES = "customization-sets/%s/string-resources";
    public static final String GET_HOME_CONFIG = "customization-sets/%s/home-config";
    public static final String GET_BRAND_CONFIG = "customization-sets/%s/brand-config";
    public static final String GET_MANUAL_LOCATIONS = "manual-locations";
    /**
     * Five %s placeholders filled in order: mode, source latitude, source longitude, destination
     * latitude, destination longitude. A Double goes in by toString, so 45.5 and -73.6 appear as
     * "45.5" and "-73.6". The query string is already part of the template, so further parameters
     * must be joined with '&', not a second '?'.
     */
    public static final String GET_ETA = "routes/eta?mode=%s&src_lat=%s&src_lng=%s&dest_lat=%s&dest_lng=%s";
    public static final String POST_AUTOCOMPLETE_ADDRESSES = "addresses/autocomplete";
    public static final String POST_ADDRESS_DETAILS = "addresses/details";
    public static final String POST_ADDRESS_REVERSE_GEOCODE = "addresses/reverse-geocode";
    public static final String POST_PAYMENT_PROCESSOR_STATUS = "payment-processors/%d/status";
    public static final String GET_RECAPTCHA_KEY = "recaptcha-key";

    // Authentication
    public static final String LOGIN = "customer/login";
    public static final String LOGOUT = "customer/logout";
    public static final String REGISTER = "customer/register";
    public static final String REFRESH_TOKEN = "customer/token/refresh";
    public static final String PASSWORDLESS_REQUEST_CODE = "customer/passwordless/code";
    public static final String PASSWORDLESS_AUTHORIZE_CODE = "customer/passwordless/authorize";
    public static final String RESET_PASSWORD = "customer/password/reset";
    public static final String SOCIAL_CHECK = "customer/social/check";
    public static final String SOCIAL_SIGN_UP = "customer/social/register";
    public static final String POST_CHECK_EMAIL = "customer/check-email";
    public static final String POST_CHECK_PHONE_NUMBER = "customer/check-phone-number";

    // Customer
    public static final String CUSTOMER_ACCOUNT = "customers/%d";
    public static final String VERIFY_EMAIL_UPDATE = "customers/%d/email/verify";
    public static final String VERIFY_PHONE_NUMBER_UPDATE = "customers/%d/phone-number/verify";
    /**
     * Singular "customer/" prefix: this path takes no id argument, unlike the "customers/%d" paths
     * around it, whose first argument is the customer id.
     */
    public static final String POST_DEVICE_INFO = "customer/device-info";
    public static final String PAYMENT_METHODS = "customers/%d/payment-methods";
    /**
     * Customer id then payment-method id: formatting with 5 and 42 gives
     * "customers/5/payment-methods/42".
     */
    public static final String PAYMENT_METHOD = "customers/%d/payment-methods/%d";
    public static final String TOKENIZE_PAYMENT_METHOD = "customers/%d/payment-methods/tokenize";
    /**
     * %b prints "true" or "false" for a Boolean, "false" for null and "true" for any other
     * non-null object, so the Boolean itself must be passed.
     */
    public static final String GET_GENERATE_TOKENS = "customers/%d/payment-tokens?cybersource=%b";
    public static final String DELIVERY_ADDRESSES = "customers/%d/delivery-addresses";
    /**
     * The address id goes in through %s, unlike the numeric %d ids of VEHICLE and PAYMENT_METHOD,
     * so a string id is accepted here.
     */
    public static final String DELIVERY_ADDRESS = "customers/%d/delivery-addresses/%s";
    public static final String VEHICLES = "customers/%d/vehicles";
    public static final String VEHICLE = "customers/%d/vehicles/%d";
    public static final String GET_CUSTOMER_ACCOUNT_LOYALTY = "customers/%d/loyalty";
    public static final String GET_REFERRAL_CODE = "customers/%d/referral-code";
    public static final String GET_FOODSPOTS = "customers/%d/foodspots";
    public static final String GET_RECEIPT = "customers/%d/receipts/%d";
    public static final String GET_ALL_GIFT_CARDS = "customers/%d/gift-cards";
    public static final String GET_ONE_GIFT_CARD = "customers/%d/gift-cards/%d";
    public static final String GET_IDENTIFICATION_CODES = "customers/%d/identification-codes";
    /**
     * Page number as %d; page 2 gives "customer/receipts?page=2".
     */
    public static final String GET_RECEIPTS = "customer/receipts?page=%d";
    public static final String GET_ORDERS_COUNT = "customer/orders/count";
    public static final String GET_PENDING_ORDERS = "customer/orders/pending";
    public static final String GET_REWARD_TIERS = "customer/loyalty/reward-tiers";
    public static final String POST_REDEEM_PUNCH_PROMOTION = "customer/loyalty/redemptions";
    public static final String POST_LOYALTY_CHECK_IN = "customer/loyalty/check-ins";
    public static final String POST_PROMOTION = "customer/promotions";
    public static final String POST_GENERAL_FEEDBACK = "customer/feedback";
    public static final String GET_FEEDBACK_URL = "customer/feedback-url";
    public static final String GET_REFERRALS_HISTORY = "customer/referrals/history";
    public static final String GET_REFERRAL_STATUS = "customer/referrals/status";
    public static final String POST_REFERRAL_CODE = "customer/referrals";
    public static final String CHECK_TERMS_UPDATE = "customer/terms";
    public static final String ACCEPT_TERMS_UPDATE = "customer/terms/accept";
    public static final String GET_RICH_MESSAGES = "customer/rich-messages";
    public static final String DELETE_RICH_MESSAGES = "customer/rich-messages/%d";
    public static final String MARK_RICH_MESSAGES_AS_READ = "customer/rich-messages/read";
    public static final String GET_CHALLENGES = "customer/challenges";

    // Venues and menus
    public static final String POST_DIRECTORY_SEARCH = "venues/search";
    public static final String POST_DELIVERY_VENUES = "venues/delivery";
    public static final String GET_VENUE = "venues/%d";
    /**
     * Same path as GET_VENUE behind a "v2/" prefix, taking the same single venue id argument.
     */
    public static final String GET_VENUE_V2 = "v2/venues/%d";
    /**
     * Arguments in order venue, menu, order type: formatting with 1, 2, 3 gives
     * "venues/1/menus/2/categories?order_type_id=3".
     */
    public static final String GET_CATEGORIES = "venues/%d/menus/%d/categories?order_type_id=%d";
    public static final String GET_CATEGORIES_V2 = "v2/venues/%d/menus/%d/categories?order_type_id=%d";
    public static final String GET_SUBCATEGORY = "venues/%d/menus/%d/categories/%d/subcategories/%d?order_type_id=%d";
    /**
     * Six integral ids in path order, then a boolean for only_price; seven arguments in all, and
     * leaving one out throws MissingFormatArgumentException.
     */
    public static final String GET_MENU_ITEM = "venues/%d/menus/%d/categories/%d/subcategories/%d/items/%d?order_type_id=%d&only_price=%b";
    public static final String GET_COMBO_MEAL = "venues/%d/menus/%d/categories/%d/subcategories/%d/items/%d/combo-meals/%d?order_type_id=%d&only_price=%b";
    /**
     * Unlike GET_COMBO_MEAL this path has no menus segment, so it takes five arguments: venue,
     * category, subcategory, item, order type.
     */
    public static final String GET_COMBO_MEALS_FOR_ITEM = "venues/%d/categories/%d/subcategories/%d/items/%d/combo-meals?order_type_id=%d";
    public static final String GET_WORKING_DATES = "venues/%d/order-types/%d/working-days";
    public static final String POST_PICKUP_TIMES = "venues/%d/pickup-times";
    public static final String POST_DELIVERY_TIMES = "venues/%d/delivery-times";
    public static final String POST_CROSS_SELLING_ITEMS = "venues/%d/menus/%d/cross-selling";
    public static final String POST_FOODSPOT_TIMES = "foodspots/times";
    public static final String POST_FOODSPOT_CODE = "foodspots/code";
    public static final String POST_DELIVERY_PROMISE = "delivery-promises";

    // Orders and payments
    public static final String POST_CALCULATIONS = "orders/calculations";
    public static final String POST_CREATE_ORDER = "orders";
    public static final String GET_ORDER = "orders/%d";
    /**
     * Orders are reached both by numeric id (%d, as in GET_ORDER) and by uuid string (%s), here
     * and in the cancel path.
     */
    public static final String GET_ORDER_STATUS = "orders/uuid/%s";
    public static final String POST_CANCEL_ORDER = "orders/uuid/%s/cancel";
    public static final String POST_CUSTOMER_ARRIVED = "orders/%d/arrived";
    public static final String POST_ORDER_UPDATE_ETA = "orders/%d/eta";
    public static final String GET_REORDERING_CART = "orders/%d/reorder?order_type_id=%d";
    public static final String POST_INIT_PAYMENT = "payments";
    /**
     * The payment is named by a %s string, not a numeric id.
     */
    public static final String GET_INIT_PAYMENT_STATUS = "payments/%s/status";
    public static final String POST_AUTH_PAYMENT = "payments/authorize";
    public static final String POST_AUTH_TOKENIZATION = "payment-methods/tokenization/authorize";

    // Discounts and news
    public static final String POST_COUPON_DISCOUNTS = "discounts/coupons";
    public static final String POST_PROMOTION_DISCOUNTS = "discounts/promotions";
    public static final String POST_REWARD_DISCOUNTS = "discounts/rewards";
    public static final String POST_DISCOUNT_STATUS = "discounts/%d/status";
    public static final String POST_DISCOUNT_REDEEM = "discounts/%d/redeem";
    public static final String POST_DISCOUNT_VENUES = "discounts/%d/venues";
    /**
     * Discount, venue, menu and order-type ids as %d, then only_price as %b: five arguments.
     */
    public static final String GET_DISCOUNT_OBJECTS = "discounts/%d/venues/%d/menus/%d/objects?order_type_id=%d&only_price=%b";
    public static final String GET_DISCOUNT_TAG_GROUPS = "discount-tag-groups";
    public static final String GET_NEWS = "news";
    public static final String GET_ANNOUNCEMENT = "announcements";

    /**
     * Private and empty, so the class serves only its static members.
     */
    private NetworkConstants() {
    }

    /**
     * "Production" only for a production backend; this build talks to a test backend.
     */
    public static String getEnvironment() {
        return ENVIRONMENT;
    }
}
