/*
 * UpdateAccountHandler calls exactly one of these three per request: one of the two success
 * methods, chosen by the passwordless flag, or onError when either request fails.
 */
package com.dorrifen.menuwhite.common;

import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetPaymentMethodResponse;

/**
 * Answers of UpdateAccountHandler once the account and its payment methods are loaded after a
 * login.
 */
public interface IHandleLoyalityAndPaymentsResponse {

    void loyaltyAndPaymentMethodsResponse(GetPaymentMethodResponse response);

    void paymentMethodsAfterPasswordlessLogin(GetPaymentMethodResponse response);

    void onError();
}
