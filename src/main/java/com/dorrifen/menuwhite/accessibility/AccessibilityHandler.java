/*
 * Keeps one lazily created handler whose callback starts as an anonymous implementation of the
 * interface's defaults. init replaces it with the callback of AccessibilityLocators or
 * AccessibilityContent, chosen by BuildConfig.ACCESSIBILITY_LOCATORS_ENABLED. Callers fetch the
 * handler with get and read its texts through getCallback on each use, so a text read after init
 * comes from the chosen source.
 */
package com.dorrifen.menuwhite.accessibility;

import android.content.Context;

import com.dorrifen.BuildConfig;

/**
 * Gives screens the accessibility texts for their views through one callback: the spoken
 * descriptions, or, in builds with ACCESSIBILITY_LOCATORS_ENABLED, fixed locator ids for UI tests.
 * Until init runs, every text is empty.
 */
public class AccessibilityHandler {

    private static AccessibilityHandler instance;

    /**
     * An anonymous implementation that relies only on the interface's default methods.
     */
    private AccessibilityCallback callback = new AccessibilityCallback() {
    };

    private AccessibilityHandler() {
    }

    /**
     * Run once at start-up. Replaces the callback of the shared handler, so handlers already
     * handed out also see the new texts.
     */
    public static synchronized void init(Context context) {
        AccessibilityCallback callback;
        if (BuildConfig.ACCESSIBILITY_LOCATORS_ENABLED) {
            AccessibilityLocators.init();
            callback = AccessibilityLocators.get().getAccessibilityCallback();
        } else {
            // The application context is passed on, so an activity given to init is not held by
            // the content source.
            AccessibilityContent.init(context.getApplicationContext());
            callback = AccessibilityContent.get().getAccessibilityCallback();
        }
        get().callback = callback;
    }

    public static synchronized AccessibilityHandler get() {
        // Created on the first get, whether that comes from init or from a screen.
        if (instance == null) {
            instance = new AccessibilityHandler();
        }
        return instance;
    }

    public synchronized AccessibilityCallback getCallback() {
        return callback;
    }
}
