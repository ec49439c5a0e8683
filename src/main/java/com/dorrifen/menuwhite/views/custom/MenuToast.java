/*
 * Builds and shows a custom toast: a MenuTextView label with light text, padding and a rounded
 * background in the caller's colour, set as the Toast's view. The enum constant carries the
 * duration that makeText uses. makeTopOverlayToast uses the long duration and pushes the toast
 * down by an extra margin. Both routes end in show, which does nothing when the context is null.
 */
package com.dorrifen.menuwhite.views.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Toast drawn as a rounded, coloured label. makeText shows it at once, placed by the gravity
 * given; a null context shows nothing.
 */
public enum MenuToast {
    LENGTH_SHORT(Toast.LENGTH_SHORT);

    private final int duration;

    MenuToast(int duration) {
        this.duration = duration;
    }

    public void makeText(@Nullable Context context, @Nullable String text, int gravity, int backgroundColor) {
        show(context, text, gravity, backgroundColor, duration, 0);
    }

    /**
     * Shown below the action bar, for messages about the screen the user is leaving.
     */
    public static void makeTopOverlayToast(@Nullable Context context, @Nullable String text, int gravity, int backgroundColor) {
        if (context == null) {
            return;
        }
        // Extra distance from the gravity edge, added to the padding in show.
        int offset = context.getResources().getDimensionPixelSize(R.dimen.margin_72);
        show(context, text, gravity, backgroundColor, Toast.LENGTH_LONG, offset);
    }

    /**
     * Toast.setView is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static void show(@Nullable Context context, @Nullable String text, int gravity, int backgroundColor, int duration, int yOffset) {
        if (context == null) {
            return;
        }
        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_16);
        MenuTextView label = new MenuTextView(context);
        label.setText(text);
        label.setTextViewStyle(6);
        label.setTextColor(ResourceManager.getLightFontColor(context));
        label.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // A new drawable is built for every toast, so the caller's colour never touches a shared
        // background.
        background.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.corner_radius));
        background.setColor(backgroundColor);
        label.setBackground(background);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(duration);
        toast.setView(label);
        // CENTER_HORIZONTAL is always added to the caller's gravity. The y offset includes the
        // padding: for makeText it is 0 plus margin_16, and for the top overlay it is margin_72
        // plus margin_16.
        toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, yOffset + padding);
        toast.show();
    }
}
