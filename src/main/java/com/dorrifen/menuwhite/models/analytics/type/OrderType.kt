/*
 * Enumerates the ordering event types, each naming its event by a string resource resolved through
 * IType.value. Entries are alphabetical, so ordinals shift when one is inserted.
 */
package com.dorrifen.menuwhite.models.analytics.type

import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Ordering events: menu, cart, order configuration and order summary.
 */
enum class OrderType(@StringRes override val eventName: Int) : IType {
    ADD_DISCOUNT(R.string.analytics_event_name_add_discount),
    ADD_ITEM_TO_CART(R.string.analytics_event_name_add_item_to_cart),
    /**
     * Several constants differ from their resource names. This one reads add_change_vehicle;
     * ORDER_FEEDBACK_CLOSE and ORDER_FEEDBACK_RATE_APP read close_order_feedback and
     * rate_app_order_feedback; and VIEW_STORE_FINDER reads venue_finder.
     */
    ADD_OR_CHANGE_VEHICLE(R.string.analytics_event_name_add_change_vehicle),
    CALL_STORE(R.string.analytics_event_name_call_store),
    CHANGE_ORDER_CONFIGURATION(R.string.analytics_event_name_change_order_configuration),
    CUSTOMIZE_ITEM(R.string.analytics_event_name_customize_item),
    /**
     * FAILED_3DS and the two order feedback entries use resources without the name stem, unlike
     * their neighbours.
     */
    FAILED_3DS(R.string.analytics_event_failed_3DS),
    GIVE_INSTRUCTIONS(R.string.analytics_event_name_give_instructions),
    MODIFIER_SELECTION_ERROR(R.string.analytics_event_name_modifier_selection_error),
    ORDER_FEEDBACK_CLOSE(R.string.analytics_event_close_order_feedback),
    ORDER_FEEDBACK_RATE_APP(R.string.analytics_event_rate_app_order_feedback),
    REMOVE_COMBO_FROM_CART(R.string.analytics_event_name_remove_combo_from_cart),
    /**
     * REMOVE_DISCOUNT and REMOVE_DISCOUNT_FROM_CART read separate resources, so they are reported
     * as two events. The same holds for each SELECT entry and its FROM_CART form.
     */
    REMOVE_DISCOUNT(R.string.analytics_event_name_remove_discount),
    REMOVE_DISCOUNT_FROM_CART(R.string.analytics_event_name_remove_discount_from_cart),
    REMOVE_ITEM_FROM_CART(R.string.analytics_event_name_remove_item_from_cart),
    SAVE_ITEM_CUSTOMIZATION(R.string.analytics_event_name_save_item_customization),
    SAVE_ORDER_CONFIGURATION(R.string.analytics_event_name_save_order_configuration),
    SELECT_COMBO(R.string.analytics_event_name_select_combo),
    SELECT_COMBO_FROM_CART(R.string.analytics_event_name_select_combo_from_cart),
    SELECT_DISCOUNT_FROM_CART(R.string.analytics_event_name_select_discount_from_cart),
    SELECT_ITEM(R.string.analytics_event_name_select_item),
    SELECT_ITEM_FROM_CART(R.string.analytics_event_name_select_item_from_cart),
    SELECT_ITEM_FROM_CROSS_SELLING(R.string.analytics_event_name_select_item_from_cross_selling),
    VIEW_MENU_SUBCATEGORY(R.string.analytics_event_name_view_menu_subcategory),
    VIEW_ORDER(R.string.analytics_event_name_view_order),
    VIEW_STORE_FINDER(R.string.analytics_event_name_venue_finder),
    VIEW_STORE_INFO(R.string.analytics_event_name_view_store_info);
}
