/*
 * Shows Android alert dialogs with one, two or three buttons, and logs an analytics event for each
 * dialog before building it. Each enum constant overrides only its own group of methods. The
 * shared base methods throw AbstractMethodError, so callers must use the constant that matches the
 * method, such as ONE_BUTTON for showAlertDialogOne. Every full method returns early on a null
 * context, records the title, optional error data and the screen name of the context, logs through
 * the application context, builds a non-cancelable dialog, styles its buttons once it is shown,
 * and then shows it. The shorter overloads fill in defaults and delegate to the fullest overload
 * of their constant.
 */
package com.dorrifen.menuwhite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.callbacks.ScreenNameCallback;
import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes;
import com.dorrifen.menuwhite.models.analytics.attributes.DialogAttributes;
import com.dorrifen.menuwhite.models.analytics.type.DialogType;
import com.dorrifen.menuwhite.views.Font;
import com.dorrifen.sdk.resources.StringResourceManager;

public enum AlertDialogUtils {

    /**
     * Single-button variant. Its error code and error id are kept in fields on this one shared
     * constant, passed from the seven-argument overload to the five-argument one that reads them.
     * Both are cleared once used so that a later dialog does not inherit them.
     */
    ONE_BUTTON() {

        // Error code set by the seven-argument overload; while it is null, no ERROR_CODE attribute
        // is logged.
        private Integer code;
        // Error id shown below the message; getErrorId reads it and then resets it.
        private String errorId;

        @Override
        public void showAlertDialogOne(Context context, CharSequence title, CharSequence message) {
            showAlertDialogOne(context, title, message, null, (View.OnClickListener) null);
        }

        @Override
        public void showAlertDialogOne(Context context, CharSequence title, CharSequence message, CharSequence positiveBtnTitle) {
            showAlertDialogOne(context, title, message, positiveBtnTitle, (View.OnClickListener) null);
        }

        // A null button title is passed on, so the five-argument overload falls back to the "ok"
        // string.
        @Override
        public void showAlertDialogOne(Context context, CharSequence title, CharSequence message, View.OnClickListener positiveListener) {
            showAlertDialogOne(context, title, message, null, positiveListener);
        }

        // Stores the code and error id on the constant before delegating. The null check comes
        // first, so a null context leaves both fields unchanged and shows nothing.
        @Override
        public void showAlertDialogOne(Context context, CharSequence title, CharSequence message, Integer code, String errorId, CharSequence positiveBtnTitle, View.OnClickListener positiveListener) {
            if (context == null) {
                return;
            }
            this.code = code;
            this.errorId = errorId;
            showAlertDialogOne(context, title, message, positiveBtnTitle, positiveListener);
        }

        // Main one-button path. The title must not be null, because its text is logged as the
        // dialog name before the dialog is built.
        @Override
        public void showAlertDialogOne(Context context, CharSequence title, CharSequence message, CharSequence positiveBtnTitle, View.OnClickListener positiveListener) {
            if (context == null) {
                return;
            }

            // Both values are pixel sizes read from dimension resources. The first pads the left
            // and right of the error id view and the second pads its top and bottom.
            int errorIdMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_22);
            int errorIdVerticalMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_8);
            EventData.Builder dialogEvent = new EventData.Builder(DialogType.DIALOG);
            dialogEvent.addCustomAttribute(DialogAttributes.DIALOG_NAME.value(context), title.toString());
            // Code 1009 is a special case: a second DIALOG_NAME attribute is added with the
            // "already_left_feedback" string, and the code is cleared so the next check logs no
            // ERROR_CODE. Any other non-null code, for example 500, is logged as ERROR_CODE "500"
            // and then cleared. Testing for null first keeps the unboxing in code == 1009 from
            // throwing.
            if (code != null && code == 1009) {
                dialogEvent.addCustomAttribute(DialogAttributes.DIALOG_NAME.value(context), StringResourceManager.get().getString("already_left_feedback"));
                code = null;
            }
            if (code != null) {
                dialogEvent.addCustomAttribute(DialogAttributes.ERROR_CODE.value(context), code.toString());
                code = null;
            }
            // The source page is added only when the context itself supplies a screen name
            // resource id. Afterwards the application context is cast to AnalyticsCallback, so it
            // must implement that interface or a ClassCastException is thrown. The event is logged
            // even when the dialog is not shown later.
            if (context instanceof ScreenNameCallback) {
                dialogEvent.addCustomAttribute(Attributes.SOURCE_PAGE.value(context), context.getString(((ScreenNameCallback) context).getScreenName()));
            }
            ((AnalyticsCallback) context.getApplicationContext()).logEventData(dialogEvent.build());
            // The dialog is non-cancelable, so the back key and outside taps do not close it and
            // only the button does. A null button title falls back to the "ok" string.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnTitle == null ? StringResourceManager.get().getString("ok") : positiveBtnTitle, (dialog1, which) -> {
                        // The listener gets a newly created View built from the context, not the
                        // dialog's button. The dialog is dismissed after the listener returns, and
                        // also when no listener is given.
                        if (positiveListener != null) {
                            positiveListener.onClick(new View(context));
                        }
                        dialog1.dismiss();
                    })
                    .create();

            // getErrorId returns null when there is no error id, and the padding values apply only
            // to a view that exists. Calling it also resets errorId, so it must run exactly once
            // per dialog.
            dialog.setView(getErrorId(context), errorIdMargin, errorIdVerticalMargin, errorIdMargin, errorIdVerticalMargin);
            // Dialog buttons can only be fetched after the dialog is shown, so the accent color
            // and accessibility descriptions are applied in the show listener.
            dialog.setOnShowListener(dialog1 -> {
                AlertDialog alertDialog = (AlertDialog) dialog1;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourceManager.getAccentDefault(context));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(AccessibilityHandler.get().getCallback().getAlertOkAction());
            });
            // The dialog is shown only for an Activity that is not finishing. Any other context,
            // such as an application context, still logs the event but shows nothing.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }

        // Builds a 15sp black TextView in the regular body typeface that reads the error_id
        // string, a space and the id, for example "<label> A12" for id "A12". Returns null when
        // the id is null or empty.
        private View getErrorId(Context context) {
            Resources resources = context.getResources();
            if (errorId != null && !errorId.isEmpty()) {
                TextView errorIdView = new TextView(context);
                errorIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                Typeface reg = TypefaceProvider.getTypeFace(context, Font.BODY_REGULAR);
                errorIdView.setTypeface(reg);
                errorIdView.setTextColor(Color.BLACK);
                errorIdView.setText(resources.getString(R.string.error_id).concat(" ").concat(errorId));
                // Cleared after the view is built so that the next dialog on this shared constant
                // starts without an error id.
                errorId = null;
                return errorIdView;
            }
            return null;
        }
    },
    /**
     * Two-button variant. It keeps no fields, so all data travels through the method arguments.
     */
    TWO_BUTTONS() {

        @Override
        public void showAlertDialogTwo(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, View.OnClickListener positiveListener) {
            // With a null negative title and listener, the dialog gets a "cancel" button that has
            // no listener of its own.
            showAlertDialogTwo(context, title, message, positiveButtonTitle, null, null, positiveListener, null, null);
        }

        @Override
        public void showAlertDialogTwo(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, View.OnClickListener positiveListener) {
            showAlertDialogTwo(context, title, message, positiveButtonTitle, negativeButtonTitle, null, positiveListener, null, null);
        }

        @Override
        public void showAlertDialogTwo(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
            showAlertDialogTwo(context, title, message, positiveButtonTitle, negativeButtonTitle, null, positiveListener, negativeListener, null);
        }

        // The error id is only logged as ERROR_CODE; the two-button dialog does not show it in its
        // body.
        @Override
        public void showAlertDialogTwoWithError(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, String errorId, View.OnClickListener positiveListener) {
            showAlertDialogTwo(context, title, message, positiveButtonTitle, null, errorId, positiveListener, null, null);
        }

        @Override
        public void showAlertDialogTwoWithError(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, String errorId, View.OnClickListener positiveListener) {
            showAlertDialogTwo(context, title, message, positiveButtonTitle, negativeButtonTitle, errorId, positiveListener, null, null);
        }

        // Main two-button path. Returns the shown dialog, or null for a null context. Unlike the
        // one-button path, it shows the dialog without checking whether an Activity is finishing.
        @Override
        public AlertDialog showAlertDialogTwo(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, String errorId, View.OnClickListener positiveListener, View.OnClickListener negativeListener, DialogInterface.OnShowListener onShowListener) {
            if (context == null) {
                return null;
            }
            EventData.Builder dialogEvent = new EventData.Builder(DialogType.DIALOG);
            dialogEvent.addCustomAttribute(DialogAttributes.DIALOG_NAME.value(context), title.toString());
            // The error id string is logged as ERROR_CODE exactly as given.
            if (errorId != null) {
                dialogEvent.addCustomAttribute(DialogAttributes.ERROR_CODE.value(context), errorId);
            }
            if (context instanceof ScreenNameCallback) {
                dialogEvent.addCustomAttribute(Attributes.SOURCE_PAGE.value(context), context.getString(((ScreenNameCallback) context).getScreenName()));
            }
            ((AnalyticsCallback) context.getApplicationContext()).logEventData(dialogEvent.build());
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonTitle == null ? StringResourceManager.get().getString("ok") : positiveButtonTitle, (dialog1, which) -> {
                        if (positiveListener != null) {
                            positiveListener.onClick(new View(context));
                        }
                        dialog1.dismiss();
                    })
                    .setNegativeButton(negativeButtonTitle == null ? StringResourceManager.get().getString("cancel") : negativeButtonTitle, negativeListener == null ? null : (dialog1, which) -> {
                        // Reached only when a negative listener was supplied. The dialog is closed
                        // with cancel rather than dismiss, so any cancel listener set on the
                        // dialog also fires.
                        negativeListener.onClick(new View(context));
                        dialog1.cancel();
                    })
                    .create();
            // A dialog keeps only one show listener, so the caller's listener is chained here and
            // runs after the buttons have been styled.
            dialog.setOnShowListener(dialog1 -> {
                AlertDialog alertDialog = (AlertDialog) dialog1;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourceManager.getAccentDefault(context));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(AccessibilityHandler.get().getCallback().getAlertProceedAction());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ResourceManager.getAccentDefault(context));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(AccessibilityHandler.get().getCallback().getAlertCancelAction());
                if (onShowListener != null) {
                    onShowListener.onShow(dialog1);
                }
            });
            dialog.show();
            return dialog;
        }
    },
    /**
     * Three-button variant. Button titles are used exactly as given, with no "ok" or "cancel"
     * fallbacks.
     */
    THREE_BUTTONS() {
        @Override
        public AlertDialog showAlertDialogThree(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, CharSequence neutralButtonTitle, View.OnClickListener positiveListener, View.OnClickListener negativeListener, View.OnClickListener neutralListener, DialogInterface.OnShowListener onShowListener) {
            if (context == null) {
                return null;
            }
            EventData.Builder dialogEvent = new EventData.Builder(DialogType.DIALOG);
            dialogEvent.addCustomAttribute(DialogAttributes.DIALOG_NAME.value(context), title.toString());
            if (context instanceof ScreenNameCallback) {
                dialogEvent.addCustomAttribute(Attributes.SOURCE_PAGE.value(context), context.getString(((ScreenNameCallback) context).getScreenName()));
            }
            ((AnalyticsCallback) context.getApplicationContext()).logEventData(dialogEvent.build());
            // Each of the three buttons runs its listener if one was given and then dismisses the
            // dialog. The caller's show listener runs after all three buttons have been styled.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonTitle, (dialog1, which) -> {
                        if (positiveListener != null) {
                            positiveListener.onClick(new View(context));
                        }
                        dialog1.dismiss();
                    })
                    .setNegativeButton(negativeButtonTitle, (dialog1, which) -> {
                        if (negativeListener != null) {
                            negativeListener.onClick(new View(context));
                        }
                        dialog1.dismiss();
                    })
                    .setNeutralButton(neutralButtonTitle, (dialog1, which) -> {
                        if (neutralListener != null) {
                            neutralListener.onClick(new View(context));
                        }
                        dialog1.dismiss();
                    })
                    .create();
            dialog.setOnShowListener(dialog1 -> {
                AlertDialog alertDialog = (AlertDialog) dialog1;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourceManager.getAccentDefault(context));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(AccessibilityHandler.get().getCallback().getAlertProceedAction());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ResourceManager.getAccentDefault(context));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(AccessibilityHandler.get().getCallback().getAlertCancelAction());
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ResourceManager.getAccentDefault(context));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setContentDescription(AccessibilityHandler.get().getCallback().getAlertCancelAction());
                if (onShowListener != null) {
                    onShowListener.onShow(dialog1);
                }
            });
            dialog.show();
            return dialog;
        }

        // Shorter overload with no neutral listener and no show listener; the dialog it creates is
        // not returned.
        @Override
        public void showAlertDialogThree(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, CharSequence neutralButtonTitle, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
            showAlertDialogThree(context, title, message, positiveButtonTitle, negativeButtonTitle, neutralButtonTitle, positiveListener, negativeListener, null, null);
        }
    };

    /**
     * Base implementations. Any method that a constant does not override throws
     * AbstractMethodError, so TWO_BUTTONS.showAlertDialogOne(...) compiles but fails at run time.
     */
    public void showAlertDialogOne(Context context, CharSequence title, CharSequence message) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogOne(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogOne(Context context, CharSequence title, CharSequence message, View.OnClickListener positiveListener) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogOne(Context context, CharSequence title, CharSequence message, Integer code, String errorId, CharSequence positiveButtonTitle, View.OnClickListener onClickListener) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogOne(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, View.OnClickListener positiveListener) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogTwo(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, View.OnClickListener positiveListener) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogTwo(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, View.OnClickListener positiveListener) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogTwo(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogTwoWithError(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, String errorId, View.OnClickListener positiveListener) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogTwoWithError(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, String errorId, View.OnClickListener positiveListener) {
        throw new AbstractMethodError();
    }

    public AlertDialog showAlertDialogTwo(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, String errorId, View.OnClickListener positiveListener, View.OnClickListener negativeListener, DialogInterface.OnShowListener onShowListener) {
        throw new AbstractMethodError();
    }

    public AlertDialog showAlertDialogThree(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, CharSequence neutralButtonTitle, View.OnClickListener positiveListener, View.OnClickListener negativeListener, View.OnClickListener neutralListener, DialogInterface.OnShowListener onShowListener) {
        throw new AbstractMethodError();
    }

    public void showAlertDialogThree(Context context, CharSequence title, CharSequence message, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, CharSequence neutralButtonTitle, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        throw new AbstractMethodError();
    }
}
