/*
 * Hands out one Typeface per Font value. getTypeFace looks in a shared EnumMap and only on a miss
 * builds the typeface with create, so later calls for the same style get the same object.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.dorrifen.menuwhite.views.Font;

import java.util.EnumMap;
import java.util.Map;

/**
 * Typefaces of the app's text styles, created once per style.
 */
public class TypefaceProvider {

    private static final Map<Font, Typeface> CACHE = new EnumMap<>(Font.class);

    private TypefaceProvider() {
    }

    /**
     * Synchronized because the static map is read and written here; without it, two threads could
     * create and store different typefaces for one style.
     */
    public static synchronized Typeface getTypeFace(Context context, Font font) {
        Typeface typeface = CACHE.get(font);
        if (typeface == null) {
            typeface = create(font);
            CACHE.put(font, typeface);
        }
        return typeface;
    }

    private static Typeface create(Font font) {
        // Only system font families are used. BODY_REGULAR and any Font constant not listed share
        // the default branch, regular sans-serif.
        switch (font) {
            case BODY_BOLD:
                return Typeface.create("sans-serif", Typeface.BOLD);
            case BODY_SEMIBOLD:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case ICON_IDLE:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            case BODY_REGULAR:
            default:
                return Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }
}
