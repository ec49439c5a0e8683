package com.dorrifen.menuwhite.models.analytics.type

import androidx.annotation.StringRes
import com.dorrifen.menuwhite.R

/**
 * Account events: sign-in, sign-up, onboarding and payment methods.
 */
enum class ProfileType(@StringRes override val eventName: Int) : IType {
    ADD_PAYMENT_METHOD_SUCCESS(R.string.analytics_event_name_add_payment_method_success),
    COMPLETE_ACCOUNT_CREATION(R.string.analytics_event_name_complete_account_creation),
    COMPLETE_SIGN_IN(R.string.analytics_event_name_complete_sign_in),
    CONTINUE_ONBOARDING(R.string.analytics_event_name_continue_onboarding),
    CONTINUE_OPT_IN(R.string.analytics_event_continue_opt_in),
    UPDATE_ACCOUNT_INFO(R.string.analytics_event_name_save_account_info);
}
