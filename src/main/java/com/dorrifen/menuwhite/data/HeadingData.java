/*
 * An immutable holder set once through the constructor, whose getters return the values as given.
 * Both positions use the app's own LatLng type from its map models.
 */
package com.dorrifen.menuwhite.data;

import com.dorrifen.menuwhite.models.map.LatLng;

/**
 * Heading of the order summary: the venue name, and the map with the customer and venue positions
 * when shouldShowMap is true; otherwise the content starts topPadding pixels down.
 */
public class HeadingData {

    private final boolean showMap;
    /**
     * The positions matter only when showMap is true; nothing here rejects null for either.
     */
    private final LatLng userLatLng;
    private final LatLng venueLatLng;
    private final String title;
    private final int topPadding;

    public HeadingData(boolean showMap, LatLng userLatLng, LatLng venueLatLng, String title, int topPadding) {
        this.showMap = showMap;
        this.userLatLng = userLatLng;
        this.venueLatLng = venueLatLng;
        this.title = title;
        this.topPadding = topPadding;
    }

    public boolean shouldShowMap() {
        return showMap;
    }

    public LatLng getUserLatLng() {
        return userLatLng;
    }

    public LatLng getVenueLatLng() {
        return venueLatLng;
    }

    public String getTitle() {
        return title;
    }

    public int getTopPadding() {
        return topPadding;
    }
}
