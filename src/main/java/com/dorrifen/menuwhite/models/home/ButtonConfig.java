/*
 * Same shape as MenuLink: a title and a MenuAction, both null until filled from the home
 * configuration, since nothing here sets them.
 */
package com.dorrifen.menuwhite.models.home;

import com.dorrifen.sdk.brandresources.home.MenuString;

/**
 * A button of a home screen section: its localized title and its action.
 */
public class ButtonConfig {

    private MenuString title;
    private MenuAction action;

    public MenuString getTitle() {
        return title;
    }

    public MenuAction getAction() {
        return action;
    }
}
