package com.dorrifen;

/**
 * Build constants of the com.dorrifen namespace, kept as a plain class because the build does not
 * generate one.
 */
public final class BuildConfig {

    /**
     * When on, views carry the fixed locator strings used by UI automation as their content
     * descriptions instead of the readable texts.
     */
    public static final boolean ACCESSIBILITY_LOCATORS_ENABLED = false;

    private BuildConfig() {
    }
}
