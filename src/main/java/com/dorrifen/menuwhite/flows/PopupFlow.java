/*
 * Lists the popup screens and pairs each one with the Animation used for its transition: POP,
 * NO_ANIMATION or ACTIVITY_SLIDE. A flow travels inside an Intent as its ordinal. attachTo writes
 * it under a fixed extra key, and detachFrom reads it back and uses it as an index into values().
 * Because only the ordinal is stored, reordering or inserting constants changes which flow an
 * Intent decodes to.
 */
package com.dorrifen.menuwhite.flows;

import static com.dorrifen.menuwhite.views.Animation.ACTIVITY_SLIDE;
import static com.dorrifen.menuwhite.views.Animation.NO_ANIMATION;
import static com.dorrifen.menuwhite.views.Animation.POP;

import android.content.Intent;

import com.dorrifen.menuwhite.views.Animation;

public enum PopupFlow {
    NAVIGATION(POP),
    VENUE_INFO(POP),
    STATUS(POP),
    ORDER_TYPE_SELECTION(POP),
    ITEM(POP),
    PAYPAL_DIRECT(POP),
    REGISTER_OVERLAY(NO_ANIMATION),
    LOGIN_OVERLAY(NO_ANIMATION),
    PHONE_INPUT(NO_ANIMATION),
    TABLE_NUMBER(NO_ANIMATION),
    LANGUAGE_SELECT(POP),
    DELIVERY_MAP_SCREEN(POP),
    COMBO_OVERLAY(NO_ANIMATION),
    COMBO_ITEM(POP),
    DISCOUNT_COUPON_SCREEN(POP),
    DISCOUNT_POS_REDEMPTION_SCREEN(POP),
    DISCOUNT_POS_REDEMPTION_ACCRUAL_SCREEN(POP),
    DISCOUNT_ITEM(POP),
    NEWS_DETAILS(POP),
    INSTRUCTIONS(POP),
    COUNTRY_SELECTION(ACTIVITY_SLIDE),
    DELIVERY_TIME_AND_ADDRESS_SELECT(POP),
    ORDER_TYPE_OVERLAY(NO_ANIMATION),
    PROMOTION_CODE(NO_ANIMATION),
    ENTER_PROMO_CODE_MANUALLY(NO_ANIMATION),
    REFERRAL_CODE(NO_ANIMATION),
    ADD_DISCOUNT(NO_ANIMATION),
    THREE_D_SECURE(NO_ANIMATION),
    DISCOUNT_OVERLAY(NO_ANIMATION),
    CURBSIDE_OVERLAY(NO_ANIMATION),
    IDEAL(POP),
    ORDER_FEEDBACK(POP),
    ADD_DISCOUNT_FLOW(POP),
    VIEW_DISCOUNT_FLOW(POP),
    ADD_DISCOUNT_OFFERS_FLOW(POP),
    DEMOGRAPHIC_DATA(POP),
    CURBSIDE_HOW_IT_WORKS(NO_ANIMATION),
    VEHICLE_DETAILS(POP),
    SMART_ORDERS_HOW_IT_WORKS(NO_ANIMATION),
    SMART_ORDERS_TURN_LOCATION(POP),
    TRAVEL_TYPE_SELECTION(NO_ANIMATION),
    CASH_AMOUNT(POP),
    LOCATION_PERMISSION(NO_ANIMATION),
    FOODSPOT_TIME_SELECT(POP),
    OFFERS_FILTER_OVERLAY(NO_ANIMATION),
    OFFERS_PROMOTION_REDEEM_FLOW(NO_ANIMATION),
    CYBERSOURCE_CVV(NO_ANIMATION),
    LOYALTY_PROGRAM(POP),
    LOYALTY_PROGRAM_FROM_PROFILE(ACTIVITY_SLIDE),
    LOYALTY_CARD(NO_ANIMATION),
    LOYALTY_CARD_KIOSK(NO_ANIMATION),
    LOYALTY_CARD_CASH_REGISTER(NO_ANIMATION),
    RECEIPT_CODE_SCANNER(NO_ANIMATION),
    STORE_FINDER_DISCOUNT(ACTIVITY_SLIDE),
    DELIVERY_FOODSPOT_OVERLAY(NO_ANIMATION),
    DEMOGRAPHIC_DATA_OVERLAY(NO_ANIMATION),
    USE_CREDIT_OVERLAY(NO_ANIMATION),
    USE_CREDIT_INPUT_WITHOUT_AMOUNT(NO_ANIMATION),
    USE_CREDIT_INPUT_WITH_AMOUNT(NO_ANIMATION),
    USE_CREDIT_CODE(NO_ANIMATION),
    SUCCESS_LOYALTY_CHECK_IN(NO_ANIMATION),
    LOYALTY_CARD_OVERVIEW(NO_ANIMATION),
    GIFT_CARD_PAY_NOW_OVERLAY(NO_ANIMATION),
    DELIVERY_CATERING(POP);

    /**
     * Set once by the constructor from each constant's argument and read through getAnimation.
     */
    private Animation animation;

    private PopupFlow(Animation animation) {
        this.animation = animation;
    }

    public Animation getAnimation() {
        return animation;
    }

    /**
     * Calling this again on the same Intent replaces the earlier flow, since putExtra overwrites
     * the value under an existing key.
     */
    public void attachTo(Intent intent) {
        intent.putExtra("intent_pop_screen_flow", ordinal());
    }

    public static PopupFlow detachFrom(Intent intent) {
        // For example, a stored 3 yields ORDER_TYPE_SELECTION. If the extra is absent, the default
        // -1 is used as the index, so an Intent that never went through attachTo makes this throw
        // ArrayIndexOutOfBoundsException.
        return PopupFlow.values()[intent.getIntExtra("intent_pop_screen_flow", -1)];
    }
}
