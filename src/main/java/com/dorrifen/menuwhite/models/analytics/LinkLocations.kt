/*
 * Lists the values of the link location attribute, each resolved from its string resource, and
 * value returns an empty string without a Context. Tab locations are not listed here; they come
 * from TabType.NavigationType.getLinkLocation.
 */
package com.dorrifen.menuwhite.models.analytics

import android.content.Context
import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Values of the link location attribute: the control that started an event.
 */
enum class LinkLocations(@StringRes private val resId: Int) {
    /**
     * Entries are kept in alphabetical order. An enum's ordinal follows declaration order, so
     * inserting an entry shifts the ordinal of every later one, while their names and resolved
     * values stay the same.
     */
    ADD_BUTTON(R.string.analytics_event_attribute_add_button),
    /**
     * This entry and CHANGE_VEHICLE_BUTTON read resources named without the event attribute stem
     * that most entries use, so look them up by their own resource names.
     */
    ADD_VEHICLE_BUTTON(R.string.analytics_add_vehicle_button),
    BOTTOM_SNACK_BAR(R.string.analytics_event_attribute_bottom_snack_bar),
    CALL_LINK(R.string.analytics_event_attribute_call_link),
    CART_LIST_ITEM(R.string.analytics_event_attribute_cart_list_item),
    CHANGE_VEHICLE_BUTTON(R.string.analytics_change_vehicle_button),
    /**
     * The five CLICK_ON entries share the discount ordering rewards resource stem, which the
     * constant names leave out.
     */
    CLICK_ON_FAQ(R.string.analytics_discount_ordering_rewards_click_on_faq),
    CLICK_ON_OPT_OUT(R.string.analytics_discount_ordering_rewards_click_on_opt_out),
    CLICK_ON_REWARDS(R.string.analytics_discount_ordering_rewards_click_on_rewards),
    CLICK_ON_REWARDS_TERMS(R.string.analytics_discount_ordering_rewards_click_on_rewards_terms),
    CLICK_ON_USE_POINTS(R.string.analytics_discount_ordering_rewards_click_on_use_points),
    COLLECT_POINTS_SECTION(R.string.analytics_event_attribute_collect_points_section),
    CONTINUE_BUTTON(R.string.analytics_event_attribute_continue_button),
    CREATE_ACCOUNT_BUTTON(R.string.analytics_event_attribute_create_account_button),
    CROSS_SELLING_LIST_ITEM(R.string.analytics_event_attribute_cross_selling_list_item),
    CUSTOMIZE_BUTTON(R.string.analytics_event_attribute_customize_button),
    DEEPLINK(R.string.analytics_event_attribute_deeplink),
    ENTER_PROMO_CODE_SECTION(R.string.analytics_event_attribute_enter_promo_code_section),
    /**
     * Shares its constant name with ReferralType.ENTER_REFERRAL_CODE but reads a different
     * resource: this one is a link location value, the other is an event name.
     */
    ENTER_REFERRAL_CODE(R.string.analytics_referrals_enter_referral_code),
    GIVE_INSTRUCTIONS_BUTTON(R.string.analytics_event_attribute_give_instructions_button),
    HOME_STORE_FINDER_BUTTON(R.string.analytics_event_attribute_home_store_finder_button),
    HOW_IT_WORKS_LINK(R.string.analytics_event_attribute_how_it_works_link),
    MENU_COMBO_LIST_ITEM(R.string.analytics_event_attribute_menu_combo_meal_list_item),
    MENU_ITEM_LIST_ITEM(R.string.analytics_event_attribute_menu_item_list_item),
    NAVIGATION_INFO_BUTTON(R.string.analytics_event_attribute_navigation_info_button),
    ORDER_TYPE_CARD(R.string.analytics_event_attribute_order_type_card),
    REMOVE_BUTTON(R.string.analytics_event_attribute_remove_button),
    /**
     * REMOVE_FILTER, VIEW_SORT and VIEW_SORT_AND_FILTERS read offers resources with the same stems
     * as the OffersType events.
     */
    REMOVE_FILTER(R.string.analytics_event_attribute_offers_remove_filter),
    SAVE_BUTTON(R.string.analytics_event_attribute_save_button),
    SIGN_IN_BUTTON(R.string.analytics_event_attribute_sign_in_button),
    SUBCATEGORY_SECTION(R.string.analytics_event_attribute_subcategory_section),
    SWIPE_ON_CART_LIST_ITEM(R.string.analytics_event_attribute_swipe_on_cart_list_item),
    UPDATE_BUTTON(R.string.analytics_event_attribute_update_button),
    VIEW_ORDER_BUTTON(R.string.analytics_event_attribute_view_order_button),
    VIEW_SORT(R.string.analytics_event_attribute_offers_view_sort),
    VIEW_SORT_AND_FILTERS(R.string.analytics_event_attribute_offers_view_sort_and_filters);

    fun value(context: Context?): String = context?.getString(resId).orEmpty()
}
