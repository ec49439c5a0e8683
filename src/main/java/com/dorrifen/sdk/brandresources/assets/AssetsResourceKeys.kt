/*
 * Holds a flat catalogue of string constants, each a lowercase snake_case key, gathered in one
 * companion object so callers read them as AssetsResourceKeys.NAME without creating an instance.
 * The class has no state or behavior of its own. Every member is a compile-time const val, so the
 * Kotlin compiler copies the literal into each use site, and the constants can also serve as
 * annotation arguments or when-branch labels. The values follow naming families such as a card_
 * prefix, paired _fill and _line variants, and state suffixes like _inactive or _passive.
 */
package com.dorrifen.sdk.brandresources.assets

/**
 * Instances carry nothing and only the companion members matter. Because the values are inlined
 * where used, editing a string takes effect in a caller only once that caller is recompiled
 * against this file.
 */
class AssetsResourceKeys {
    companion object {
        /**
         * Keys from here to CARD_BROKEN all carry the card_ prefix in their values, which keeps
         * them apart from same-named keys later in the list. For example, CARD_PAYPAL is
         * "card_paypal" while PAYPAL is the bare "paypal".
         */
        const val CARD_VISA = "card_visa"
        const val CARD_MASTER = "card_master"
        const val CARD_MERCADOPAGO = "card_mercadopago"
        const val CARD_PAYPAL = "card_paypal"
        const val CARD_REDCOMPRA = "card_redcompra"
        const val CARD_MAESTRO = "card_maestro"
        const val CARD_AMEX = "card_amex"
        const val CARD_DINERS = "card_diners"
        const val CARD_CARNET = "card_carnet"
        const val CARD_DISCOVER = "card_discover"
        const val CARD_JCB = "card_jcb"
        const val CARD_LUNCHCHECK = "card_lunchcheck"
        const val CARD_IDEAL = "card_ideal"
        const val CARD_PAYMAYA = "card_paymaya"
        const val CARD_DEFAULT = "card_default"
        const val CARD_BROKEN = "card_broken"
        const val LIST = "list"
        /**
         * A trailing underscore in a constant name is not carried into its value: DINEIN_ holds
         * "dinein", and its counterpart DINEIN_INACTIVE holds "dinein_inactive". The same holds
         * for the other names below that end in an underscore, so any lookup by text must use the
         * value, not the identifier.
         */
        const val DINEIN_ = "dinein"
        const val DINEIN_INACTIVE = "dinein_inactive"
        const val FOODSPOT_ = "foodspot"
        const val FOODSPOT_INACTIVE = "foodspot_inactive"
        const val DELIVERY_ = "delivery"
        const val DELIVERY_INACTIVE = "delivery_inactive"
        const val CATERING_ = "catering"
        const val CATERING_INACTIVE = "catering_inactive"
        const val TAKEOUT_ = "takeout"
        const val TAKEOUT_INACTIVE = "takeout_inactive"
        const val CURBSIDE_ = "curbside"
        /**
         * This pair ends in _idle rather than the _inactive suffix used by the neighbouring pairs,
         * so a key formed by appending _inactive to "curbside" matches none of these values.
         */
        const val CURBSIDE_IDLE = "curbside_idle"
        /**
         * Each feature here has a _fill and a _line variant. The delivery pair is separate from
         * DELIVERY_ and DELIVERY_INACTIVE above, which gives four distinct delivery values in this
         * stretch.
         */
        const val ORDER_FILL = "order_fill"
        const val ORDER_LINE = "order_line"
        const val COUPON_FILL = "coupon_fill"
        const val COUPON_LINE = "coupon_line"
        const val LOYALTY_FILL = "loyalty_fill"
        const val LOYALTY_LINE = "loyalty_line"
        const val DELIVERY_FILL = "delivery_fill"
        const val DELIVERY_LINE = "delivery_line"
        const val PROFILE_FILL = "profile_fill"
        const val PROFILE_LINE = "profile_line"
        const val LOGIN_ = "login"
        const val PROMOTION_ = "promotion"
        const val CARDS_LINE = "cards_line"
        const val SLIP_LINE = "slip_line"
        const val COG_LINE = "cog_line"
        const val MAP_ = "map"
        const val USER_PASSIVE = "user_passive"
        const val USER_LOCATION = "user_location"
        const val CALENDAR = "calendar"
        const val CLOCK = "clock"
        const val BACK = "back"
        const val EYE_CLOSED_ACTIVE = "eye_closed_active"
        const val EYE_CLOSED_PASSIVE = "eye_closed_passive"
        const val EYE_OPEN_ACTIVE = "eye_open_active"
        const val EYE_OPEN_PASSIVE = "eye_open_passive"
        const val CHECKBOX_ACTIVE = "checkbox_active"
        const val CHECKBOX_PASSIVE = "checkbox_passive"
        const val CHECKBOX_EXPIRED = "checkbox_expired"
        const val DISCLOSURE = "disclosure"
        /**
         * The numeric suffix is part of the key text itself. DISCLOSURE_16 ("disclosure_16") and
         * DISCLOSURE ("disclosure") are therefore separate keys, as are LOCK_16 and LOCK,
         * UNLOCK_16 and UNLOCK, and REFERRAL_32 and REFERRAL.
         */
        const val DROPDOWN_16 = "dropdown_16"
        const val DISCLOSURE_16 = "disclosure_16"
        const val CLEAR_16 = "clear_16"
        const val FILTER_16 = "filter_16"
        const val LOCK_16 = "lock_16"
        const val UNLOCK_16 = "unlock_16"
        const val REFERRAL_32 = "referral_32"
        const val BARCODE_32 = "barcode_32"
        const val CLOSE = "close"
        const val CLOSE_CENTRED = "close_centred"
        const val CANCEL_ACTIVE = "cancel_active"
        const val CANCEL_PASSIVE = "cancel_passive"
        const val CHECKMARK = "checkmark"
        const val EDIT = "edit"
        const val REFERRAL = "referral"
        const val BULLET = "bullet"
        const val BULLET_NEGATIVE = "bullet_negative"
        const val RESTAURANT = "restaurant"
        const val RESTAURANT_IDLE = "restaurant_idle"
        const val PIN_SHADOW = "pin_shadow"
        const val VENUE_LOCATION_UNAVAILABLE = "venue_location_unavailable"
        /**
         * The venue location keys form a three-by-two grid: unavailable, open and closed, each
         * with a selected_ prefixed twin. Keeping both rows in step means adding any new state
         * twice.
         */
        const val VENUE_LOCATION_OPEN = "venue_location_open"
        const val VENUE_LOCATION_CLOSED = "venue_location_closed"
        const val SELECTED_VENUE_LOCATION_UNAVAILABLE = "selected_venue_location_unavailable"
        const val SELECTED_VENUE_LOCATION_OPEN = "selected_venue_location_open"
        const val SELECTED_VENUE_LOCATION_CLOSED = "selected_venue_location_closed"
        const val USER_LOCATION_INDICATOR = "user_location_indicator"
        const val LOCATED_USER = "located_user"
        const val LOCATE_USER = "locate_user"
        const val IMMEDIATE_CREDIT = "immediate_credit"
        const val FRESH_ORDERS = "fresh_orders"
        const val DEMOGRAPHIC = "demographic"
        const val TROPHY = "trophy"
        const val SMART_ORDERS = "smart_orders"
        const val FINAL_TIER = "final_tier"
        const val LOYALTY_CARD_LOGO = "loyalty_card_logo"
        const val LOYALTY_DESC_HEADING1 = "loyalty_desc_heading1"
        const val LOYALTY_DESC_HEADING2 = "loyalty_desc_heading2"
        const val LOYALTY_DESC_HEADING3 = "loyalty_desc_heading3"
        const val MAGIC_LINK = "magic_link"
        const val BAR_CODE = "bar_code"
        const val DEPOSIT = "deposit"
        const val REFERRAL_INSTRUCTIONS = "referral_instructions"
        const val ADD_FUND = "add_fund"
        const val ONLINE_COUPON = "online_coupon"
        const val OFFLINE_COUPON = "offline_coupon"
        const val KIOSK_COUPON = "kiosk_coupon"
        const val SCAN_COUPON = "scan_coupon"
        const val SCAN_INSTRUCTIONS = "scan_instructions"
        const val PROMO_CODE = "promo_code"
        const val DISCOUNT = "discount"
        const val INFO = "info"
        const val BANPLUS_PAY = "banplus_pay"
        const val WIFI = "wifi"
        const val DISCOUNT_CARD = "discount_card"
        const val CASH = "cash"
        const val COMMENT = "comment"
        const val GIFT_CARD = "gift_card"
        const val GCASH_ = "gcash"
        const val PAYMAYA_ = "paymaya"
        const val SECURE_ = "secure"
        const val IDEAL_ = "ideal"
        /**
         * Here the identifier is longer than the value: LOCATION_PERMISSION_ is just "location"
         * and NOTIFICATIONS_PERMISSION is "notifications". Just below, ICON_PLAY_BUTTON is "play"
         * and ICON_MAIL is "mail".
         */
        const val LOCATION_PERMISSION_ = "location"
        const val NOTIFICATIONS_PERMISSION = "notifications"
        const val ONBOARDING = "onboarding"
        const val ICON_PLAY_BUTTON = "play"
        const val LOCK = "lock"
        const val ICON_MAIL = "mail"
        const val UNLOCK = "unlock"
        /**
         * These two values differ only by the compact_ prefix, so "cardbg" is a suffix of
         * "compact_cardbg".
         */
        const val COMPACT_CARDBG = "compact_cardbg"
        const val CARDBG = "cardbg"
        const val MOBILE_PAYMENT_P2C = "mobile_payment_p2c"
        const val MOBILE_PAYMENT_C2P = "mobile_payment_c2p"
        const val MERCADOPAGO = "mercadopago"
        const val ZELLE = "zelle"
        const val PLUS_BUTTON = "plus_button"
        const val MINUS_BUTTON = "minus_button"
        const val OFFER_CART = "offer_cart"
        const val REDCOMPRA = "redcompra"
        const val TWITTER = "twitter"
        const val YOUTUBE = "youtube"
        const val INSTAGRAM = "instagram"
        const val FACEBOOK = "facebook"
        const val FACEBOOK_INVERT = "facebook_invert"
        const val TIKTOK = "tiktok"
        const val LINKEDIN = "linkedin"
        const val UPDATE_ = "update"
        const val GOOGLE_MOBILE = "google_mobile"
        const val GOOGLEPAY = "googlepay"
        const val PAYPAL = "paypal"
        /**
         * The four keys after the bare "paystack" extend it with a paystack_ prefix, so a prefix
         * match on "paystack" would select all five values.
         */
        const val PAYSTACK = "paystack"
        const val PAYSTACK_QR_CODE = "paystack_qr_code"
        const val PAYSTACK_BANK = "paystack_bank"
        const val PAYSTACK_USSD = "paystack_ussd"
        const val PAYSTACK_TRANSFER = "paystack_transfer"
        const val CAMERA = "camera"
        const val FEEDBACK = "feedback"
        const val COIN = "coin"
        const val TICK_LARGE = "tick_large"
        const val SPOTIFY = "spotify"
        const val CUTLERY = "cutlery"
        const val HOME_FILL = "home_fill"
        const val HOME_LINE = "home_line"
        /**
         * Each travel mode has a plain key and a _small key, as in "walking" and "walking_small".
         * The three modes and their small forms make six values.
         */
        const val DRIVING = "driving"
        const val DRIVING_SMALL = "driving_small"
        const val WALKING = "walking"
        const val WALKING_SMALL = "walking_small"
        const val CYCLING = "cycling"
        const val CYCLING_SMALL = "cycling_small"
        const val CAR = "car"
        const val VEHICLE_ILLUSTRATION = "vehicle_illustration"
        const val CURBSIDE_ILLUSTRATION = "curbside_illustration"
        const val LOCATION_TRACKING = "location_tracking"
        const val DELIVERY_LOCATION = "delivery_location"
        /**
         * Order carries no meaning for const values, so a new key can go anywhere in the
         * companion. However, a value that repeats an existing string would make two names stand
         * for one key.
         */
        const val PRIVACY = "privacy"
    }
}
