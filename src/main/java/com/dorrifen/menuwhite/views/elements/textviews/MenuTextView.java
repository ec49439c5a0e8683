/*
 * Maps a style number to a text size, typeface and colour held in three parallel arrays and
 * applies all three together. The constructors apply nothing, so a view keeps its layout or theme
 * appearance until setTextViewStyle is called. Colour entries are small codes that getStyleColor
 * resolves at apply time, so the actual colour comes from ResourceManager for the current context.
 */
package com.dorrifen.menuwhite.views.elements.textviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.TypefaceProvider;
import com.dorrifen.menuwhite.views.Font;

/**
 * Text view of the design system. setTextViewStyle picks size, font and colour from the style
 * table below; a style outside the table leaves the text unchanged.
 */
public class MenuTextView extends AppCompatTextView {

    /**
     * These are codes stored in COLORS, not colour values; getStyleColor turns each one into a
     * ResourceManager colour.
     */
    private static final int COLOR_DEFAULT = 0;
    private static final int COLOR_80 = 1;
    private static final int COLOR_60 = 2;
    private static final int COLOR_LIGHT = 3;
    private static final int COLOR_ACCENT = 4;

    // Text size in sp, font and colour for each style number.
    private static final float[] SIZES = {
            24, 18, 22, 16, 16, 16, 14, 14, 14, 14,
            14, 12, 12, 12, 12, 10, 10, 28, 20, 32,
            16, 14, 14, 24, 12, 16, 12, 12, 18, 40
    };
    /**
     * Every array must hold one entry per style and all must stay the same length, since
     * setTextViewStyle checks the index only against SIZES.
     */
    private static final Font[] FONTS = {
            Font.BODY_BOLD, Font.BODY_BOLD, Font.BODY_BOLD, Font.BODY_SEMIBOLD, Font.BODY_REGULAR,
            Font.BODY_REGULAR, Font.BODY_SEMIBOLD, Font.BODY_REGULAR, Font.BODY_BOLD, Font.BODY_REGULAR,
            Font.BODY_SEMIBOLD, Font.BODY_REGULAR, Font.BODY_SEMIBOLD, Font.BODY_BOLD, Font.BODY_REGULAR,
            Font.BODY_SEMIBOLD, Font.BODY_BOLD, Font.BODY_BOLD, Font.BODY_SEMIBOLD, Font.BODY_BOLD,
            Font.BODY_SEMIBOLD, Font.BODY_REGULAR, Font.BODY_SEMIBOLD, Font.BODY_SEMIBOLD, Font.BODY_SEMIBOLD,
            Font.BODY_SEMIBOLD, Font.BODY_REGULAR, Font.BODY_SEMIBOLD, Font.BODY_SEMIBOLD, Font.BODY_BOLD
    };
    private static final int[] COLORS = {
            COLOR_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT,
            COLOR_60, COLOR_DEFAULT, COLOR_60, COLOR_DEFAULT, COLOR_DEFAULT,
            COLOR_DEFAULT, COLOR_60, COLOR_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT,
            COLOR_60, COLOR_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT,
            COLOR_LIGHT, COLOR_80, COLOR_ACCENT, COLOR_DEFAULT, COLOR_ACCENT,
            COLOR_ACCENT, COLOR_LIGHT, COLOR_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT
    };

    public MenuTextView(Context context) {
        super(context);
    }

    public MenuTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextViewStyle(int style) {
        // Negative or too-large numbers return before any setter runs, so size, font and colour
        // are never changed partially.
        if (style < 0 || style >= SIZES.length) {
            return;
        }
        // Example: style 22 gives SIZES[22] = 14sp, FONTS[22] = BODY_SEMIBOLD and COLORS[22] =
        // COLOR_ACCENT. To count, read ten sizes per row, or five fonts or colours per row.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES[style]);
        setTypeface(TypefaceProvider.getTypeFace(getContext(), FONTS[style]));
        // The colour is looked up at call time; a later setTextColor on this view overrides it
        // until the next style call.
        setTextColor(getStyleColor(COLORS[style]));
    }

    private int getStyleColor(int color) {
        Context context = getContext();
        switch (color) {
            case COLOR_80:
                return ResourceManager.getFontDefaultColor80(context);
            case COLOR_60:
                return ResourceManager.getFontDefaultColor60(context);
            case COLOR_LIGHT:
                return ResourceManager.getLightFontColor(context);
            case COLOR_ACCENT:
                return ResourceManager.getAccentDefault(context);
            // COLOR_DEFAULT and any unknown code both end up here.
            default:
                return ResourceManager.getFontDefaultColor(context);
        }
    }
}
