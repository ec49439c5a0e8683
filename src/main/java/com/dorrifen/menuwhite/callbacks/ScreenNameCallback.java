/*
 * The int is a string resource id, not text.
 */
package com.dorrifen.menuwhite.callbacks;

import androidx.annotation.StringRes;

/**
 * Implemented by screens that name themselves in analytics events.
 */
public interface ScreenNameCallback {

    @StringRes
    int getScreenName();
}
