package com.dorrifen.menuwhite.models.map;

import androidx.annotation.ColorInt;

/**
 * Look of the map surface.
 */
public final class MapStyleOptions {

    @ColorInt
    private final int backgroundColor;

    public MapStyleOptions(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }
}
