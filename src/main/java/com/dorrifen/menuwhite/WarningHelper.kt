/*
 * Maps a validation code to a one-button alert. Each recognised code gets a localized title and
 * description looked up by key from StringResourceManager. A code not listed falls back to the
 * reordering-failed title and text, and a null code shows nothing. Both handleError overloads end
 * in prepareAlertDialog, which hands the optional listener on unchanged to
 * AlertDialogUtils.ONE_BUTTON.
 */
package com.dorrifen.menuwhite

import android.content.Context
import android.view.View

import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.sdk.models.items.ValidationCodeType
import com.dorrifen.sdk.resources.StringResourceManager

class WarningHelper {

    companion object {

        /**
         * Overload for callers that need no listener: it delegates with null, so the dialog gets
         * no caller callback.
         */
        fun handleError(context: Context, warningCode: ValidationCodeType?) {
            handleError(context, warningCode, null)
        }

        fun handleError(context: Context, warningCode: ValidationCodeType?, onOkClickListener: View.OnClickListener?) {
            val manager = StringResourceManager.get()
            // A null code returns through the elvis before any dialog is built, so the when only
            // sees non-null values; codes without a branch take the else fallback.
            when (warningCode ?: return) {
                // All six specific branches use the order_has_changed title key and differ only in
                // their description key.
                ValidationCodeType.ORDER_HAS_CHANGED -> prepareAlertDialog(
                    context,
                    manager.getString("order_has_changed_dialog_title"),
                    manager.getString("order_has_changed_dialog_description"),
                    onOkClickListener
                )

                ValidationCodeType.MENU_NOT_AVAILABLE -> prepareAlertDialog(
                    context,
                    manager.getString("order_has_changed_dialog_title"),
                    manager.getString("menu_not_available_dialog_description"),
                    onOkClickListener
                )

                ValidationCodeType.DISCOUNT_NOT_AVAILABLE -> prepareAlertDialog(
                    context,
                    manager.getString("order_has_changed_dialog_title"),
                    manager.getString("discounts_not_available_dialog_description"),
                    onOkClickListener
                )

                ValidationCodeType.PRICES_HAS_CHANGED -> prepareAlertDialog(
                    context,
                    manager.getString("order_has_changed_dialog_title"),
                    manager.getString("prices_has_changed_dialog_description"),
                    onOkClickListener
                )

                // DELIVERY_FEE_CHANGED shows exactly the same title and description as
                // PRICES_HAS_CHANGED.
                ValidationCodeType.DELIVERY_FEE_CHANGED -> prepareAlertDialog(
                    context,
                    manager.getString("order_has_changed_dialog_title"),
                    manager.getString("prices_has_changed_dialog_description"),
                    onOkClickListener
                )

                ValidationCodeType.ORDER_TYPE_NOT_AVAILABLE -> prepareAlertDialog(
                    context,
                    manager.getString("order_has_changed_dialog_title"),
                    manager.getString("order_type_not_available_dialog_description"),
                    onOkClickListener
                )

                else -> prepareAlertDialog(
                    context,
                    manager.getString("reordering_failed_dialog_title"),
                    manager.getString("reordering_failed_dialog_description"),
                    onOkClickListener
                )
            }
        }

        /**
         * Every branch of handleError, including the fallback, shows its dialog through this one
         * method.
         */
        private fun prepareAlertDialog(
            context: Context,
            title: String,
            description: String,
            onOkClickListener: View.OnClickListener?
        ) {
            // The fourth argument of showAlertDialogOne is null for every code.
            AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                context,
                title,
                description,
                null,
                onOkClickListener
            )
        }
    }
}
