/*
 * Turns a failed Volley request into a one-button alert dialog. handleError parses the response
 * body with GsonRequest.buildErrorResponse and picks a title, message and code from the server's
 * error code. It falls back to generic strings when there is no body or the code is not matched.
 * For code 1001 the text comes from decideTitleContent and decideMessageContent, which read the
 * info message body and check which payment processors MenuCoreModule reports. parseErrorResponse
 * and getCustomErrorCode reuse the same parsing so callers can read the server code without
 * showing a dialog.
 */
package com.dorrifen.menuwhite

import android.content.Context
import android.view.View
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ErrorResponse
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest
import com.dorrifen.sdk.resources.StringResourceManager
import java.util.Locale
import kotlin.jvm.JvmStatic

class ErrorHelper {
    companion object {
        /**
         * getCustomErrorCode returns this when no body could be parsed, so a result of 0 means the
         * response carried no readable server code.
         */
        private const val VALUE_0 = 0
        private const val EMPTY = ""
        private const val COLON = ":"
        private const val ERROR_CODE_1017 = 1017
        private const val ERROR_CODE_1009 = 1009
        private const val ERROR_CODE_1008 = 1008
        private const val ERROR_CODE_1000 = 1000
        /**
         * Unlike the other codes this one is public, so other classes can read it; handleError has
         * no branch for it, so a 1016 body falls through to the generic else branch.
         */
        const val TERMS_UPDATE_CODE = 1016
        private const val ERROR_CODE_1006 = 1006
        private const val ERROR_CODE_1002 = 1002
        private const val ERROR_CODE_1004 = 1004
        private const val ERROR_CODE_1003 = 1003
        private const val ERROR_CODE_401 = 401
        private const val ERROR_CODE_1014 = 1014
        private const val ERROR_CODE_422 = 422
        /**
         * Its branch sets no errorCode, so the dialog receives null for the code.
         */
        private const val ERROR_CODE_MINUS_1001 = -1001
        private const val ERROR_CODE_1001 = 1001
        private const val TRANSBANK_FLAG = "TRANSBANK"
        /**
         * Kept lowercase to match the when branch in decideMessageContent, but uppercased before
         * it is searched for in the raw body.
         */
        private const val GIFT_CARD_FLAG = "giftcard"

        /**
         * Delegates with a null click listener.
         */
        @JvmStatic
        fun handleError(context: Context?, error: VolleyError?) {
            handleError(context, error, null)
        }

        /**
         * Every path through the branches below ends in exactly one showAlertDialogOne call, so
         * callers always get a dialog, even for responses that could not be parsed.
         */
        @JvmStatic
        fun handleError(
            context: Context?,
            error: VolleyError?,
            okOnClickListener: View.OnClickListener?
        ) {
            val resources = StringResourceManager.get()
            var errorTitle = EMPTY
            var errorMessage = EMPTY
            // Stays null unless a branch sets it, which happens for -1001 and for a failure with
            // no network response at all.
            var errorCode: Int? = null
            var customMessage: String

            // With no response the code is null; with a response but no body it is the HTTP status
            // code, e.g. 500 with an empty data array gives the generic text and code 500.
            @Suppress("NullSafeMutableLiveData") if (error?.networkResponse == null || error.networkResponse.data == null) {
                errorTitle = resources.getString("generic_error_title")
                errorMessage = resources.getString("generic_error_message")
                errorCode = error?.networkResponse?.statusCode
                customMessage = EMPTY
            } else {
                val errorResponse = GsonRequest.buildErrorResponse(error.networkResponse)

                // customMessage is the errorId only when both data and errorId are present;
                // otherwise it is empty, and it is passed to the dialog as its own argument.
                if (errorResponse.data != null && errorResponse.errorId != null) {
                    customMessage = errorResponse.errorId
                } else {
                    customMessage = EMPTY
                }

                // The 422 case reads infoMessage nested under data, not the top-level infoMessage
                // used by 1000 and 1017. Missing fields become empty strings. Without the punch
                // loyalty flag, a 422 body goes to the generic else branch.
                if (MenuCoreModule.get().isPunchLoyaltyProgram && errorResponse.code == ERROR_CODE_422) {
                    errorTitle = errorResponse.data?.infoMessage?.title ?: EMPTY
                    errorMessage = errorResponse.data?.infoMessage?.message ?: EMPTY
                    errorCode = ERROR_CODE_422
                } else {
                    when (errorResponse.code) {
                        ERROR_CODE_MINUS_1001 -> {
                            errorTitle =
                                    resources.getString("could_not_add_payment_method_dialog_title")
                            errorMessage =
                                    (resources.getString("could_not_add_payment_method_dialog_message"))
                        }
                        ERROR_CODE_401 -> {
                            errorTitle = resources.getString("logged_out_title")
                            errorMessage = resources.getString("logged_out_message")
                            errorCode = ERROR_CODE_401
                        }
                        ERROR_CODE_1006 -> {
                            errorTitle = resources.getString("order_time_changed_title")
                            errorMessage = resources.getString("order_time_changed_message")
                            errorCode = ERROR_CODE_1006
                        }
                        ERROR_CODE_1014 -> {
                            errorTitle = resources.getString("payment_already_added_title")
                            errorMessage = resources.getString("payment_already_added_message")
                            errorCode = ERROR_CODE_1014
                        }
                        // Shows server-supplied text directly: title from infoMessage.title,
                        // message from infoMessage.body, each empty when absent.
                        ERROR_CODE_1017 -> {
                            errorTitle = errorResponse.infoMessage?.title ?: EMPTY
                            errorMessage = errorResponse.infoMessage?.body ?: EMPTY
                            errorCode = ERROR_CODE_1017
                        }
                        ERROR_CODE_1008 -> {
                            errorTitle = resources.getString("temporarily_unavailable")
                            errorMessage =
                                    (resources.getString("temporarily_unavailable_alert_order_message"))
                            errorCode = ERROR_CODE_1008
                        }
                        // Only the message is set here, so the dialog title stays EMPTY.
                        ERROR_CODE_1009 -> {
                            errorMessage = resources.getString("already_left_feedback")
                            errorCode = ERROR_CODE_1009
                        }
                        ERROR_CODE_1000 -> {
                            errorTitle = errorResponse.infoMessage?.title ?: EMPTY
                            errorMessage = errorResponse.infoMessage?.body ?: EMPTY
                            errorCode = ERROR_CODE_1000
                        }
                        ERROR_CODE_1001 -> {
                            // hasParPay is true when either processor type is available, and it
                            // switches both the title and the message for code 1001.
                            val hasParPay =
                                MenuCoreModule.get().isPaymentProcessorAvailable(PaymentProcessorType.AURUS) ||
                                        MenuCoreModule.get()
                                            .isPaymentProcessorAvailable(PaymentProcessorType.GIFT_CARD)

                            errorTitle =
                                    decideTitleContent(resources, errorResponse, hasParPay)

                            errorMessage =
                                    decideMessageContent(resources, errorResponse, hasParPay)

                            errorCode = ERROR_CODE_1001
                        }
                        ERROR_CODE_1002 -> {
                            errorTitle = resources.getString("bill_in_process_dialog_title")
                            errorMessage =
                                    (resources.getString("bill_in_process_dialog_message"))
                            errorCode = ERROR_CODE_1002
                        }
                        ERROR_CODE_1003 -> {
                            errorTitle = resources.getString("bill_modified_dialog_title")
                            errorMessage =
                                    (resources.getString("bill_modified_dialog_message"))
                            errorCode = ERROR_CODE_1003
                        }
                        ERROR_CODE_1004 -> {
                            // Uses different string keys from the 1006 branch even though both
                            // keys begin with order_time_changed.
                            errorTitle = resources.getString("order_time_changed")
                            errorMessage =
                                    (resources.getString("order_time_changed_description"))
                            errorCode = ERROR_CODE_1004
                        }
                        else -> {
                            // The code shown is the HTTP status code, not the body's code: a body
                            // with code 1016 on an HTTP 409 response shows generic text with 409.
                            errorTitle = resources.getString("generic_error_title")
                            errorMessage = resources.getString("generic_error_message")
                            errorCode = error.networkResponse.statusCode
                        }
                    }
                }
            }

            // The null argument sits between customMessage and the listener; okOnClickListener is
            // passed through unchanged, so the null-listener overload reaches here too.
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                context,
                errorTitle,
                errorMessage,
                errorCode,
                customMessage,
                null,
                okOnClickListener
            )
        }

        /**
         * Builds the 1001 message from infoMessage.body. It derives a key from the body, maps
         * known keys to localized text and otherwise falls back according to isParPay.
         */
        private fun decideMessageContent(
            resources: StringResourceManager,
            errorResponse: ErrorResponse,
            isParPay: Boolean
        ): String {

            val description: String = errorResponse.infoMessage?.body ?: EMPTY
            // The error key is the part of the body before the colon
            var errorKey = description
            // The key is split at the colon only when the body contains the uppercase flag;
            // otherwise the whole body is the key. substringBefore returns the whole string when
            // there is no colon.
            if (description.contains(TRANSBANK_FLAG)) {
                errorKey = description.substringBefore(COLON)
            } else if (description.contains(GIFT_CARD_FLAG.uppercase(Locale.ROOT))) {
                // For "GIFTCARD: low balance" the key becomes "GIFTCARD", which after lowercasing
                // matches the "giftcard" branch below.
                errorKey = description.substringBefore(COLON)
            }
            // Lowercasing and trimming make the match case-insensitive. For "TRANSBANK_ERROR_3:
            // rejected" the key becomes "transbank_error_3", and the result is the localized
            // transbank_error_3 text, a blank line, then the declined-payment message.
            when (errorKey.lowercase(Locale.ROOT).trim()) {
                "transbank_error_1" -> {
                    // Every transbank branch has the same shape: the code-specific string, two
                    // newlines, then payment_method_declined_dialog_message.
                    return "${resources.getString("transbank_error_1")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_2" -> {
                    return "${resources.getString("transbank_error_2")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_3" -> {
                    return "${resources.getString("transbank_error_3")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_4" -> {
                    return "${resources.getString("transbank_error_4")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_5" -> {
                    return "${resources.getString("transbank_error_5")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_6" -> {
                    return "${resources.getString("transbank_error_6")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_7" -> {
                    return "${resources.getString("transbank_error_7")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_8" -> {
                    return "${resources.getString("transbank_error_8")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_9" -> {
                    return "${resources.getString("transbank_error_9")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_10" -> {
                    return "${resources.getString("transbank_error_10")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_11" -> {
                    return "${resources.getString("transbank_error_11")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_96" -> {
                    return "${resources.getString("transbank_error_96")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_97" -> {
                    return "${resources.getString("transbank_error_97")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_98" -> {
                    return "${resources.getString("transbank_error_98")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "transbank_error_99" -> {
                    return "${resources.getString("transbank_error_99")}\n\n${resources.getString("payment_method_declined_dialog_message")}"
                }
                "giftcard" -> return resources.getString("insufficient_funds_description")
            }
            // Reached when no key matched. With isParPay the raw server body is shown as is, which
            // may be empty; otherwise the localized declined message replaces it.
            if (isParPay) {
                return description
            } else {
                return resources.getString("payment_method_declined_dialog_message")
            }
        }

        /**
         * The title uses startsWith on the uppercase flag, which is stricter than the contains
         * check in decideMessageContent. A body with GIFTCARD in the middle keeps the ordinary
         * title.
         */
        private fun decideTitleContent(
            resources: StringResourceManager,
            errorResponse: ErrorResponse,
            isParPay: Boolean
        ): String {
            if (errorResponse.infoMessage?.body?.startsWith(
                    GIFT_CARD_FLAG.uppercase(
                        Locale.ROOT
                    )
                ) == true
            ) {
                // For "GIFTCARD: low balance" this title pairs with the
                // insufficient_funds_description message chosen in decideMessageContent.
                return resources.getString("insufficient_funds_dialog_title")
            }
            // Ordinary titles follow isParPay in the same way as the message fallback: generic
            // when true, payment-declined when false.
            if (isParPay) {
                return resources.getString("generic_error_title")
            } else {
                return resources.getString("payment_method_declined_dialog_title")
            }
        }

        fun parseErrorResponse(error: VolleyError): ErrorResponse? {
            @Suppress("NullSafeMutableLiveData") return if (error.networkResponse == null || error.networkResponse.data == null) null else GsonRequest.buildErrorResponse(
                error.networkResponse
            )
        }

        @Suppress("WEAKER_ACCESS")
        @JvmStatic
        fun getCustomErrorCode(error: VolleyError): Int {
            val errorResponse = parseErrorResponse(error)
            // A null parse result or a null code both map to VALUE_0, so callers cannot tell the
            // two cases apart.
            return errorResponse?.code ?: VALUE_0
        }
    }
}
