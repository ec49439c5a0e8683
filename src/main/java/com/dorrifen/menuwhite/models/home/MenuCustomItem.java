/*
 * Holds one configured list item. Its four fields have no setters and stay null for any key the
 * configuration leaves out. The image is a MenuString, localized like the title and description.
 */
package com.dorrifen.menuwhite.models.home;

import com.dorrifen.sdk.brandresources.home.MenuString;

/**
 * An item of a custom home list, defined in the home configuration rather than loaded from the
 * server. A blank item serves as the placeholder of an empty list.
 */
public class MenuCustomItem {

    private MenuString title;
    private MenuString description;
    private MenuString image;
    private MenuAction action;

    public MenuString getTitle() {
        return title;
    }

    public MenuString getDescription() {
        return description;
    }

    public MenuString getImage() {
        return image;
    }

    public MenuAction getAction() {
        return action;
    }
}
