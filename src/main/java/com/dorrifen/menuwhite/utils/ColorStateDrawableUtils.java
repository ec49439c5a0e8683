package com.dorrifen.menuwhite.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.dorrifen.menuwhite.R;

public class ColorStateDrawableUtils {

    /**
     * Generate button customize color state list based on accent pressed color and accent default color
     * @param context mandatory: instance of context
     * @return color state list
     */
    public static ColorStateList getCustomizeButtonTextColor(Context context) {
        // The pressed state is listed before the empty catch-all state, because ColorStateList
        // takes the first match. If the order were reversed, the default color would always win.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                ResourceManager.getAccentPressed(context),
                ResourceManager.getAccentDefault(context)
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Generate press state drawable for customized button.
     * @param context mandatory: instance of context
     * @param buttonBackgroundColor mandatory: button default background color
     * @param newButtonPressedColor mandatory: button pressed state color
     * @return normal state: rounded shape drawable with button background color as background color
     *         Pressed state: rounded shape drawable with new pressed color as background color
     */
    public static StateListDrawable getCustomizeButtonDrawable(Context context, int buttonBackgroundColor, int newButtonPressedColor) {
        GradientDrawable normalShapeDrawable = new GradientDrawable();
        GradientDrawable pressShapeDrawable = new GradientDrawable();

        normalShapeDrawable.setColor(buttonBackgroundColor);
        normalShapeDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.margin_8));

        pressShapeDrawable.setColor(newButtonPressedColor);
        pressShapeDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.margin_8));

        StateListDrawable selector = new StateListDrawable();
        // The pressed drawable is added before the empty state set, since StateListDrawable picks
        // the first matching entry. Both shapes share the margin_8 corner radius, so the outline
        // stays the same when the button is pressed.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressShapeDrawable);
        selector.addState(new int[]{}, normalShapeDrawable);

        return selector;
    }
}
