/*
 * Holds a home section heading: one localized title, which is null when not configured.
 */
package com.dorrifen.menuwhite.models.home;

import com.dorrifen.sdk.brandresources.home.MenuString;

public class MenuHeading {

    private MenuString title;

    public MenuString getTitle() {
        return title;
    }
}
