/*
 * Enumerates the account and profile event types, each resolved to its event name through
 * IType.value. The constant names themselves are reported only when no Context is given, because
 * EventData then falls back to them.
 */
package com.dorrifen.menuwhite.models.analytics.type

import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Account and profile events: sign-in, sign-up, onboarding, payment methods and the profile tab's
 * entries (contact, feedback, sharing, news announcements).
 */
enum class ProfileType(@StringRes override val eventName: Int) : IType {
    ADD_PAYMENT_METHOD_SUCCESS(R.string.analytics_event_name_add_payment_method_success),
    CLOSE_ANNOUNCEMENT(R.string.analytics_event_name_close_announcement),
    COMPLETE_ACCOUNT_CREATION(R.string.analytics_event_name_complete_account_creation),
    COMPLETE_SIGN_IN(R.string.analytics_event_name_complete_sign_in),
    CONTACT_US(R.string.analytics_event_name_contact_us),
    CONTINUE_ONBOARDING(R.string.analytics_event_name_continue_onboarding),
    /**
     * Reads a resource without the name stem that most entries here use.
     */
    CONTINUE_OPT_IN(R.string.analytics_event_continue_opt_in),
    FOLLOW_ON_SOCIAL(R.string.analytics_event_name_follow_on_social),
    SEND_GENERAL_FEEDBACK(R.string.analytics_event_name_send_general_feedback),
    SHARE(R.string.analytics_event_name_share),
    /**
     * Its resource is named save_account_info, so the reported event name follows that resource
     * rather than the constant.
     */
    UPDATE_ACCOUNT_INFO(R.string.analytics_event_name_save_account_info),
    VIEW_CREATE_ACCOUNT_OR_LOGIN(R.string.analytics_event_name_view_create_account_or_login),
    VIEW_CUSTOM_LINK(R.string.analytics_event_name_view_custom_link),
    VIEW_GENERAL_FEEDBACK(R.string.analytics_event_name_view_general_feedback);
}
