/*
 * Gathers the string resource ids of attribute names and values as plain int constants, so Java
 * callers can pass them straight to Context.getString. The private constructor keeps the class
 * from being instantiated.
 */
package com.dorrifen.menuwhite.models.analytics;

import com.dorrifen.menuwhite.R;

/**
 * String resources of custom attribute names and values, read with Context.getString.
 */
public final class AnalyticsCustomAttributes {

    /**
     * SOURCE_PAGE and LINK_LOCATION hold the same resources as Attributes.SOURCE_PAGE and
     * Attributes.LINK_LOCATION. Both routes therefore resolve to one key, and in EventData.Builder
     * a later value under that key replaces an earlier one.
     */
    public static final int SOURCE_PAGE = R.string.analytics_event_attribute_source_page;
    public static final int LINK_LOCATION = R.string.analytics_event_attribute_link_location;
    public static final int LINK_NAME = R.string.analytics_event_attribute_link_name;
    public static final int LINK_ADDRESS = R.string.analytics_event_attribute_link_address;
    public static final int IS_CROSS_SELL = R.string.analytics_event_attribute_is_cross_sell;
    public static final int CROSS_SELL_TYPE = R.string.analytics_event_attribute_cross_sell_type;
    public static final int PAYMENT_METHOD_TYPE = R.string.analytics_event_attribute_payment_method_type;
    public static final int ACCOUNT_UPDATE_EMAIL = R.string.analytics_event_attribute_account_update_email;
    public static final int SIGN_IN_METHOD = R.string.analytics_event_attribute_sign_in_method;
    /**
     * These two, and the two opt-in answers below, are attribute values rather than names. Like
     * the names they are resource ids and must be resolved before EventData.Builder can take them.
     */
    public static final int SIGN_IN_METHOD_EMAIL = R.string.analytics_event_attribute_sign_in_method_email;
    public static final int SIGN_IN_METHOD_FACEBOOK = R.string.analytics_event_attribute_sign_in_method_facebook;
    public static final int SIGN_UP_METHOD = R.string.analytics_event_attribute_sign_up_method;
    public static final int SELECTED_OPT_IN_OPTION = R.string.analytics_event_attribute_selected_opt_in_option;
    public static final int SELECTED_OPT_IN_OPTION_YES = R.string.analytics_event_attribute_selected_opt_in_option_yes;
    public static final int SELECTED_OPT_IN_OPTION_NO = R.string.analytics_event_attribute_selected_opt_in_option_no;

    private AnalyticsCustomAttributes() {
    }
}
