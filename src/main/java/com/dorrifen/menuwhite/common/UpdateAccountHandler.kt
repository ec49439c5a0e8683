/*
 * Chains two asynchronous calls for the user id stored in preferences: the account is fetched
 * first, and only its success starts the payment methods request. The passwordless flag is read
 * when the payment methods arrive, not when the chain starts.
 */
package com.dorrifen.menuwhite.common

import android.content.Context
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Refreshes the account and its stored payment methods right after a login. For a brand whose
 * customers sign in without a password the answer goes to paymentMethodsAfterPasswordlessLogin,
 * otherwise to loyaltyAndPaymentMethodsResponse, whose handlers load the loyalty account next; a
 * failure of either request calls onError.
 */
class UpdateAccountHandler {

    companion object {

        fun callUpdateAccount(
            context: Context,
            coreModule: MenuCoreModule,
            callback: IHandleLoyalityAndPaymentsResponse
        ) {
            val userId = coreModule.userIdFromPreferences
            // The account result itself is not used; it only gates the second request, so a failed
            // account fetch skips payment methods entirely.
            coreModule.getAccountAsync(userId, {
                coreModule.getPaymentMethodsAsync(userId, { response ->
                    if (coreModule.isPasswordlessLogin) {
                        callback.paymentMethodsAfterPasswordlessLogin(response)
                    } else {
                        callback.loyaltyAndPaymentMethodsResponse(response)
                    }
                }, {
                    // Both failure paths end in the same onError, so the callback cannot tell
                    // which of the two requests failed.
                    callback.onError()
                })
            }, {
                callback.onError()
            })
        }
    }
}
