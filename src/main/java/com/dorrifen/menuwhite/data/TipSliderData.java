/*
 * An immutable holder set once in the constructor. tipDefault and tipMax are ints stored as given;
 * nothing here checks that the default lies within the maximum.
 */
package com.dorrifen.menuwhite.data;

/**
 * Tip slider of the order summary, with the order type's default and maximum tip.
 */
public class TipSliderData {

    private final boolean visible;
    private final int tipDefault;
    private final int tipMax;

    public TipSliderData(boolean visible, int tipDefault, int tipMax) {
        this.visible = visible;
        this.tipDefault = tipDefault;
        this.tipMax = tipMax;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getTipDefault() {
        return tipDefault;
    }

    public int getTipMax() {
        return tipMax;
    }
}
