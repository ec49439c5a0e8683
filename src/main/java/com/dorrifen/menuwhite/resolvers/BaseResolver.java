package com.dorrifen.menuwhite.resolvers;

import android.view.View;

/**
 * One section of the home screen, built from its home config entry. HomeResolver stacks the
 * sections' views and forwards its refresh calls to them.
 */
public interface BaseResolver {

    View getView();

    /**
     * Rebinds the section from the data already held by the app.
     */
    void updateView();

    /**
     * Fetches fresh data from the server for sections that show server data. Sections built only
     * from the config or from cached state keep what updateView bound.
     */
    default void updateAsync() {
    }
}
