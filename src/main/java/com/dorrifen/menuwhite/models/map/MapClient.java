package com.dorrifen.menuwhite.models.map;

/**
 * A map as the screens use it, whichever provider draws it.
 */
public interface MapClient {

    /**
     * Removes every marker.
     */
    void clear();

    /**
     * Space in pixels kept free at the map's edges when fitting the camera, for example under bars
     * drawn over the map.
     */
    void setPadding(int left, int top, int right, int bottom);

    void setMapStyle(MapStyleOptions style);

    void addMarker(MarkerOptions options);

    void animateCamera(CameraUpdate update);

    UiSettings getUiSettings();
}
