package com.dorrifen.menuwhite.common

import android.content.Context
import com.dorrifen.menuwhite.utils.DeepLinkUtils
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Refreshes the account and its stored payment methods right after a login. A login started from
 * a passwordless link is answered through paymentMethodsAfterPasswordlessLogin, any other through
 * loyaltyAndPaymentMethodsResponse; a failure of either request calls onError.
 */
class UpdateAccountHandler {

    companion object {

        fun callUpdateAccount(
            context: Context,
            coreModule: MenuCoreModule,
            callback: IHandleLoyalityAndPaymentsResponse
        ) {
            val userId = coreModule.userIdFromPreferences
            coreModule.getAccountAsync(userId, {
                coreModule.getPaymentMethodsAsync(userId, { response ->
                    if (isPasswordlessLogin()) {
                        callback.paymentMethodsAfterPasswordlessLogin(response)
                    } else {
                        callback.loyaltyAndPaymentMethodsResponse(response)
                    }
                }, {
                    callback.onError()
                })
            }, {
                callback.onError()
            })
        }

        private fun isPasswordlessLogin(): Boolean =
            DeepLinkUtils.getInstance().deepLink?.type == DeepLinkUtils.Type.LOGIN
    }
}
