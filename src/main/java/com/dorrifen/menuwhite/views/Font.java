/*
 * Plain constants with no fields; only a constant's name and order identify a face.
 */
package com.dorrifen.menuwhite.views;

/**
 * Font faces of the brand; TypefaceProvider turns one into a Typeface.
 */
public enum Font {
    BODY_REGULAR,
    BODY_SEMIBOLD,
    BODY_BOLD,
    ICON_IDLE
}
